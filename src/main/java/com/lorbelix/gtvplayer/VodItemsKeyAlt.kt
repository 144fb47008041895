/*
 * Key lookup by list position, restricted to a list of strings.
 */
package com.lorbelix.gtvplayer

class VodItemsKeyAlt(
    private val key: (Any?) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
