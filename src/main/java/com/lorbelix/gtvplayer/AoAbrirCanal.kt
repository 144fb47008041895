/*
 * Opening a channel moves its id to the front of the recents, saves them along with the last id,
 * then selects the channel.
 */
package com.lorbelix.gtvplayer

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class AoAbrirCanal(
    private val canal: CanalXtream,
    private val prefsCatalogo: SharedPreferences,
    private val recentes: MutableState<List<Int>>,
    private val selecionado: MutableState<CanalXtream?>
) : () -> Unit {
    override fun invoke() {
        // Any earlier copy is removed first, so ids stay unique: [5,9,3] opening 9 gives [9,5,3].
        // The list is capped at 30.
        val novaLista = (listOf(canal.id) + recentes.value.filter { it != canal.id })
            .take(30)
        recentes.value = novaLista
        prefsCatalogo.edit()
            .putString("canais_recentes", novaLista.joinToString(","))
            .putInt("ultimo_canal_id", canal.id)
            .apply()
        selecionado.value = canal
    }
}
