/*
 * Shared in-memory cache of VOD lists keyed by string; every method locks the object, and access
 * order decides which entry is dropped.
 */
package com.lorbelix.gtvplayer

internal object CatalogoVODMemoria {

    // Ordem de acesso (LRU): mantém no máximo 4 catálogos
    private val catalogos =

        object : LinkedHashMap<String, List<ItemVOD>>(
            4,
            0.75f,
            true
        ) {

            override fun removeEldestEntry(
                eldest: MutableMap.MutableEntry<String, List<ItemVOD>>?
            ): Boolean {

                // Checked after each insert; a fifth key evicts the entry least recently read or
                // written.
                return size > 4
            }
        }

    @Synchronized
    fun obter(
        chave: String
    ): List<ItemVOD>? {

        return catalogos[chave]
    }

    @Synchronized
    fun guardar(
        chave: String,
        itens: List<ItemVOD>
    ) {

        catalogos[chave] = itens
    }

    @Synchronized
    fun limpar() {

        catalogos.clear()
    }
}
