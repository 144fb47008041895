/*
 * Movie and series screens. carregarCatalogoVOD fills a catalogue from the memory cache, then from
 * a file cache, then from a parallel per-category download that feeds partial lists to PrecargaVOD
 * and to the UI; it finally saves, stores and posts the sorted result. TelaCatalogoVOD waits out a
 * running preload before loading, then filters by category, search, favourites and recents and
 * records each opened item. TelaVOD routes between the catalogue, the series screen and the movie
 * player, and TelaSerie loads seasons and plays their episodes one after another.
 */
package com.lorbelix.gtvplayer

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.*
import kotlinx.coroutines.sync.*
import org.json.JSONObject

/** Escolhe a temporada do chip. */
class SelecionarTemporada(
    private val temporada: String,
    private val temporadaSelecionada: MutableState<String?>
) : () -> Unit {
    /**
     * The assigned season is what TelaSerie reads to choose the active season and its episodes.
     */
    override fun invoke() {
        temporadaSelecionada.value = temporada
    }
}

/** O texto do chip (uma lambda: o compilador do Compose só transforma lambdas em @Composable () -> Unit). */
fun rotuloTemporada(temporada: String): @Composable () -> Unit = { Text("Temporada $temporada") }

/**
 * Combines type, server number and user; series on server 2 for user "u1" gives "series_2_u1".
 */
internal fun chaveCatalogo(sessao: Sessao, series: Boolean) = "${if (series) "series" else "filmes"}_${sessao.servidor}_${sessao.usuario}"

/** Catálogo da memória; senão o cache em arquivo e o download, que grava o cache e envia ao site. */
internal suspend fun carregarCatalogoVOD(
    contexto: Context, sessao: Sessao, series: Boolean,
    itens: MutableState<List<ItemVOD>>, carregando: MutableState<Boolean>, erro: MutableState<String?>
) {
    val chave = chaveCatalogo(sessao, series)
    // A memory hit stops here with no network call. On a miss, any file cache is shown first while
    // the download still runs.
    CatalogoVODMemoria.obter(chave)?.let { itens.value = it; carregando.value = false; return }
    val arquivoCache = File(contexto.filesDir, "catalogo_$chave.json")
    // Records whether the file cache produced items, and is passed to carregarNovos with each
    // partial result.
    val cacheEncontrado = Ref.BooleanRef()
    val local = withContext(Dispatchers.IO) { carregarListaLocal(arquivoCache) }
    if (local.isNotEmpty()) {
        cacheEncontrado.element = true
        itens.value = local
        carregando.value = false
    }
    val base = sessao.dns.first().endereco
    // A failure here gives an empty map. No category is then downloaded, falhas (0) equals
    // categorias.size (0), and the error path below is taken even when cached items are on screen.
    val categorias = try {
        withContext(Dispatchers.IO) { lerCategorias(base, sessao.usuario, sessao.senha, if (series) "get_series_categories" else "get_vod_categories") }
    } catch (e: Exception) {
        emptyMap()
    }
    // Every category task receives these: a semaphore with four permits, and a mutex and list that
    // all of them share.
    val semaforo = Semaphore(4)
    val trava = Mutex()
    val falhas = Ref.IntRef()
    val acumulado = ArrayList<ItemVOD>()
    // coroutineScope waits for every category coroutine, so acumulado is complete once it returns.
    coroutineScope {
        for (catId in categorias.keys) launch {
            baixarCategoriaVodParcial(
                semaforo, base, sessao.usuario, sessao.senha, if (series) "get_series" else "get_vod_streams", catId, series,
                categorias, trava, { PrecargaVOD.atualizarParcial(chave, it); carregarNovos(cacheEncontrado, itens, carregando, it) },
                falhas, acumulado
            )
        }
    }
    carregando.value = false
    // The load fails only when the failure count equals the category count; partial failures still
    // save whatever arrived.
    if (falhas.element == categorias.size) {
        erro.value = "Não foi possível baixar o catálogo."
        return
    }
    val novos = acumulado.sortedWith(ItemVODNomeComparator())
    // The file cache, memory cache and screen are updated in that order, and then the list is sent
    // to the site.
    withContext(Dispatchers.IO) { salvarCacheArquivo(arquivoCache, novos) }
    CatalogoVODMemoria.guardar(chave, novos)
    itens.value = novos
    enviarCatalogoAoSiteComTratamento(sessao.dns, sessao.usuario, novos, series)
}

