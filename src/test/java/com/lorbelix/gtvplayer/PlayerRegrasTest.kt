/*
 * Exercises the player's key handling and channel error recovery directly, with a real ExoPlayer
 * and plain state holders instead of UI. Both source URLs point at a closed local port. fonteAtual
 * counts from 1 and starts on the .m3u8, and the fallback sets it to 2, the .ts. PlayerKeyHandler
 * gets synthetic key events, and PlayerCanalListener gets repeated playback errors. The main
 * looper is then advanced so that delayed retries run.
 */
package com.lorbelix.gtvplayer

import android.os.Handler
import android.os.Looper
import android.view.KeyEvent.*
import androidx.compose.runtime.*
import androidx.compose.ui.input.key.KeyEvent
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import kotlin.jvm.internal.Ref
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerRegrasTest {
    private val player = ExoPlayer.Builder(ApplicationProvider.getApplicationContext()).build()
    private val fontes = listOf("http://127.0.0.1:1/8.m3u8", "http://127.0.0.1:1/8.ts")
    private val fonteAtual = mutableIntStateOf(1)
    private val disparoEpg = mutableIntStateOf(0)
    private val painel = mutableStateOf(false)
    private val diagnostico = mutableStateOf(false)

    @After fun liberar() = player.release()

    private fun teclas(aoVivo: Boolean) =
        PlayerKeyHandler(aoVivo, fontes, player, mutableStateOf(null), disparoEpg, painel, fonteAtual, diagnostico)

    /**
     * Wraps a framework key event with the given action and repeat count into a Compose key event,
     * and returns whether the handler consumed it.
     */
    private fun tecla(handler: PlayerKeyHandler, codigo: Int, acao: Int = ACTION_DOWN, repeticao: Int = 0) =
        handler(KeyEvent(android.view.KeyEvent(0, 0, acao, codigo, repeticao)))

    @Test fun aoVivoTrocaFonteSoComPainelAberto() {
        val t = teclas(aoVivo = true)
        // On a live channel with the panel closed, right is consumed but the source stays 1.
        assertTrue(tecla(t, KEYCODE_DPAD_RIGHT))
        assertEquals(1, fonteAtual.intValue)
        painel.value = true
        assertTrue(tecla(t, KEYCODE_DPAD_RIGHT))
        assertEquals(2, fonteAtual.intValue)
        // With the panel open, down turns diagnostics on; up is consumed too, while an unrelated
        // key such as A is not.
        assertTrue(tecla(t, KEYCODE_DPAD_DOWN))
        assertTrue(diagnostico.value)
        assertTrue(tecla(t, KEYCODE_DPAD_UP))
        assertFalse(tecla(t, KEYCODE_A))
    }

    @Test fun vodPassoCresceComARepeticaoEOkAgeAoSoltar() {
        val t = teclas(aoVivo = false)
        // VOD seeking grows with the repeat count: three presses at repeats 0, 1 and 6 move the
        // position to 100 seconds in total.
        tecla(t, KEYCODE_DPAD_RIGHT)
        tecla(t, KEYCODE_DPAD_RIGHT, repeticao = 1)
        tecla(t, KEYCODE_DPAD_RIGHT, repeticao = 6)
        assertEquals(100_000, player.currentPosition)
        val tocando = player.playWhenReady
        // Pressing the centre key is consumed but changes nothing; play and pause toggle only on
        // release.
        assertTrue(tecla(t, KEYCODE_DPAD_CENTER))
        assertEquals(tocando, player.playWhenReady)
        tecla(t, KEYCODE_DPAD_CENTER, ACTION_UP)
        assertEquals(!tocando, player.playWhenReady)
    }

    @Test fun canalCaiParaTsUmaVezEReconectaAteOito() {
        val reconexoes = mutableIntStateOf(0)
        val voltouParaTs = Ref.BooleanRef()
        val ouvinte = PlayerCanalListener(
            Ref.IntRef(), Ref.IntRef(), true, Handler(Looper.getMainLooper()), mutableIntStateOf(0), player,
            reconexoes, mutableStateOf<(() -> Unit)?>(null), voltouParaTs, fontes, fonteAtual, disparoEpg
        )
        val erro = PlaybackException("falha", null, PlaybackException.ERROR_CODE_IO_UNSPECIFIED)
        // Two errors retry on the same source, and the third switches to the .ts source and sets
        // the fallback flag.
        repeat(2) { ouvinte.onPlayerError(erro) }
        assertEquals(1, fonteAtual.intValue)
        ouvinte.onPlayerError(erro)
        assertEquals(2, fonteAtual.intValue)
        assertTrue(voltouParaTs.element)
        fonteAtual.intValue = 1
        // With the fallback already used, twenty more errors leave the source on the .m3u8.
        repeat(20) { ouvinte.onPlayerError(erro) }
        assertEquals(1, fonteAtual.intValue)
        // Runs the reconnects queued with delays on the main looper so that they are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // 2 antes da troca, 1 na troca e mais 7 até chegar a 8 tentativas
        assertEquals(10, reconexoes.intValue)
    }
}
