/*
 * Picks whether execute cancels a coroutine scope or leaves it running.
 */
package io.oblatec.sdk.state

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal enum class CancellationOption {
    Cancel {
        override fun execute(scope: CoroutineScope?, message: String?) {
            // A null scope is skipped, and a null message becomes the name "Cancel".
            scope?.cancel(message ?: name)
        }
    },
    DoNotCancel;

    open fun execute(scope: CoroutineScope? = null, message: String? = null) { }
}