@Suppress("UNCHECKED_CAST")
@Composable
internal fun TelaCatalogoVOD(sessao: Sessao, series: Boolean, aoAbrir: (ItemVOD) -> Unit) {
    val contexto = LocalContext.current
    val prefsEpisodios = remember { contexto.getSharedPreferences("gtv_episodios", Context.MODE_PRIVATE) }
    val chave = chaveCatalogo(sessao, series)
    val chaveFavoritosVOD = "favoritos_$chave"
    val itens = remember { mutableStateOf<List<ItemVOD>>(emptyList()) }
    val carregando = remember { mutableStateOf(true) }
    val erro = remember { mutableStateOf<String?>(null) }
    // Favourite ids are strings in a set stored under a key per catalogue and user, so movies and
    // series keep separate favourites.
    val favoritosVOD = remember { mutableStateOf(prefsEpisodios.getStringSet(chaveFavoritosVOD, null).orEmpty()) }
    val recentes = remember { mutableStateOf(lerIds(prefsEpisodios, "recentes_$chave")) }
    val categoriaSelecionada = remember { mutableStateOf("Todas as categorias") }
    val busca = remember { mutableStateOf("") }
    val resultado = remember { mutableStateOf<List<ItemVOD>>(emptyList()) }
    // Keyed on chave, so switching catalogue restarts both the waiting and the loading.
    LaunchedEffect(chave) {
        // com a pré-carga em andamento mostra as listas parciais, sem um segundo download
        while (PrecargaVOD.emAndamento(chave)) {
            // Every 300 ms the latest partial list, if any, replaces the items and hides the
            // loading text.
            PrecargaVOD.parcial(chave)?.let { itens.value = it; carregando.value = false }
            delay(300)
        }
        // Runs once the preload is no longer in progress; its first step checks the memory cache.
        carregarCatalogoVOD(contexto, sessao, series, itens, carregando, erro)
    }
    LaunchedEffect(itens.value, categoriaSelecionada.value, busca.value, favoritosVOD.value, recentes.value) {
        // Recomputed whenever the items, the category, the search text, the favourites or the
        // recents change.
        resultado.value = resultadoCatalogoVOD(itens.value, recentes.value, series, categoriaSelecionada, busca, favoritosVOD)
    }
    // Computed during composition; resumoCategoriasVOD reuses a stored summary when one is
    // returned rather than rebuilding it.
    val resumo = resumoCategoriasVOD(series, itens.value)
    Row(Modifier.fillMaxSize()) {
        LazyColumn(Modifier.width(260.dp)) {
            // Three fixed entries come first. Entries found in contagens show their count, such as
            // "Drama (12)".
            items(listOf("Últimos assistidos", "Todas as categorias", "Favoritos") + resumo.categorias) { c ->
                EntradaLateral(resumo.contagens[c]?.let { "$c ($it)" } ?: c, c == categoriaSelecionada.value, SelecionarCategoria(c, categoriaSelecionada))
            }
        }
        Column {
            OutlinedTextField(busca.value, { busca.value = it }, label = { Text("Buscar") }, singleLine = true)
            if (carregando.value) Text("Carregando catálogo...")
            erro.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            val lista = resultado.value
            LazyColumn {
                items(lista.size, VodItemsKey({ (it as ItemVOD).id }, lista) as (Int) -> Any, VodItemsContentType(VodItemsNullAlt, lista)) { i ->
                    val item = lista[i]
                    val comFoco = remember { mutableStateOf(false) }
                    Row(
                        Modifier.fillMaxWidth().onFocusChanged(FocoItemListener(comFoco)).destaqueFoco(RoundedCornerShape(8.dp))
                            .clickable {
                                // últimos assistidos: o mais novo primeiro, sem repetir
                                recentes.value = (listOf(item.id) + recentes.value.filter { it != item.id }).take(30)
                                // The list, deduplicated and capped at 30, is saved
                                // comma-separated in the format lerIds reads back.
                                prefsEpisodios.edit().putString("recentes_$chave", recentes.value.joinToString(",")).apply()
                                aoAbrir(item)
                            }
                            .background(if (comFoco.value) Color(0xFF33264D) else Color.Transparent).padding(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        ImagemCache(item.imagem, Modifier.size(48.dp, 72.dp))
                        Text(item.nome, Modifier.weight(1f).padding(horizontal = 12.dp))
                        Text(
                            if (item.id.toString() in favoritosVOD.value) "★" else "☆",
                            Modifier.pointerInput(item) { detectarToqueItem(item, prefsEpisodios, chaveFavoritosVOD, favoritosVOD) }.padding(12.dp),
                            color = Color(0xFFFFC107)
                        )
                    }
                }
            }
        }
    }
}

/** Filme: o player com uma fonte por DNS, a que aceitou o login primeiro. Série: temporadas e episódios. */
@Composable
internal fun TelaVOD(sessao: Sessao, series: Boolean) {
    // A null value shows the catalogue. Movies get one source per DNS in session order, so the DNS
    // that accepted the login is source 1.
    val aberto = remember { mutableStateOf<ItemVOD?>(null) }
    val item = aberto.value
    when {
        item == null -> TelaCatalogoVOD(sessao, series) { aberto.value = it }
        series -> TelaSerie(sessao, item) { aberto.value = null }
        else -> TelaPlayer(item.nome, sessao.dns.map { "${it.endereco}/movie/${sessao.usuario}/${sessao.senha}/${item.id}.${item.extensao}" }, false) {
            aberto.value = null
        }
    }
}

@Suppress("UNCHECKED_CAST")
@Composable
internal fun TelaSerie(sessao: Sessao, serie: ItemVOD, aoVoltar: () -> Unit) {
    val temporadas = remember { mutableStateOf<Map<String, List<JSONObject>>>(emptyMap()) }
    val erro = remember { mutableStateOf<String?>(null) }
    val temporadaSelecionada = remember { mutableStateOf<String?>(null) }
    val episodio = remember { mutableStateOf<JSONObject?>(null) }
    LaunchedEffect(serie) {
        try {
            val json = withContext(Dispatchers.IO) { buscarJsonSerie(sessao.dns.first().endereco, sessao.usuario, sessao.senha, serie) }
            val episodios = JSONObject(json).getJSONObject("episodes")
            // Season keys sort numerically, so "2", "10" and "1" become "1", "2", "10" rather than
            // string order; non-numeric keys sort as null and come first.
            temporadas.value = episodios.keys().asSequence().sortedBy { it.toIntOrNull() }.associateWith { t ->
                episodios.getJSONArray(t).let { a -> List(a.length()) { a.getJSONObject(it) } }
            }
        } catch (e: Exception) {
            erro.value = "Não foi possível carregar a série."
        }
    }
    BackHandler(onBack = aoVoltar)
    val nomes = temporadas.value.keys.toList()
    // Until a chip is clicked the first season is active. With no seasons temporadaAtiva matches
    // no key, so no episodes show.
    val temporadaAtiva = temporadaSelecionada.value ?: nomes.firstOrNull().orEmpty()
    val episodios = temporadas.value[temporadaAtiva].orEmpty()
    val atual = episodio.value
    // When an episode ends, the next one in the active season plays. After the last one getOrNull
    // gives null and the episode list returns.
    if (atual != null) {
        // The file name is the episode id plus its container extension, or mp4 when none is given.
        val arquivo = "${atual.optString("id")}.${atual.optString("container_extension", "mp4")}"
        // ao terminar um episódio, toca o próximo da temporada
        TelaPlayer(atual.optString("title"), sessao.dns.map { "${it.endereco}/series/${sessao.usuario}/${sessao.senha}/$arquivo" }, false,
            aoTerminarAtual = { episodio.value = episodios.getOrNull(episodios.indexOf(atual) + 1) }) { episodio.value = null }
        return
    }
    Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(serie.nome, style = MaterialTheme.typography.headlineSmall)
        erro.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One ChipTemporada object serves every chip in the row.
            val conteudo = ChipTemporada(nomes, temporadaAtiva, temporadaSelecionada)
            items(nomes.size, VodItemsKeyAlt({ it!! }, nomes) as (Int) -> Any, VodItemsContentTypeAlt(VodItemsNullAlt, nomes)) { conteudo(this, it) }
        }
        LazyColumn {
            // Clicking stores the episode's JSON object, and the branch above then plays it.
            items(episodios) { e ->
                Text("${e.optInt("episode_num")}. ${e.optString("title")}", Modifier.fillMaxWidth().clickable { episodio.value = e }.padding(12.dp))
            }
        }
    }
}
