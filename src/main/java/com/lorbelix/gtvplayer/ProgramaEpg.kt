/*
 * Holds one program guide entry: title, description, and start and end values.
 */
package com.lorbelix.gtvplayer

class ProgramaEpg(
    val titulo: String,
    val descricao: String,
    val inicio: Long,
    val fim: Long
)
