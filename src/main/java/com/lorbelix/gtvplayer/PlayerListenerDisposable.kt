package com.lorbelix.gtvplayer

import android.os.Handler
import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/** Liberação do ouvinte de eventos e das reconexões pendentes ao sair da tela. */
internal class PlayerListenerDisposable(
    private val manipulador: Handler,
    private val player: ExoPlayer,
    private val ouvinte: Player.Listener
) : DisposableEffectResult {
    override fun dispose() {
        // A null token removes every pending callback on this handler, including queued
        // reconnects, so none runs after disposal.
        manipulador.removeCallbacksAndMessages(null)
        player.removeListener(ouvinte)
    }
}
