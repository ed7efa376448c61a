package com.zm.module.walk.core

import java.util.Locale

object SportStepJsonUtils {
    /**
     * Formats a count of seconds as mm:ss, e.g. 1799 as 29:59.
     */
    fun getTimeByMinStep(seconds: Long): String =
        String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
}
