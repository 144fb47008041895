/*
 * A key function that ignores its argument and always returns null.
 */
package com.lorbelix.gtvplayer

private object ItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
