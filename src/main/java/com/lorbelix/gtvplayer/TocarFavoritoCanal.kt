/*
 * Tap callback for a channel, built by FavoritoPointerHandler for onTap. It ignores the tap
 * position and hands the preferences, favorites state and channel to alternarFavoritoCanal.
 */
package com.lorbelix.gtvplayer

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class TocarFavoritoCanal(
    private val canal: CanalXtream,
    private val prefsCatalogo: SharedPreferences,
    private val favoritos: MutableState<Set<Int>>
) : (Offset) -> Unit {
    override fun invoke(it: Offset) {
        // toque = alterna o favorito do canal
        alternarFavoritoCanal(prefsCatalogo, favoritos, canal)
    }
}
