/*
 * Chooses which VOD items to show from the selected category and the search text. The recent list,
 * all categories and favorites each take their own path before the shared per-position filter.
 */
package com.lorbelix.gtvplayer

import androidx.compose.runtime.MutableState

internal suspend fun resultadoCatalogoVOD(
    lista: List<ItemVOD>,
    recentesAtuais: List<Int>,
    series: Boolean,
    categoriaSelecionada: MutableState<String>,
    busca: MutableState<String>,
    favoritosVOD: MutableState<Set<String>>
): List<ItemVOD> {
    if (categoriaSelecionada.value == "Últimos assistidos") {
        val termoRecentes = busca.value.trim().lowercase()
        val porId = lista.associateBy { it.id }
        // Keeps recentesAtuais order and drops ids that are not found in lista.
        return recentesAtuais
            .mapNotNull { porId[it] }
            .filter { termoRecentes.isEmpty() || it.nome.lowercase().contains(termoRecentes) }
    }

    if (categoriaSelecionada.value == "Todas as categorias" && busca.value.isBlank()) {
        return lista
    }

    val termo = busca.value.trim().lowercase()
    val indiceBusca = if (termo.isEmpty()) {
        null
    } else {
        // It is looked up only when there is a term, and it is read by the same index as lista, so
        // it must follow lista's order.
        resumoCategoriasVOD(series, lista).indiceBusca
    }
    val idsFavoritos = if (categoriaSelecionada.value == "Favoritos") {
        // Favorites are stored as strings, and any entry that does not parse as an Int is dropped.
        favoritosVOD.value.mapNotNull { it.toIntOrNull() }.toHashSet()
    } else {
        null
    }

    return lista.filterIndexed { indice, item ->
        val correspondeCategoria = when (categoriaSelecionada.value) {
            "Todas as categorias" -> true
            "Favoritos" -> idsFavoritos?.contains(item.id) == true
            else -> item.categoria.equals(categoriaSelecionada.value, ignoreCase = true)
        }

        correspondeCategoria && (indiceBusca == null || indiceBusca[indice].contains(termo))
    }
}
