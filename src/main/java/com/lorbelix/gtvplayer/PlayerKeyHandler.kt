package com.lorbelix.gtvplayer

import android.view.KeyEvent
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

/**
 * Teclas do controle: setas/OK, teclas de mídia e D-pad ↑/↓ (fontes/diagnóstico).
 * Devolve true quando consumiu o evento.
 */
internal class PlayerKeyHandler(
    private val ehAoVivo: Boolean,
    private val fontes: List<String>?,
    private val player: ExoPlayer,
    private val playerViewRef: MutableState<PlayerView?>,
    private val disparoEpg: MutableIntState,
    private val painelEpgVisivel: MutableState<Boolean>,
    private val fonteAtual: MutableIntState,
    private val mostrarDiagnostico: MutableState<Boolean>
) : (ComposeKeyEvent) -> Boolean {
    /**
     * Returns false only for unhandled keys, so other handlers can still act on them.
     */
    override fun invoke(evento: ComposeKeyEvent): Boolean {
        // repetição = botão segurado → salto maior
        val baixo = evento.nativeKeyEvent.action == KeyEvent.ACTION_DOWN
        val cima = evento.nativeKeyEvent.action == KeyEvent.ACTION_UP
        val rept = evento.nativeKeyEvent.repeatCount
        // The step grows while the key is held: a single press moves 10 s, repeats 1 to 5 move 30
        // s, and later repeats move 60 s.
        val passoMs = when {
            rept > 5 -> 60_000L  // segurando → 1 min
            rept > 0 -> 30_000L  // início da repetição → 30 s
            else -> 10_000L      // toque isolado → 10 s
        }
        when (evento.nativeKeyEvent.keyCode) {
            // ←/→: ao vivo, com o painel de EPG aberto escolhem a fonte (1/2);
            // no VOD, retrocedem/avançam.
            KeyEvent.KEYCODE_DPAD_LEFT,
            KeyEvent.KEYCODE_MEDIA_REWIND -> {
                // VOD consumes both down and up but seeks only on down, so each press or repeat
                // seeks once.
                if (!ehAoVivo) { if (baixo) { pularPlayer(player, -passoMs); mostrarControlesPlayer(playerViewRef, disparoEpg) }; return true }  // VOD: volta
                // Live changes source only on the first down, not on repeats. Without sources the
                // key is not consumed, so focus can move.
                if (fontes != null && baixo && rept == 0) {
                    if (painelEpgVisivel.value) trocarFonte(fontes, player, ehAoVivo, fonteAtual, disparoEpg, 1)
                    mostrarControlesPlayer(playerViewRef, disparoEpg)
                }
                return fontes != null
            }
            KeyEvent.KEYCODE_DPAD_RIGHT,
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                if (!ehAoVivo) { if (baixo) { pularPlayer(player, passoMs); mostrarControlesPlayer(playerViewRef, disparoEpg) }; return true }  // VOD: avança
                if (fontes != null && baixo && rept == 0) {
                    if (painelEpgVisivel.value) trocarFonte(fontes, player, ehAoVivo, fonteAtual, disparoEpg, 2)
                    mostrarControlesPlayer(playerViewRef, disparoEpg)
                }
                return fontes != null
            }
            // Up and down are always consumed, even when nothing happens, so they never move focus
            // away from the player.
            KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                // com o painel aberto: ↓ alterna a linha de diagnóstico;
                // ↑ no VOD passa à próxima fonte
                if (baixo && rept == 0) {
                    if (painelEpgVisivel.value) {
                        if (evento.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            mostrarDiagnostico.value = !mostrarDiagnostico.value
                        } else if (!ehAoVivo && fontes != null && fontes.size > 1) {
                            // VOD: ciclo de fontes
                            val proxima = if (fonteAtual.intValue >= fontes.size) 1 else fonteAtual.intValue + 1
                            trocarFonte(fontes, player, ehAoVivo, fonteAtual, disparoEpg, proxima)
                        }
                    }
                    mostrarControlesPlayer(playerViewRef, disparoEpg)
                }
                return true
            }
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                // age no keyUp; só alterna play/pause no VOD
                if (cima) {
                    if (!ehAoVivo) alternarPausa(player)  // ao vivo não pausa
                    mostrarControlesPlayer(playerViewRef, disparoEpg)
                }
                return true                               // consome DOWN e UP
            }
            // teclas de mídia: play/pause alterna; play e pause explícitos
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> if (baixo && rept == 0) { alternarPausa(player); mostrarControlesPlayer(playerViewRef, disparoEpg) }
            KeyEvent.KEYCODE_MEDIA_PLAY -> if (baixo) player.play()
            KeyEvent.KEYCODE_MEDIA_PAUSE -> if (baixo) player.pause()
            else -> return false
        }
        return true
    }
}
