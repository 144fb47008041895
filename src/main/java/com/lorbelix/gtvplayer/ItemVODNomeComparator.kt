/*
 * Orders ItemVOD values by lowercased nome, so "abc" and "ABC" compare equal.
 */
package com.lorbelix.gtvplayer

class ItemVODNomeComparator : Comparator<ItemVOD> {
    override fun compare(o1: ItemVOD, o2: ItemVOD): Int {
        return compareValues(o1.nome.lowercase(), o2.nome.lowercase())
    }
}
