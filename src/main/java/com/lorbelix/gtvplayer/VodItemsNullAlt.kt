/*
 * Function object that ignores its argument and always returns null.
 */
package com.lorbelix.gtvplayer

object VodItemsNullAlt : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
