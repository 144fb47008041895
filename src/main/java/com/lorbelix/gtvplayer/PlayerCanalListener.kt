package com.lorbelix.gtvplayer

import android.os.Handler
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlin.jvm.internal.Ref

/** Ouvinte de eventos do player do canal. */
internal class PlayerCanalListener(
    private val estadoAnterior: Ref.IntRef,
    private val tentativas: Ref.IntRef,
    private val ehAoVivo: Boolean,
    private val manipulador: Handler,
    private val paradasBuffer: MutableIntState,
    private val player: ExoPlayer,
    private val reconexoes: MutableIntState,
    private val aoTerminarAtual: State<(() -> Unit)?>,
    private val voltouParaTs: Ref.BooleanRef,
    private val fontes: List<String>?,
    private val fonteAtual: MutableIntState,
    private val disparoEpg: MutableIntState
) : Player.Listener {
    // transição READY → BUFFERING = parada de buffer
    override fun onPlaybackStateChanged(playbackState: Int) {
        // Counted before estadoAnterior is overwritten; only a READY to BUFFERING change is a
        // stall, so the first buffering at startup is not counted.
        if (estadoAnterior.element == Player.STATE_READY && playbackState == Player.STATE_BUFFERING) paradasBuffer.intValue++
        estadoAnterior.element = playbackState
        when (playbackState) {
            // Reaching READY resets the retry counter, so each new run of failures again gets up
            // to 8 reconnects.
            Player.STATE_READY -> tentativas.element = 0
            Player.STATE_ENDED -> if (ehAoVivo) {
                // ao vivo: reconecta automaticamente quando a stream termina
                manipulador.postDelayed({ reconectarContando(player, reconexoes, true) }, 1500)
            } else {
                aoTerminarAtual.value?.invoke()
            }
        }
    }

    /**
     * Both fallbacks wait for at least 2 failed retries and zero the counter, so the new source
     * starts its own retry count.
     */
    override fun onPlayerError(error: PlaybackException) {
        // ao vivo na fonte 1, após algumas tentativas → cai para a fonte .ts (uma única vez)
        if (tentativas.element >= 2 && !voltouParaTs.element && ehAoVivo && fontes != null && fonteAtual.intValue == 1) {
            voltouParaTs.element = true
            tentativas.element = 0
            trocarFonte(fontes, player, ehAoVivo, fonteAtual, disparoEpg, 2)
        }
        // VOD com fonte alternativa: após algumas tentativas nesta fonte, tenta a próxima
        if (!ehAoVivo && fontes != null && fontes.size > 1 && tentativas.element >= 2) {
            tentativas.element = 0
            // Source indices are 1-based and wrap: with 3 sources, 1 goes to 2, and 3 goes back to
            // 1.
            val proxima = if (fonteAtual.intValue >= fontes.size) 1 else fonteAtual.intValue + 1
            trocarFonte(fontes, player, ehAoVivo, fonteAtual, disparoEpg, proxima)
        }
        // After 8 retries no reconnect is posted, and later errors are left as they are.
        if (tentativas.element < 8) {                // até 8 tentativas de reconexão
            tentativas.element++
            manipulador.postDelayed({ reconectarContando(player, reconexoes, ehAoVivo) }, 2000)
        }
    }
}
