/*
 * Holds the categories, counts and search index built from the origem list.
 */
package com.lorbelix.gtvplayer

internal class ResumoCategoriasVOD(
    val origem: List<ItemVOD>,
    val categorias: List<String>,
    val contagens: Map<String, Int>,
    val indiceBusca: Array<String>
)
