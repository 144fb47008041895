/*
 * When no cache was found, switches to the main dispatcher and publishes the partial list as the
 * items, then clears the loading flag.
 */
package com.lorbelix.gtvplayer

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun carregarNovos(
    cacheEncontrado: Ref.BooleanRef,
    itens: MutableState<List<ItemVOD>>,
    carregando: MutableState<Boolean>,
    parcial: List<ItemVOD>
) {
    if (!cacheEncontrado.element) {
        // Both writes share one main-thread block, so the list is set before loading turns false.
        withContext(Dispatchers.Main) {
            itens.value = parcial
            carregando.value = false
        }
    }
}
