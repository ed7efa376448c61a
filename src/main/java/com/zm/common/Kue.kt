package com.zm.common

import android.content.Context

/**
 * Holds the application context. The start sets it before any screen reads it.
 */
object Kue {
    lateinit var kue: Context
}
