package com.lorbelix.gtvplayer

/**
 * esportes defaults to empty, so groups without sports content may omit it.
 */
data class GrupoServidor(
    val numero: Int,
    val dns: List<EnderecoDNS>,
    /** Conteúdo esportivo deste servidor. */
    val esportes: List<String> = emptyList()
)
