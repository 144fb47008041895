/*
 * Live-channel screen. Channels and category names are downloaded from the session's first DNS,
 * sorted, and shown as a category sidebar beside the channel list. Favourite and recently watched
 * ids live in the "gtv_catalogo" preferences and appear as two extra sidebar entries. Choosing a
 * channel replaces the screen with TelaPlayer, using an m3u8 and a ts source and an EPG fetched on
 * demand; leaving the player clears the selection and the list returns.
 */
package com.lorbelix.gtvplayer

import android.content.Context
import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.io.IOException
import kotlinx.coroutines.*
import org.json.JSONArray

internal fun baixarCanais(dns: String, u: String, p: String): List<CanalXtream> {
    // Makes two requests, categories first and then every live stream. A channel with an unknown
    // category gets an empty category name, and a blank stream_type becomes "live".
    val categorias = lerCategorias(dns, u, p, "get_live_categories")
    val canais = JSONArray(lerUrl(urlApi(dns, u, p, "get_live_streams")))
    return (0 until canais.length()).map { i ->
        canais.getJSONObject(i).run {
            CanalXtream(getInt("stream_id"), optString("name"), categorias[optString("category_id")].orEmpty(),
                optString("stream_icon"), optString("stream_type").ifBlank { "live" })
        }
    }.sortedWith(CanalNomeComparator(CanalCategoriaComparator()))
}

/** Entrada da barra lateral de categorias (canais e catálogos). */
@Composable
internal fun EntradaLateral(texto: String, selecionada: Boolean, aoClicar: () -> Unit) {
    // Each entry tracks its own focus, and the focus colour takes priority over the selected
    // colour.
    val comFoco = remember { mutableStateOf(false) }
    Text(
        texto,
        Modifier.fillMaxWidth().onFocusChanged(FocoCategoriaListener(comFoco)).clickable(onClick = aoClicar)
            .background(if (comFoco.value) Color(0xFF65449A) else if (selecionada) Color(0xFF33264D) else Color.Transparent)
            .padding(12.dp)
    )
}

@Composable
internal fun TelaCanais(sessao: Sessao) {
    val contexto = LocalContext.current
    val prefsCatalogo = remember { contexto.getSharedPreferences("gtv_catalogo", Context.MODE_PRIVATE) }
    val canais = remember { mutableStateOf<List<CanalXtream>>(emptyList()) }
    val aviso = remember { mutableStateOf<String?>("Carregando canais...") }
    // Favourites become a set for membership checks, while recents keep their stored order.
    val favoritos = remember { mutableStateOf(lerIds(prefsCatalogo, "canais_favoritos").toSet()) }
    val recentes = remember { mutableStateOf(lerIds(prefsCatalogo, "canais_recentes")) }
    val selecionado = remember { mutableStateOf<CanalXtream?>(null) }
    val categoriaSelecionada = remember { mutableStateOf("") }
    val estadoLista = rememberLazyListState()
    // This screen uses only the first DNS, whereas movies get one source per DNS.
    val dns = sessao.dns.first().endereco
    val u = sessao.usuario
    val p = sessao.senha
    // The effect is declared before the early return below, so it stays composed while the player
    // is shown and the list is not reloaded afterwards.
    LaunchedEffect(Unit) {
        try {
            canais.value = withContext(Dispatchers.IO) { baixarCanais(dns, u, p) }
            aviso.value = null
            // a lista abre no último canal assistido
            val ultimo = canais.value.firstOrNull { it.id == prefsCatalogo.getInt("ultimo_canal_id", -1) }
            categoriaSelecionada.value = (ultimo ?: canais.value.firstOrNull())?.categoria.orEmpty()
            // The scroll index is the position within the filtered category, the same list the
            // LazyColumn shows; the third channel of its category scrolls to index 2.
            if (ultimo != null) estadoLista.scrollToItem(canais.value.filter { it.categoria == ultimo.categoria }.indexOf(ultimo))
        } catch (e: Exception) {
            // Network exceptions get the specific messages from descreverErroRede, and parsing
            // errors get the generic one.
            aviso.value = if (e is IOException) descreverErroRede(e) else "Não foi possível carregar os canais."
        }
    }
    val canal = selecionado.value
    if (canal != null) {
        // The two URLs for the same stream, m3u8 and then ts, become player sources 1 and 2.
        TelaPlayer(canal.nome, listOf("m3u8", "ts").map { "$dns/live/$u/$p/${canal.id}.$it" }, true,
            epg = { withContext(Dispatchers.IO) { buscarEpg(dns, u, p, canal.id) } }) { selecionado.value = null }
        // Returning here shows only the player while a channel is open.
        return
    }
    // Recents keep their saved order and skip ids no longer in the channel list, while favourites
    // follow the channel list order.
    val visiveis = when (categoriaSelecionada.value) {
        "Favoritos" -> canais.value.filter { it.id in favoritos.value }
        "Recentes" -> recentes.value.mapNotNull { id -> canais.value.firstOrNull { it.id == id } }
        else -> canais.value.filter { it.categoria == categoriaSelecionada.value }
    }
    Row(Modifier.fillMaxSize()) {
        LazyColumn(Modifier.width(220.dp)) {
            // The two fixed entries always come first, followed by the real categories in the
            // order they first appear in the sorted channels.
            items(listOf("Favoritos", "Recentes") + canais.value.map { it.categoria }.distinct()) {
                EntradaLateral(it, it == categoriaSelecionada.value, SelecionarCategoria(it, categoriaSelecionada))
            }
        }
        Column {
            aviso.value?.let { Text(it, Modifier.padding(16.dp)) }
            LazyColumn(state = estadoLista) {
                // Rows are keyed by channel id, so remembered focus state follows the channel when
                // the visible list changes.
                items(visiveis, key = { it.id }) { c ->
                    val comFoco = remember { mutableStateOf(false) }
                    Row(
                        Modifier.fillMaxWidth().onFocusChanged(FocoCanalListener(comFoco))
                            .clickable(onClick = AoAbrirCanal(c, prefsCatalogo, recentes, selecionado))
                            .background(if (comFoco.value) Color(0xFF65449A) else Color.Transparent).padding(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        ImagemCache(c.logoUrl, Modifier.size(64.dp, 40.dp))
                        Text(c.nome, Modifier.weight(1f).padding(horizontal = 12.dp))
                        Text(
                            if (c.id in favoritos.value) "★" else "☆",
                            Modifier.pointerInput(c, FavoritoPointerHandler(c, prefsCatalogo, favoritos)).padding(12.dp),
                            color = Color(0xFFFFC107)
                        )
                    }
                }
            }
        }
    }
}
