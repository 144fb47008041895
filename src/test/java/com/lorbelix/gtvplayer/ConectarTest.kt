package com.lorbelix.gtvplayer

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.*
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConectarTest {
    @get:Rule val regra = createEmptyComposeRule()

    private val xtream = ServidorTeste { caminho, q ->
        if (caminho != "/player_api.php") null
        else """{"user_info":{"auth":${if (q["username"] == "ana" && q["password"] == "123") 1 else 0}}}"""
    }
    private val site = ServidorTeste { caminho, _ ->
        if (caminho != "/grupos") null else """[
            {"numero":1,"dns":[{"id":1,"nome":"A","endereco":"${xtream.endereco}"}],"esportes":["Final da Copa"]},
            {"numero":2,"dns":[{"id":2,"nome":"B","endereco":"http://127.0.0.1:1"}]}]"""
    }

    @After fun parar() { xtream.parar(); site.parar() }

    private fun conectar(servidor: String, senha: String) {
        regra.esperarTexto(servidor)
        regra.onNodeWithText(servidor).performClick()
        regra.onNodeWithText("Usuário").performTextInput("ana")
        regra.onNodeWithText("Senha").performTextInput(senha)
        regra.onNodeWithText("Conectar").performClick()
    }

    @Test fun loginAceitoMostraInicioComEsportes() {
        val app = abrirApp(site.endereco)
        conectar("Servidor 1", "123")
        regra.esperarTexto("Final da Copa")
        regra.onNodeWithText("Conectado ao Servidor 1.").assertExists()
        app.pause().stop().destroy()
    }

    @Test fun senhaRecusadaMostraErro() {
        val app = abrirApp(site.endereco)
        conectar("Servidor 1", "errada")
        regra.esperarTexto("Usuário ou senha inválidos.")
        app.pause().stop().destroy()
    }

    @Test fun dnsForaDoArMostraErroDeRedeSemEndereco() {
        val app = abrirApp(site.endereco)
        conectar("Servidor 2", "123")
        regra.esperarTexto("recusou a conexão", substring = true)
        assertTrue(regra.onAllNodesWithText("127.0.0.1", substring = true).fetchSemanticsNodes().isEmpty())
        app.pause().stop().destroy()
    }
}
