/*
 * Checks catalog rules without UI: filtering a fixed three-item VOD list by category, search,
 * recents and favourites, a partial per-category download with failure counting, and a file cache
 * round trip. Filtering calls resultadoCatalogoVOD with fresh state holders each time. The
 * download test uses its own fake server and stops it before asserting.
 */
package com.lorbelix.gtvplayer

import androidx.compose.runtime.mutableStateOf
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CatalogoRegrasTest {
    private val itens = listOf(ItemVOD(1, "Zona de Perigo", "Ação", ""), ItemVOD(2, "Alta Velocidade", "Ação", ""), ItemVOD(3, "Risos", "Comédia", ""))

    /**
     * Returns only ids so expected orders read as plain lists; categoria, busca and favoritos are
     * wrapped as the mutable state the function takes.
     */
    private fun filtrar(categoria: String, busca: String = "", recentes: List<Int> = emptyList(), favoritos: Set<String> = emptySet()) =
        runBlocking { resultadoCatalogoVOD(itens, recentes, false, mutableStateOf(categoria), mutableStateOf(busca), mutableStateOf(favoritos)) }.map { it.id }

    @Test fun filtrosDoCatalogo() {
        // Recents keep their own order and skip id 9, which is not in the list, giving 3 then 1.
        assertEquals(listOf(3, 1), filtrar("Últimos assistidos", recentes = listOf(3, 9, 1)))
        assertEquals(listOf(1), filtrar("Últimos assistidos", "zona", listOf(3, 1)))
        assertEquals(listOf(2), filtrar("Favoritos", favoritos = setOf("2", "x")))
        // The category match ignores case, so ação selects both Ação items in list order.
        assertEquals(listOf(1, 2), filtrar("ação"))
        // The match ignores case, and the leading space still matches the gap in Alta Velocidade.
        assertEquals(listOf(2), filtrar("Todas as categorias", " VELOC"))
    }

    @Test fun categoriaQueFalhaDuasVezesContaUmaFalha() {
        val servidor = ServidorTeste { _, q -> if (q["category_id"] == "10") """[{"stream_id":5,"name":"A","category_id":"10"}]""" else null }
        val falhas = Ref.IntRef()
        val acumulado = ArrayList<ItemVOD>()
        runBlocking {
            // Category 11 gets a 404. The asserts below show it is requested twice yet adds only
            // one failure. Category 10 yields one item with extension mp4, the name taken from the
            // map, and id 10.
            for (cat in listOf("11", "10")) baixarCategoriaVodParcial(
                Semaphore(1), servidor.endereco, "ana", "123", "get_vod_streams", cat, false, mapOf("10" to "Ação"), Mutex(), null, falhas, acumulado
            )
        }
        servidor.parar()
        assertEquals(1, falhas.element)
        assertEquals(listOf(ItemVOD(5, "A", "Ação", "", "mp4", "10")), acumulado)
        assertEquals(2, servidor.pedidos.count { "category_id=11" in it })
    }

    @Test fun cacheEmArquivoIdaEVolta() {
        val arquivo = File.createTempFile("catalogo", ".json")
        // Quotes inside a name and empty fields make the round trip exercise escaping and blanks.
        val lista = listOf(ItemVOD(7, "Série \"X\"", "Drama", "http://capa/7.jpg", "mkv", "20"), ItemVOD(8, "Y", "", ""))
        salvarCacheArquivo(arquivo, lista)
        assertEquals(lista, carregarListaLocal(arquivo))
    }
}
