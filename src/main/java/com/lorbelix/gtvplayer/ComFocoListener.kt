/*
 * Copies each focus change's isFocused flag into the shared comFoco state.
 */
package com.lorbelix.gtvplayer

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

private class ComFocoListener(private val comFoco: MutableState<Boolean>) : (FocusState) -> Unit {
    override fun invoke(it: FocusState) { comFoco.value = it.isFocused }
}
