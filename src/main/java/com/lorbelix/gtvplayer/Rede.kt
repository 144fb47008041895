/*
 * HTTP layer of the app. It has a blocking GET/POST helper, player_api.php URL building, login
 * checks across a list of DNS addresses, and JSON parsers for the panel's server groups,
 * categories and VOD lists. Registered addresses are masked by ocultarEnderecos in text meant for
 * the user, and descreverErroRede maps socket exceptions to messages. The suspend functions move
 * their blocking work to Dispatchers.IO themselves, while the plain ones leave that to their
 * callers. Catalogues can also be read from a cache file or posted to the panel at enderecoSite.
 */
package com.lorbelix.gtvplayer

import android.content.Context
import java.io.*
import java.net.*
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.*
import org.json.*

/** Endereço do site (painel); GtvApp o lê da configuração ao iniciar. */
var enderecoSite = ""

// Endereços e hosts que nunca aparecem nas mensagens mostradas ao usuário.
private val enderecosOcultos = CopyOnWriteArraySet<String>()

/**
 * Stores both the full address without its trailing slash and the bare host, so either form gets
 * masked. A blank address is ignored, and an unparsable one adds only the trimmed string.
 */
fun registrarHostOculto(endereco: String) {
    if (endereco.isBlank()) return
    enderecosOcultos.add(endereco.trimEnd('/'))
    runCatching { URI(endereco).host }.getOrNull()?.let { enderecosOcultos.add(it) }
}

fun ocultarEnderecos(texto: String): String =
    enderecosOcultos.sortedByDescending { it.length }.fold(texto) { t, e -> t.replace(e, "***", ignoreCase = true) }

/**
 * Only the three listed subclasses get specific text. Any other IOException, including the HTTP
 * status error from lerUrl, gets the generic message.
 */
fun descreverErroRede(e: IOException): String = when (e) {
    is SocketTimeoutException -> "O servidor demorou demais para responder. Tente novamente."
    is UnknownHostException -> "Servidor não encontrado. Verifique sua conexão com a internet."
    is ConnectException -> "O servidor recusou a conexão. Tente novamente mais tarde."
    else -> "Falha de rede ao falar com o servidor."
}

/** GET (ou POST com corpo JSON) que devolve o texto da resposta; fora de 2xx lança IOException. */
internal fun lerUrl(url: String, corpo: String? = null): String {
    // Connecting times out after 10 s, and each read times out after 25 s.
    val conexao = (URL(url).openConnection() as HttpURLConnection).apply {
        connectTimeout = 10_000
        readTimeout = 25_000
    }
    try {
        // With a body, doOutput turns the request into a POST, and the JSON is written as UTF-8
        // bytes.
        if (corpo != null) {
            conexao.doOutput = true
            conexao.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            conexao.outputStream.use { it.write(corpo.toByteArray()) }
        }
        // Reading responseCode sends the request. Any status outside 200..299 becomes an
        // IOException carrying the code, such as "HTTP 404".
        if (conexao.responseCode !in 200..299) throw IOException("HTTP ${conexao.responseCode}")
        return conexao.inputStream.bufferedReader().use { it.readText() }
    } finally {
        // disconnect runs after both success and failure.
        conexao.disconnect()
    }
}

/**
 * Without an action the URL is the plain account endpoint, from which validarLoginXtream reads
 * user_info.
 */
internal fun urlApi(dns: String, u: String, p: String, action: String? = null) =
    "$dns/player_api.php?username=$u&password=$p" + (action?.let { "&action=$it" } ?: "")

suspend fun validarLoginXtream(dns: List<EnderecoDNS>, usuario: String, senha: String): EnderecoDNS =
    withContext(Dispatchers.IO) {
        // Tries each DNS in list order and returns the first one that authenticates.
        var erroRede: IOException? = null
        for (d in dns) {
            try {
                val info = JSONObject(lerUrl(urlApi(d.endereco, usuario, senha))).optJSONObject("user_info")
                // auth must equal 1. A missing user_info object or auth field yields null or 0,
                // which leads to the invalid-login exception.
                if (info?.optInt("auth") == 1) return@withContext d
                // This plain Exception is not an IOException, so it escapes the catch and ends the
                // loop at once; wrong credentials are reported without trying the remaining DNS.
                throw Exception("Usuário ou senha inválidos.")
            } catch (e: IOException) {
                // A network error moves on to the next DNS, and only the last such error is
                // rethrown when none succeeds.
                erroRede = e
            }
        }
        // With an empty list no error was recorded, so the generic message is thrown instead.
        throw erroRede ?: Exception("Não foi possível conectar a este servidor.")
    }

