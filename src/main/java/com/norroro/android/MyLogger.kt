package com.norroro.android

import android.util.Log

/**
 * The app's one log: forwards to android.util.Log under the caller's tag.
 */
object MyLogger {
    @JvmStatic
    fun d(tag: String, message: String) = Log.d(tag, message)

    @JvmStatic
    fun i(tag: String, message: String) = Log.i(tag, message)

    @JvmStatic
    fun e(tag: String, message: String) = Log.e(tag, message)
}
