/*
 * Shows a short toast on Kue.kue, which must already be set.
 */
package com.zm.common.utils

import android.widget.Toast
import com.zm.common.Kue

object ToastUtils {
    fun toast(msg: String) {
        Toast.makeText(Kue.kue, msg, Toast.LENGTH_SHORT).show()
    }
}
