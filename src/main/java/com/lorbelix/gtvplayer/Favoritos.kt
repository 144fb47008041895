/*
 * Toggles channel and VOD favourites both in Compose state and in SharedPreferences, reads
 * comma-separated id lists back, and builds the category summary of a VOD list. For the summary it
 * takes the one ResumoVODMemoria.obter returns, and otherwise builds a new one and hands it to
 * ResumoVODMemoria.guardar.
 */
package com.lorbelix.gtvplayer

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal fun alternarFavoritoCanal(prefs: SharedPreferences, favoritos: MutableState<Set<Int>>, canal: CanalXtream) {
    // An id that is already present is removed and any other id is added, so the same call both
    // marks and unmarks; for example {3, 7} toggled with id 7 becomes {3}.
    val novos = if (canal.id in favoritos.value) favoritos.value - canal.id else favoritos.value + canal.id
    favoritos.value = novos
    // Mesmo formato de canais_recentes: ids separados por vírgula.
    prefs.edit().putString("canais_favoritos", novos.joinToString(",")).apply()
}

internal fun alternarFavoritoVOD(
    prefs: SharedPreferences,
    chaveFavoritosVOD: String,
    favoritosVOD: MutableState<Set<String>>,
    item: ItemVOD
) {
    // VOD favourites are kept as a string set, so the numeric id is compared and stored as text.
    val id = item.id.toString()
    val novos = if (id in favoritosVOD.value) favoritosVOD.value - id else favoritosVOD.value + id
    favoritosVOD.value = novos
    prefs.edit().putStringSet(chaveFavoritosVOD, novos).apply()
}

/** Ids separados por vírgula (como canais_recentes) de volta para a lista. */
internal fun lerIds(prefs: SharedPreferences, chave: String): List<Int> =
    prefs.getString(chave, "").orEmpty().split(",").mapNotNull { it.toIntOrNull() }

/**
 * contagens counts every item, blank categories included, while categorias drops blank names and
 * sorts case-insensitively; for example "drama", "Ação", "" and "drama" give two categories, with
 * "drama" counted twice.
 */
internal fun resumoCategoriasVOD(series: Boolean, lista: List<ItemVOD>): ResumoCategoriasVOD =
    ResumoVODMemoria.obter(series, lista) ?: ResumoCategoriasVOD(
        origem = lista,
        categorias = lista.map { it.categoria }.filter { it.isNotBlank() }.distinct().sortedBy { it.lowercase() },
        contagens = lista.groupingBy { it.categoria }.eachCount(),
        indiceBusca = Array(lista.size) { lista[it].nome.lowercase() }
    ).also { ResumoVODMemoria.guardar(series, it) }
