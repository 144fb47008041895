/*
 * Orders EPG programmes by ascending inicio using its natural ordering.
 */
package com.lorbelix.gtvplayer

class ProgramaEpgInicioComparator : Comparator<ProgramaEpg> {
        override fun compare(a: ProgramaEpg, b: ProgramaEpg): Int = a.inicio.compareTo(b.inicio)
    }
