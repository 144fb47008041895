/*
 * Compares VOD items by nome using the supplied string comparator.
 */
package com.lorbelix.gtvplayer

class ItemVodNomeComparatorPrimeiro(private val comparator: Comparator<String>) : Comparator<ItemVOD> {
    override fun compare(a: ItemVOD, b: ItemVOD): Int = comparator.compare(a.nome, b.nome)
}
