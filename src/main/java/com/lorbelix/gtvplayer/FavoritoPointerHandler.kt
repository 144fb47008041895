/*
 * Pointer-input handler for a channel row: each detected tap goes to a TocarFavoritoCanal, which
 * gets the same channel, preferences and favorites state.
 */
package com.lorbelix.gtvplayer

import android.content.SharedPreferences
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class FavoritoPointerHandler(
    private val canal: CanalXtream,
    private val prefsCatalogo: SharedPreferences,
    private val favoritos: MutableState<Set<Int>>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // A new TocarFavoritoCanal is built each time the gesture scope runs.
        detectTapGestures(
            onTap = TocarFavoritoCanal(canal, prefsCatalogo, favoritos)
        )
    }
}
