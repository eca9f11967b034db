/*
 * Process-wide entry point holding one Parameters instance. initialize must run before
 * clientMetadata is read, since it stays null until then. It sets the app key and package name,
 * loads or makes the stored identifier and builds ClientMetadata; a second call replaces these
 * values but keeps the same identifier.
 */
package io.oblatec.sdk

import android.content.Context
import io.oblatec.internal.privacy.PersonalInfo
import io.oblatec.sdk.internal.util.ClientMetadata
import java.util.UUID

object OblatecSDK {

    private const val PREFERENCES_NAME = "io.oblatec.sdk"
    private const val KEY_OBLATEC_ID = "oblatec_id"

    val poParameters = Parameters()

    fun initialize(context: Context, appKey: String) {
        val personalInfo = poParameters.personalInfo
        personalInfo.appKey = appKey
        personalInfo.applicationID = context.packageName
        personalInfo.oblatecSDKIdentifier = oblatecSDKIdentifier(context)
        poParameters.clientMetadata = ClientMetadata(context)
    }

    /** Made at the first start and kept, so every start reports the same one. */
    private fun oblatecSDKIdentifier(context: Context): String {
        val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        // A random UUID is made only when none is stored. apply writes it in the background, and
        // the new value is returned without waiting for the write.
        return preferences.getString(KEY_OBLATEC_ID, null) ?: UUID.randomUUID().toString().also {
            preferences.edit().putString(KEY_OBLATEC_ID, it).apply()
        }
    }

    /**
     * The internal constructor stops code outside the module from making another parameter set.
     */
    class Parameters internal constructor() {
        val personalInfo = PersonalInfo()
        internal var clientMetadata: ClientMetadata? = null
    }
}
