/*
 * Plain value record for one channel, with defaults for logoUrl and streamType.
 */
package com.lorbelix.gtvplayer

data class CanalXtream(

    val id: Int,

    val nome: String,

    val categoria: String,

    val logoUrl: String = "",

    val streamType: String = "live"

)
