/*
 * Same position-to-item content-type lookup, restricted to a list of strings.
 */
package com.lorbelix.gtvplayer

class VodItemsContentTypeAlt(
    private val contentType: (Any?) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
