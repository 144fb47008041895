/*
 * Provides an in-process HTTP server on a random loopback port, plus Compose test helpers for
 * logging in and waiting for text. Each request URI is logged in pedidos and any non-empty body in
 * enviados, both as thread-safe lists because the server thread writes while tests read. The
 * test's respostas lambda is asked first, and only a null answer falls through to the built-in
 * groups list and login check, otherwise 404.
 */
package com.lorbelix.gtvplayer

import android.content.Context
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Robolectric

/** Site e Xtream falsos: respostas(caminho, parâmetros), senão os grupos e o login de ana/123, senão 404. */
class ServidorTeste(val respostas: ServidorTeste.(String, Map<String, String>) -> String? = { _, _ -> null }) {
    val pedidos = CopyOnWriteArrayList<String>()
    val enviados = CopyOnWriteArrayList<String>()
    // Port 0 lets the system pick a free port, which is read back into endereco.
    private val servidor: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { troca ->
            val caminho = troca.requestURI.path
            pedidos.add(troca.requestURI.toString())
            val corpo = troca.requestBody.readBytes()
            if (corpo.isNotEmpty()) enviados.add(String(corpo))
            // Splits the query without URL decoding; a parameter without = maps to itself.
            val q = troca.requestURI.query.orEmpty().split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
            val resposta = (respostas(caminho, q) ?: when {
                // Group 1 points at this server itself, and group 2 at a closed local port, which
                // gives a refused connection.
                caminho == "/grupos" -> """[{"numero":1,"dns":[{"id":1,"nome":"A","endereco":"$endereco"}],"esportes":["Final da Copa"]},
                    {"numero":2,"dns":[{"id":2,"nome":"B","endereco":"http://127.0.0.1:1"}]}]"""
                // Answers only a plain login call without an action; auth is 1 for ana/123 and 0
                // otherwise.
                caminho == "/player_api.php" && q["action"] == null ->
                    """{"user_info":{"auth":${if (q["username"] == "ana" && q["password"] == "123") 1 else 0}}}"""
                else -> null
            })?.toByteArray()
            // A length of -1 sends a 404 with no body; the response stream is still closed to
            // finish the exchange.
            troca.sendResponseHeaders(if (resposta == null) 404 else 200, resposta?.size?.toLong() ?: -1)
            troca.responseBody.use { if (resposta != null) it.write(resposta) }
        }
        start()
    }
    val endereco: String = "http://127.0.0.1:${servidor.address.port}"

    fun parar() = servidor.stop(0)
}

/** Aponta o site para o servidor de teste, abre a MainActivity como o programa faz e entra. */
fun ComposeTestRule.entrar(site: String, servidor: String = "Servidor 1", senha: String = "123") =
    Robolectric.buildActivity(MainActivity::class.java).also {
        // commit writes synchronously, so the address is stored before setup starts the activity
        // and reads it.
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("gtv", Context.MODE_PRIVATE)
            .edit().putString("endereco_site", site).commit()
        it.setup()
        // Selects the server entry and waits for the login form.
        abrir(servidor, "Usuário")
        onNodeWithText("Usuário").performTextReplacement("ana")
        onNodeWithText("Senha").performTextReplacement(senha)
        onNodeWithText("Conectar").performClick()
    }

fun ComposeTestRule.esperarTexto(texto: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(texto, substring).fetchSemanticsNodes().isNotEmpty() }

/**
 * Waits up to 10 s for the entry and again for the expected text after the click; a timeout fails
 * the test.
 */
fun ComposeTestRule.abrir(entrada: String, esperado: String) {
    esperarTexto(entrada)
    onNodeWithText(entrada).performClick()
    esperarTexto(esperado)
}
