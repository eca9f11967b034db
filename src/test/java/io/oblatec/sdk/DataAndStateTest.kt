/*
 * Checks that CancellationOption.Cancel ends a scope with the given message, or with Cancel when
 * none is given, while DoNotCancel leaves its scope running. Also checks that Gson writes
 * Application under its serialized field names.
 */
package io.oblatec.sdk

import com.google.gson.Gson
import io.oblatec.sdk.advertisement.data.Application
import io.oblatec.sdk.state.CancellationOption
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Test

class DataAndStateTest {

    @Test
    fun cancelCancelsTheScopeWithItsMessage() {
        val messages = mutableListOf<String?>()
        // Only a job that completes records its cause's message, so the list shows which scopes
        // ended and in what order.
        val scopes = List(3) { CoroutineScope(Job().apply { invokeOnCompletion { messages += it?.message } }) }

        CancellationOption.Cancel.execute(scopes[0], "closed")
        CancellationOption.Cancel.execute(scopes[1])
        CancellationOption.DoNotCancel.execute(scopes[2], "closed")

        assertEquals(listOf("closed", "Cancel"), messages)
    }

    @Test
    fun gsonWritesTheApplicationsSerializedNames() {
        assertEquals(
            """{"sdk_version":"3.3.2","engine_name":"native","app_version":"1.2","om_sdk_version":"1.5","mediation_platform":"max"}""",
            Gson().toJson(Application("3.3.2", "native", "1.2", "1.5", mediationName = "max")),
        )
    }
}
