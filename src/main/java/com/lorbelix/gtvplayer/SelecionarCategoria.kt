/*
 * Click action that makes its category the selected one. Selecting the current category again
 * writes an equal value.
 */
package com.lorbelix.gtvplayer

import androidx.compose.runtime.MutableState

internal class SelecionarCategoria(
    private val categoria: String,
    private val categoriaSelecionada: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        categoriaSelecionada.value = categoria
    }
}
