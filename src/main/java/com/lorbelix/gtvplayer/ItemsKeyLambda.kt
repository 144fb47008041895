/*
 * Maps a list index to the key computed for the item at that index.
 */
package com.lorbelix.gtvplayer

private class ItemsKeyLambda(
    val key: (Any?) -> Any,
    val items: List<*>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
