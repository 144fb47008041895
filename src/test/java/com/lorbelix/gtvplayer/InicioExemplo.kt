/*
 * Walks the start screen against servers already running outside the test, with native graphics so
 * that real pixels are drawn. After each step it prints every text in the semantics tree and saves
 * a screenshot under target. It does this first on the server list and again after logging in with
 * demo credentials.
 */
package com.lorbelix.gtvplayer

import android.graphics.*
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import java.io.File
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.*

/** O início, contra os stand-ins de stubs/ já rodando; fora dos testes normais (ver o README). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InicioExemplo {
    @get:Rule val regra = createEmptyComposeRule()

    private fun mostrar(activity: MainActivity, nome: String) {
        regra.waitForIdle()
        // Collects text from all nodes in the unmerged tree, flattening each node's list of text
        // fragments.
        val textos = regra.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), true)
            .fetchSemanticsNodes().flatMap { no -> no.config[SemanticsProperties.Text].map { it.text } }
        println("== $nome\n" + textos.joinToString("\n"))
        val tela = activity.window.decorView
        val imagem = Bitmap.createBitmap(tela.width, tela.height, Bitmap.Config.ARGB_8888)
        // Draws the whole decor view into an ARGB bitmap the size of the window, which relies on
        // the native graphics mode set on the class.
        tela.draw(Canvas(imagem))
        File("target/$nome.png").outputStream().use { imagem.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test fun inicio() {
        val app = Robolectric.buildActivity(MainActivity::class.java).setup()
        regra.esperarTexto("Servidor 1")
        mostrar(app.get(), "inicio")
        regra.onNodeWithText("Usuário").performTextInput("demo")
        regra.onNodeWithText("Senha").performTextInput("demo123")
        regra.onNodeWithText("Conectar").performClick()
        regra.esperarTexto("Conectado", substring = true)
        mostrar(app.get(), "conectado")
        app.pause().stop().destroy()
    }
}
