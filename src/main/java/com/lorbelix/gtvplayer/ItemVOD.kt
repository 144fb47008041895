/*
 * Value record for one VOD entry; extension defaults to mp4.
 */
package com.lorbelix.gtvplayer

data class ItemVOD(

    val id: Int,

    val nome: String,

    val categoria: String,

    val imagem: String,

    val extensao: String = "mp4",

    val categoriaId: String = ""

)
