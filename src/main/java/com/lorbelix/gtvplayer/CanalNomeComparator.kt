/*
 * Applies the wrapped comparator first and breaks ties by channel nome, ignoring case.
 */
package com.lorbelix.gtvplayer

class CanalNomeComparator(private val comparador: Comparator<CanalXtream>) : Comparator<CanalXtream> {
        override fun compare(a: CanalXtream, b: CanalXtream): Int {
            val cc = comparador.compare(a, b)
            return if (cc != 0) cc else a.nome.lowercase().compareTo(b.nome.lowercase())
        }
    }
