/*
 * Orders channels by categoria, ignoring letter case through lowercase().
 */
package com.lorbelix.gtvplayer

class CanalCategoriaComparator : Comparator<CanalXtream> {
        override fun compare(a: CanalXtream, b: CanalXtream): Int {
            return a.categoria.lowercase().compareTo(b.categoria.lowercase())
        }
    }
