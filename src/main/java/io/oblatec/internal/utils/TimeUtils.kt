/*
 * Gives the current wall-clock time in milliseconds, read anew each access.
 */
package io.oblatec.internal.utils

internal object TimeUtils {

    val deviceTime: Long
        get() = System.currentTimeMillis()
}
