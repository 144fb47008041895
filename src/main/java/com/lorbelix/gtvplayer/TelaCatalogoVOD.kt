package com.lorbelix.gtvplayer

import androidx.compose.material3.Text
import androidx.compose.runtime.*

/** Escolhe a temporada do chip. */
class TelaCatalogoVodClick(
    private val temporada: String,
    private val temporadaSelecionada: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        temporadaSelecionada.value = temporada
    }
}

class TelaCatalogoVodLabel(private val temporada: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text("Temporada $temporada")
    }
}
