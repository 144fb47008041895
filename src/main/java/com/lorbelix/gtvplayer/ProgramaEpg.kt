package com.lorbelix.gtvplayer

/**
 * No check that fim follows inicio.
 */
internal class ProgramaEpg(
    val titulo: String,
    val descricao: String,
    val inicio: Long,
    val fim: Long
)
