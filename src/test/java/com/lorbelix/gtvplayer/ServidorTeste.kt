package com.lorbelix.gtvplayer

import android.content.Context
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Robolectric

/** Servidor HTTP falso dos testes (site e Xtream): respostas(caminho, parâmetros) ou null para 404. */
class ServidorTeste(val respostas: (String, Map<String, String>) -> String?) {
    val pedidos = CopyOnWriteArrayList<String>()
    val enviados = CopyOnWriteArrayList<String>()
    private val servidor = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { troca ->
            pedidos.add(troca.requestURI.toString())
            val corpo = troca.requestBody.readBytes()
            if (corpo.isNotEmpty()) enviados.add(String(corpo))
            val parametros = troca.requestURI.query.orEmpty().split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
            val resposta = respostas(troca.requestURI.path, parametros)?.toByteArray()
            troca.sendResponseHeaders(if (resposta == null) 404 else 200, resposta?.size?.toLong() ?: -1)
            troca.responseBody.use { if (resposta != null) it.write(resposta) }
        }
        start()
    }
    val endereco = "http://127.0.0.1:${servidor.address.port}"

    fun parar() = servidor.stop(0)
}

/** Aponta o site para o servidor de teste e abre a MainActivity como o programa faz. */
fun abrirApp(site: String) = Robolectric.buildActivity(MainActivity::class.java).also {
    ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("gtv", Context.MODE_PRIVATE)
        .edit().putString("endereco_site", site).commit()
    it.setup()
}

fun ComposeTestRule.esperarTexto(texto: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(texto, substring).fetchSemanticsNodes().isNotEmpty() }
