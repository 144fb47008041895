/*
 * Same focus mirroring as the channel list, for a sidebar category: each focus event overwrites
 * comFoco, so losing focus resets it to false.
 */
package com.lorbelix.gtvplayer

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

// ============================================================
//  BARRA LATERAL: CATEGORIAS
// ============================================================

internal class FocoCategoriaListener(
    private val comFoco: MutableState<Boolean>
) : (FocusState) -> Unit {
    override fun invoke(it: FocusState) {
        comFoco.value = it.isFocused
    }
}
