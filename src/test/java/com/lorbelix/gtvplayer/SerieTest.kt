/*
 * Checks series playback end to end. The fake server returns one Drama series whose info lists
 * season 2 before season 1, and serves a tiny real WAV for season-2 episode files. The test
 * navigates through the series, the season selector and an episode. It then waits for requests of
 * episode 21 and then 22, showing that playback moves on once the first episode really ends.
 */
package com.lorbelix.gtvplayer

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import java.time.Duration
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SerieTest {
    @get:Rule val regra = createEmptyComposeRule()

    // WAV de 0,1 s (8 kHz, 8 bits) para o episódio terminar de verdade
    private fun le(n: Int, bytes: Int) = String(CharArray(bytes) { (n shr 8 * it and 0xFF).toChar() })
    private val wav = "RIFF" + le(836, 4) + "WAVEfmt " + le(16, 4) + le(1, 2) + le(1, 2) + le(8000, 4) + le(8000, 4) +
        le(1, 2) + le(8, 2) + "data" + le(800, 4) + "\u0000".repeat(800)
    private val servidor = ServidorTeste { caminho, q ->
        fun ep(id: Int, titulo: String) = """{"id":"$id","episode_num":${id % 10},"title":"$titulo","container_extension":"wav"}"""
        when {
            // The prefix matches the files of episodes 21 and 22 for user ana.
            caminho.startsWith("/series/ana/123/2") -> wav
            q["action"] == "get_series_categories" -> """[{"category_id":"20","category_name":"Drama"}]"""
            q["action"] == "get_series" -> """[{"series_id":301,"name":"Vidas Cruzadas","category_id":"20"}]"""
            q["action"] == "get_series_info" && q["series_id"] == "301" ->
                """{"episodes":{"2":[${ep(21, "A Volta")},${ep(22, "Desfecho")}],"1":[${ep(11, "Piloto")}]}}"""
            else -> null
        }
    }

    @After fun parar() = servidor.parar()

    /**
     * Advances the main looper in 200 ms steps so player timers and callbacks progress, until the
     * path appears in the request log.
     */
    private fun esperarPedido(caminho: String) = regra.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        caminho in servidor.pedidos
    }

    @Test fun temporadaDoisTocaEPassaAoProximoEpisodio() {
        val app = regra.entrar(servidor.endereco)
        regra.abrir("Séries", "Vidas Cruzadas")
        regra.abrir("Vidas Cruzadas", "1. Piloto")
        // Switching to Temporada 2 must list A Volta as episode 1, even though season 1 came
        // second in the JSON.
        regra.abrir("Temporada 2", "1. A Volta")
        regra.abrir("1. A Volta", "A Volta")
        esperarPedido("/series/ana/123/21.wav")
        esperarPedido("/series/ana/123/22.wav")
        app.pause().stop().destroy()
    }
}
