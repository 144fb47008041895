package com.lorbelix.gtvplayer

import androidx.compose.runtime.MutableState

private class SelecionarCategoria(private val categoria: String, private val categoriaSelecionada: MutableState<String>) : () -> Unit {
    override fun invoke() { categoriaSelecionada.value = categoria }
}
