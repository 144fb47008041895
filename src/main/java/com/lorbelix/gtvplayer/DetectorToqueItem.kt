/*
 * Sets up tap detection on a pointer input scope and sends every tap to an AlternarFavoritoAoToque
 * built from the item and favorites arguments.
 */
package com.lorbelix.gtvplayer

import android.content.SharedPreferences
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectarToqueItem(
    item: ItemVOD,
    prefsEpisodios: SharedPreferences,
    chaveFavoritosVOD: String,
    favoritosVOD: MutableState<Set<String>>
) {
    // detectTapGestures suspends until the enclosing pointer input coroutine is cancelled.
    detectTapGestures(
        onTap = AlternarFavoritoAoToque(
            item = item,
            prefsEpisodios = prefsEpisodios,
            chaveFavoritosVOD = chaveFavoritosVOD,
            favoritosVOD = favoritosVOD
        )
    )
}
