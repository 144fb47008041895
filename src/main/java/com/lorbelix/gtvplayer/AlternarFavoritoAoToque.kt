/*
 * Holds one VOD item with its preferences, favorites key and favorites state, so a tap handler can
 * pass them all to alternarFavoritoVOD.
 */
package com.lorbelix.gtvplayer

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class AlternarFavoritoAoToque(
    private val item: ItemVOD,
    private val prefsEpisodios: SharedPreferences,
    private val chaveFavoritosVOD: String,
    private val favoritosVOD: MutableState<Set<String>>
) : (Offset) -> Unit {
    /**
     * The tap offset is not used.
     */
    override fun invoke(it: Offset) { alternarFavoritoVOD(prefs = prefsEpisodios, chaveFavoritosVOD = chaveFavoritosVOD, favoritosVOD = favoritosVOD, item = item) }
}
