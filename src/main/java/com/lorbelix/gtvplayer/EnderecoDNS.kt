/*
 * Named address whose constructor, copies included, passes endereco to registrarHostOculto.
 */
package com.lorbelix.gtvplayer

data class EnderecoDNS(
    val id: Int,
    val nome: String,
    val endereco: String
) {
    init {
        registrarHostOculto(endereco)
    }
}
