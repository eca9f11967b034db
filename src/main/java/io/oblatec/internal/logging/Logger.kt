/*
 * Writes warnings to the Android log under one fixed tag.
 */
package io.oblatec.internal.logging

import android.util.Log

internal object Logger {

    private const val TAG = "OblatecSDK"

    fun w(message: String) {
        Log.w(TAG, message)
    }
}
