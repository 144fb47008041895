/*
 * Tracks which keys have a preload running and the partial list reached so far; every method locks
 * the object, and iniciar and finalizar both discard any earlier partial.
 */
package com.lorbelix.gtvplayer

internal object PrecargaVOD {

    private val ativos =
        HashSet<String>()

    private val parciais =
        HashMap<
            String,
            List<ItemVOD>
            >()

    @Synchronized
    fun iniciar(
        chave: String
    ) {

        ativos.add(chave)

        parciais.remove(chave)
    }

    @Synchronized
    fun finalizar(
        chave: String
    ) {

        ativos.remove(chave)

        parciais.remove(chave)
    }

    @Synchronized
    fun emAndamento(
        chave: String
    ): Boolean {

        return ativos.contains(
            chave
        )
    }

    @Synchronized
    fun atualizarParcial(
        chave: String,
        lista: List<ItemVOD>
    ) {

        // Each call replaces the previous partial list for the key, whether or not iniciar ran.
        parciais[chave] = lista
    }

    @Synchronized
    fun parcial(
        chave: String
    ): List<ItemVOD>? {

        return parciais[chave]
    }
}
