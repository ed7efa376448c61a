/*
 * Treats a null character sequence and an empty one alike as empty.
 */
package com.zm.common.utils

object StringUtils {
    fun isEmpty(str: CharSequence?): Boolean = str.isNullOrEmpty()
}
