/*
 * Covers three login outcomes against the default fake server. Valid ana/123 on Servidor 1 shows
 * the sports list and a connected message. A wrong password shows the invalid-credentials error.
 * Servidor 2, whose only address is a closed local port, shows a refused-connection message.
 */
package com.lorbelix.gtvplayer

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConectarTest {
    @get:Rule val regra = createEmptyComposeRule()
    private val servidor = ServidorTeste()

    @After fun parar() = servidor.parar()

    @Test fun loginAceitoMostraInicioComEsportes() {
        val app = regra.entrar(servidor.endereco)
        regra.esperarTexto("Final da Copa")
        regra.onNodeWithText("Conectado ao Servidor 1.").assertExists()
        app.pause().stop().destroy()
    }

    @Test fun senhaRecusadaMostraErro() {
        val app = regra.entrar(servidor.endereco, senha = "errada")
        regra.esperarTexto("Usuário ou senha inválidos.")
        app.pause().stop().destroy()
    }

    @Test fun dnsForaDoArMostraErroDeRedeSemEndereco() {
        val app = regra.entrar(servidor.endereco, "Servidor 2")
        regra.esperarTexto("recusou a conexão", substring = true)
        // The error text must not expose the server address, so no node may contain 127.0.0.1.
        assertTrue(regra.onAllNodesWithText("127.0.0.1", substring = true).fetchSemanticsNodes().isEmpty())
        app.pause().stop().destroy()
    }
}
