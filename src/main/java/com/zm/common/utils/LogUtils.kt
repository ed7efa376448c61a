/*
 * Passes the tag and message unchanged to Android's debug log level.
 */
package com.zm.common.utils

import android.util.Log

object LogUtils {
    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
