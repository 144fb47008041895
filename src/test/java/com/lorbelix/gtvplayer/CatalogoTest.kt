/*
 * Checks the movie catalog end to end: the fake server serves two VOD categories, streams per
 * category, and accepts any post to /catalogo. After login the test opens Filmes and waits for
 * every item. It then checks that the final list is sorted by name, uploaded and cached to a
 * per-user file. Last, it recreates the activity and shows that reopening Filmes issues no new
 * get_vod_streams request.
 */
package com.lorbelix.gtvplayer

import android.content.Context
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CatalogoTest {
    @get:Rule val regra = createEmptyComposeRule()
    private val servidor = ServidorTeste { caminho, q ->
        when {
            // Any body posted here is recorded in enviados, which the test polls for the uploaded
            // catalog.
            caminho == "/catalogo" -> "{}"
            q["action"] == "get_vod_categories" -> """[{"category_id":"10","category_name":"Ação"},{"category_id":"11","category_name":"Comédia"}]"""
            // Every other action gets a 404; only get_vod_streams reaches the per-category
            // branches below.
            q["action"] != "get_vod_streams" -> null
            q["category_id"] == "10" -> """[{"stream_id":1,"name":"Zona de Perigo","category_id":"10"},{"stream_id":2,"name":"alta velocidade","category_id":"10"}]"""
            else -> """[{"stream_id":3,"name":"Risos","category_id":"11","container_extension":"mkv"}]"""
        }
    }

    @After fun parar() = servidor.parar()

    @Test fun catalogoBaixadoGravadoEnviadoEReabertoSemDownload() {
        val app = regra.entrar(servidor.endereco)
        regra.abrir("Filmes", "Zona de Perigo")
        regra.onNodeWithText("Ação (2)").assertExists()
        regra.esperarTexto("Risos")
        // listas parciais chegam na ordem dos downloads; a final vem ordenada por nome
        regra.waitUntil(10_000) { regra.onNodeWithText("alta velocidade").getBoundsInRoot().top < regra.onNodeWithText("Risos").getBoundsInRoot().top }
        regra.waitUntil(10_000) { servidor.enviados.any { "Risos" in it } }
        val cache = File(ApplicationProvider.getApplicationContext<Context>().filesDir, "catalogo_filmes_1_ana.json")
        // The cached order 2, 3, 1 is alta velocidade, Risos, Zona de Perigo, which is sorted by
        // name ignoring case.
        assertEquals(listOf(2, 3, 1), lerCatalogoDoArquivo(cache).map { it.id })
        // This is the request count before the restart; an equal count after reopening shows the
        // cache was used.
        val downloads = servidor.pedidos.count { "get_vod_streams" in it }

        app.recreate()
        regra.onNodeWithText("Conectar").performClick()
        regra.abrir("Filmes", "Zona de Perigo")
        assertEquals(downloads, servidor.pedidos.count { "get_vod_streams" in it })
    }
}
