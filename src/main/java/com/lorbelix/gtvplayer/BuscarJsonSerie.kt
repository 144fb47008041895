/*
 * Fetches the get_series_info JSON for one item from the server at dns, with 12 s connect and 25 s
 * read timeouts.
 */
package com.lorbelix.gtvplayer

import java.net.HttpURLConnection
import java.net.URL

internal fun buscarJsonSerie(
    dns: String,
    u: String,
    p: String,
    item: ItemVOD
): String {
    val conexao = (URL("$dns/player_api.php?username=$u&password=$p&action=get_series_info&series_id=${item.id}").openConnection() as HttpURLConnection).apply {
        connectTimeout = 12_000
        readTimeout = 25_000
    }
    return try {
        // Any status outside 2xx throws, and the finally block still disconnects on that path.
        if (conexao.responseCode !in 200..299) throw Exception("Erro do servidor")
        conexao.inputStream.bufferedReader().use { it.readText() }
    } finally {
        conexao.disconnect()
    }
}
