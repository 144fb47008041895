/*
 * Copies a channel item's focus changes into the comFoco state, and readers of that state
 * recompose.
 */
package com.lorbelix.gtvplayer

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

// ============================================================
//  LISTA DE CANAIS
// ============================================================

internal class FocoCanalListener(
    private val comFoco: MutableState<Boolean>
) : (FocusState) -> Unit {
    override fun invoke(it: FocusState) {
        // Uses isFocused, not hasFocus, so a focused child leaves this false.
        comFoco.value = it.isFocused
    }
}