/**
 * Writes the same "gtv" file and keys that GtvApp reads as the initial form values.
 */
fun salvarCredenciais(contexto: Context, usuario: String, senha: String, servidor: Int) {
    contexto.getSharedPreferences("gtv", Context.MODE_PRIVATE).edit()
        .putString("usuario", usuario).putString("senha", senha).putInt("servidor", servidor).apply()
}

/** Grupos de servidores do painel: [{numero, dns: [{id, nome, endereco}], esportes: [...]}]. */
internal fun lerGruposDoSite(site: String): List<GrupoServidor> {
    // Expects a JSON array at $site/grupos. numero, dns, id and endereco are required and throw
    // when absent, while nome and esportes are optional.
    val grupos = JSONArray(lerUrl("$site/grupos"))
    return (0 until grupos.length()).map { i ->
        val g = grupos.getJSONObject(i)
        val dns = g.getJSONArray("dns")
        val esportes = g.optJSONArray("esportes") ?: JSONArray()
        GrupoServidor(
            numero = g.getInt("numero"),
            dns = (0 until dns.length()).map { dns.getJSONObject(it).run { EnderecoDNS(getInt("id"), optString("nome"), getString("endereco").trimEnd('/')) } },
            esportes = (0 until esportes.length()).map { esportes.getString(it) }
        )
    }
}

/** Categorias (id -> nome) de get_live_categories, get_vod_categories ou get_series_categories. */
internal fun lerCategorias(dns: String, u: String, p: String, action: String): Map<String, String> {
    // When category ids repeat, the last name seen wins.
    val lista = JSONArray(lerUrl(urlApi(dns, u, p, action)))
    return (0 until lista.length()).associate { lista.getJSONObject(it).run { optString("category_id") to optString("category_name") } }
}

suspend fun baixarCategoriaVOD(
    base: String, u: String, p: String, action: String, catId: String, series: Boolean, categorias: Map<String, String>
): List<ItemVOD>? = withContext(Dispatchers.IO) {
    try {
        // Any exception yields null instead of propagating, so the caller can count the category
        // as a failure and carry on with the others.
        val lista = JSONArray(lerUrl(urlApi(base, u, p, action) + "&category_id=$catId"))
        (0 until lista.length()).map { i ->
            val o = lista.getJSONObject(i)
            // An item's own category_id takes priority and the requested id is the fallback; an id
            // missing from categorias gives an empty category name.
            val cat = o.optString("category_id", catId)
            ItemVOD(
                id = o.getInt(if (series) "series_id" else "stream_id"),
                nome = o.optString("name"),
                categoria = categorias[cat] ?: "",
                imagem = o.optString(if (series) "cover" else "stream_icon"),
                extensao = o.optString("container_extension").ifBlank { "mp4" },
                categoriaId = cat
            )
        }
    } catch (e: Exception) {
        null
    }
}

fun lerCatalogoDoArquivo(file: File): List<ItemVOD> {
    // Every field is required, so a record missing any of them makes the whole read throw.
    val lista = JSONArray(file.readText())
    return (0 until lista.length()).map { i ->
        lista.getJSONObject(i).run {
            ItemVOD(getInt("id"), getString("nome"), getString("categoria"), getString("imagem"), getString("extensao"), getString("categoriaId"))
        }
    }
}

/**
 * Posts the whole catalogue in one JSON body to $enderecoSite/catalogo. The response text is
 * discarded and errors propagate to the caller.
 */
suspend fun enviarCatalogoAoSite(dnsList: List<EnderecoDNS>, usuario: String, itens: List<ItemVOD>, isSeries: Boolean) {
    withContext(Dispatchers.IO) {
        // cada item com os campos do arquivo de cache
        val lista = itens.map {
            JSONObject().put("id", it.id).put("nome", it.nome).put("categoria", it.categoria)
                .put("categoriaId", it.categoriaId).put("imagem", it.imagem).put("extensao", it.extensao)
        }
        val corpo = JSONObject().put("usuario", usuario).put("series", isSeries)
            .put("dns", JSONArray(dnsList.map { it.endereco })).put("itens", JSONArray(lista))
        lerUrl("$enderecoSite/catalogo", corpo.toString())
    }
}
