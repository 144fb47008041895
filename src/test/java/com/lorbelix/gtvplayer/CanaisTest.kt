/*
 * Drives the live-channel screen end to end through the fake server, which answers two categories,
 * three streams and an empty EPG. The test logs in and checks that both categories appear and that
 * alfa news sorts above Zeta News despite its lowercase initial. It then marks a favourite and
 * recreates the activity to show the favourite persists. Finally it picks the channel and confirms
 * that its .m3u8 stream is requested.
 */
package com.lorbelix.gtvplayer

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CanaisTest {
    @get:Rule val regra = createEmptyComposeRule()
    private val servidor = ServidorTeste { _, q ->
        when (q["action"]) {
            "get_live_categories" -> """[{"category_id":"1","category_name":"Notícias"},{"category_id":"2","category_name":"Esportes"}]"""
            "get_live_streams" -> """[{"stream_id":7,"name":"Zeta News","category_id":"1"},
                {"stream_id":8,"name":"alfa news","category_id":"1"},{"stream_id":9,"name":"Bola","category_id":"2"}]"""
            "get_short_epg" -> """{"epg_listings":[]}"""
            else -> null
        }
    }

    @After fun parar() = servidor.parar()

    @Test fun favoritoSobreviveAoReinicioECanalTocaM3u8() {
        val app = regra.entrar(servidor.endereco)
        regra.abrir("Canais", "Notícias")
        regra.onNodeWithText("Bola").assertExists()
        regra.onNodeWithText("Notícias").performClick()
        val alfa = regra.onNodeWithText("alfa news").getBoundsInRoot().top
        Assert.assertTrue(alfa < regra.onNodeWithText("Zeta News").getBoundsInRoot().top)
        // The first star belongs to alfa news, which was just shown to sort first; the search uses
        // the unmerged tree so the star glyph is found as its own node.
        regra.onAllNodesWithText("☆", useUnmergedTree = true)[0].performClick()
        // Recreating the activity drops in-memory state, so the favourite must have been stored;
        // the login then has to be confirmed again.
        app.recreate()
        regra.onNodeWithText("Conectar").performClick()
        regra.abrir("Canais", "Notícias")
        regra.onNodeWithText("Favoritos").performClick()
        regra.onNodeWithText("Zeta News").assertDoesNotExist()
        regra.onNodeWithText("alfa news").performClick()
        // Polls for the HLS path of stream 8 with user ana and password 123; the sleep and
        // waitForIdle give the player's background request time to reach the server.
        regra.waitUntil(10_000) { Thread.sleep(50); regra.waitForIdle(); "/live/ana/123/8.m3u8" in servidor.pedidos }
        app.pause().stop().destroy()
    }
}
