package com.lorbelix.gtvplayer

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.exoplayer.ExoPlayer

/** Liberação do observador de ciclo de vida e do próprio player ao deixar a composição. */
internal class PlayerLifecycleDisposable(
    private val lifecycle: Lifecycle?,
    private val observer: LifecycleEventObserver,
    private val player: ExoPlayer
) : DisposableEffectResult {
    override fun dispose() {
        // The observer is removed before pause and release. The player must not be used after
        // release().
        lifecycle?.removeObserver(observer)
        player.pause()
        player.release()
    }
}
