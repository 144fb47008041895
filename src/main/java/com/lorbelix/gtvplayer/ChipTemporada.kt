/*
 * Draws the season row of the series screen. One instance is built with the season names, the
 * active season and the shared selection state, and it is then invoked as the lazy-row item body
 * for each index. Clicking a chip writes that chip's season into the shared state, and the owning
 * screen reads that state to work out which season is active.
 */
package com.lorbelix.gtvplayer

import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Draws one filter chip per season string, chosen by list index.
 */
class ChipTemporada(
    private val items: List<String>,
    private val temporadaAtiva: String,
    private val temporadaSelecionada: MutableState<String?>
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        // index must be a valid position in items, and an out-of-range index throws; the row that
        // calls this is sized by the same list.
        val temporada = items[index]
        // The chip shows as selected only when its season equals temporadaAtiva.
        val selected = temporadaAtiva == temporada
        FilterChip(
            selected = selected,
            onClick = remember(temporadaSelecionada, temporada) {
                SelecionarTemporada(temporada, temporadaSelecionada)
            },
            label = rotuloTemporada(temporada),
            modifier = Modifier.destaqueFoco(
                shape = androidx.compose.foundation.shape.RoundedCornerShape(8.dp)
            ),
            colors = FilterChipDefaults.filterChipColors(
                labelColor = Color.White,
                selectedContainerColor = Color(0xFF65449A),
                selectedLabelColor = Color.White
            )
        )
    }
}
