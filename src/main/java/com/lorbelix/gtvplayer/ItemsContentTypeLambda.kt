/*
 * Maps a list index to the content type of the item at that index.
 */
package com.lorbelix.gtvplayer

private class ItemsContentTypeLambda(
    val contentType: (Any?) -> Any?,
    val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
