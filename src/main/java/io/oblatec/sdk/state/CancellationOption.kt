package io.oblatec.sdk.state

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal enum class CancellationOption {
    Cancel {
        override fun execute(manager: CoroutineScope?, message: String?) {
            manager?.cancel(message ?: name)
        }
    },
    DoNotCancel;

    open fun execute(manager: CoroutineScope? = null, message: String? = null) { }
}
