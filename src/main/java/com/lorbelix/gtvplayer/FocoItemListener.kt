/*
 * Copies each focus change's isFocused flag into comFoco so composition can react to item focus.
 */
package com.lorbelix.gtvplayer

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class FocoItemListener(private val comFoco: MutableState<Boolean>) : (FocusState) -> Unit {
    override fun invoke(it: FocusState) { comFoco.value = it.isFocused }
}
