/*
 * Collects the query parameters and headers for an ad SDK request on a generator object that
 * callers fill step by step. Each append method reads device, privacy, location or placement data,
 * often from shared OblatecSDK parameters, and routes it through the addParam overloads into
 * queryParams or queryListParams. Headers are kept in a separate map. initUrlString empties only
 * the two query maps, so callers reset with it before appending. Custom attributes and engine name
 * and version live in the companion, so every instance shares them.
 */
package io.oblatec.sdk.network

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Build
import android.text.TextUtils
import io.oblatec.internal.attributes.CustomAttributeStore
import io.oblatec.internal.logging.Logger
import io.oblatec.internal.privacy.PersonalInfo
import io.oblatec.internal.utils.LocationUtils
import io.oblatec.internal.utils.TimeUtils
import io.oblatec.sdk.AdUnit
import io.oblatec.sdk.OblatecSDK
import io.oblatec.sdk.consent.ConsentType
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.UUID

open class BaseUrlGenerator {

    /**
     * Only initialization headers are written here, and initUrlString never clears them, so they
     * carry over from one request build to the next on the same instance.
     */
    internal val headers: MutableMap<String, String> = HashMap()
    /**
     * LinkedHashMap keeps first-insertion order, and overwriting an existing key keeps that key's
     * original position.
     */
    internal val queryParams: MutableMap<String, String> = LinkedHashMap()
    internal val queryListParams: MutableMap<String, List<String>> = LinkedHashMap()

    private var initialized: Boolean = false

    /**
     * Writes the same keys as addGdprConsent, so appendPrivacyInfo calls only one of them, based
     * on the regulation type.
     */
    fun addCcpaConsent(personalInfo: PersonalInfo) {
        personalInfo.privacyStr?.let {
            addParam("consent_str", it)
            addParam(CONSENT_STR_SOURCE, personalInfo.privacyStringSource.value)
        }
        personalInfo.ccpaConsent?.let {
            addParam("consent", it)
        }
    }

    fun addGdprConsent(personalInfo: PersonalInfo) {
        personalInfo.gdprConsentString?.let {
            addParam("consent_str", it)
            addParam(CONSENT_STR_SOURCE, personalInfo.gdprConsentStringSource.value)
        }
        personalInfo.gdprConsent?.let {
            addParam("consent", it)
        }
    }

    fun addPlayerId(personalInfo: PersonalInfo) {
        addParam("player_id", personalInfo.publisherUserID)
    }

    fun initUrlString() {
        queryParams.clear()
        queryListParams.clear()
        initialized = true
    }

    internal fun addParam(key: String, value: String?) {
        // Null and empty strings are dropped, so a missing value never appears as an empty
        // parameter. A non-empty value replaces any earlier value stored under the same key.
        if (TextUtils.isEmpty(value)) return
        queryParams[key] = value!!
    }

    internal fun addListParam(key: String, value: List<String>?) {
        // A null or empty list leaves the key absent rather than sending an empty list.
        if (value == null || value.isEmpty()) return
        queryListParams[key] = value
    }

    fun addParam(key: String, value: Boolean?) {
        if (value == null) return
        // Booleans are encoded as digits, so true becomes "1" and false becomes "0", and null adds
        // nothing.
        queryParams[key] = if (value) "1" else "0"
    }

    fun addInitializationHeaders(placementType: AdUnit.PlacementType) {
        val personalInfo = OblatecSDK.poParameters.personalInfo
        headers["X-OBLATEC-APP-KEY"] = personalInfo.appKey
        headers["X-OBLATEC-BUNDLE-ID"] = personalInfo.applicationID
        headers["X-OBLATEC-PLATFORM"] = "android"
        headers["X-OBLATEC-PLACEMENT-TYPE"] = placementType.headerValue
    }

    /**
     * Returns the live backing map rather than a snapshot, so later addInitializationHeaders calls
     * show up in it.
     */
    fun getHeaders(): Map<String, String> = headers

    fun appendPlacementId(placementId: String?) {
        addParam("pid", placementId)
    }

    fun appendSessionId(sessionId: String?) {
        if (sessionId.isNullOrEmpty()) return
        addParam("session_id", sessionId)
    }

    fun appendAppVersion(appVersion: String) {
        addParam("app_version", appVersion)
    }

    /**
     * Zero means "not a retry", so a zero value is left out. For example, delay 5 with
     * numberOfTimes 0 adds retry_delay=5 and no retry_number.
     */
    fun appendRequestInfo(requestType: String?, delay: Int, numberOfTimes: Int) {
        addParam("ad_request_type", requestType)
        if (delay != 0) {
            addParam("retry_delay", delay.toString())
        }
        if (numberOfTimes != 0) {
            addParam("retry_number", numberOfTimes.toString())
        }
    }

    @SuppressLint("DefaultLocale")
    fun appendDeviceInfo() {
        // When client metadata is not yet available, no device parameters are added at all.
        OblatecSDK.poParameters.clientMetadata?.let { clientMetadata ->
            addParam("device_manufacturer", clientMetadata.deviceManufacturer)
            addParam("device_model", clientMetadata.deviceModel)
            addParam("device_os_version", clientMetadata.deviceOsVersion)
            addParam("operator_name", clientMetadata.simOperatorName)
            addParam("network_type", clientMetadata.activeNetworkType.name)
            addParam("device_language", clientMetadata.currentLanguage)
            addParam("device_orientation", clientMetadata.orientationString)
            addParam("device_battery_level", clientMetadata.deviceBatteryLevel.toString())
            addParam("device_battery_state", clientMetadata.deviceBatteryState)
            addParam("device_volume", clientMetadata.deviceVolumeLevelStr)
            addParam("current_volume", clientMetadata.currentVolume.toString())
            addParam("max_volume", clientMetadata.maxVolume.toString())
            addParam(DEVICE_TIME_STAMP, TimeUtils.deviceTime.toString())
            // The lists are sorted so that the same set of values always produces the same
            // parameter order.
            addListParam(DEVICE_INPUT_LANGUAGE, clientMetadata.deviceInputLanguages.sorted())

            // The audio input and output lists are only added on API level 23 (M) and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                addListParam(DEVICE_AUDIO_INPUT, clientMetadata.deviceInputInfo.sorted())
                addListParam(DEVICE_AUDIO_OUTPUT, clientMetadata.deviceOutputInfo.sorted())
            }
        }
    }

    fun appendSDKInfo() {
        addParam("engine_name", engineName)
        addParam("sdk_version", getEngineVersion())
    }

    fun appendPrivacyInfo() {
        val personalInfo = OblatecSDK.poParameters.personalInfo
        addParam("user_id", personalInfo.advertiserIdentifier)
        addParam("oblatec_id", personalInfo.oblatecSDKIdentifier)
        addParam("coppa", personalInfo.isChildDirected)
        addParam("regulation_type", personalInfo.regulationType.value)
        // Only CCPA or GDPR adds consent parameters, and any other regulation type sends just
        // regulation_type.
        when (personalInfo.regulationType) {
            ConsentType.Ccpa -> {
                addCcpaConsent(personalInfo)
            }
            ConsentType.Gdpr -> {
                addGdprConsent(personalInfo)
            }
            else -> {
                //default case not required
            }
        }
        addPlayerId(personalInfo)
        addParam("limited_ad_tracking", personalInfo.isLimitAdTrackingEnabled)
    }

    fun appendLocationInfo(context: Context) {

        // Latitude and longitude are added only when a provider is enabled and a last-known
        // network location exists, and otherwise nothing is added.
        if (LocationUtils.isAnyLocationProviderEnabled(context)) {
            val location: Location? = LocationUtils.getLastKnownNetworkLocation(context)
            location?.let {
                addParam("lat", location.latitude.toString())
                addParam("long", location.longitude.toString())
            }
        }
    }

    fun appendFreshRequestID() {
        // Each call creates a new random UUID and replaces any request_id already set on this
        // builder.
        addParam("request_id", UUID.randomUUID().toString())
    }

    fun appendPlacementType(placementType: AdUnit.PlacementType?) {
        // The when covers null and each of the four placement types, so every input maps to
        // exactly one ad_type string.
        val placementTypeString = when (placementType) {
            null -> "no_type"
            AdUnit.PlacementType.AudioBannerAd -> "audio_banner_ad"
            AdUnit.PlacementType.AudioIconAd -> "audio_logo_ad"
            AdUnit.PlacementType.RewardedAudioBannerAd -> "audio_rewarded_banner_ad"
            AdUnit.PlacementType.RewardedAudioIconAd -> "audio_rewarded_logo_ad"
        }
        addParam("ad_type", placementTypeString)
    }

    fun appendCustomAttributes() {

        // Keys get an "x-" prefix. If the attribute list holds the same key twice, the later
        // entry's value wins because queryParams is a map.
        for ((k, v) in customAttributes.getAllAttributes()) {
            val queryKey = "x-$k"

            // A collision with a key already set only logs a warning, and addParam still runs
            // afterwards.
            if (queryParams.keys.contains(queryKey)) {
                Logger.w("This key is already in use, rewriting default key set is not allowed")
            }
            addParam(queryKey, v)
        }
    }

    fun appendCustomTag(tag: String?) {
        if (tag.isNullOrEmpty()) return
        addParam("custom_tag", tag)
    }

    fun appendGcp(generalConsentPayload: String?) {
        if (generalConsentPayload.isNullOrEmpty()) return
        addParam(GENERAL_CONSENT_PAYLOAD, generalConsentPayload)
    }

    companion object {
        const val DEVICE_INPUT_LANGUAGE = "device_input_language"
        const val DEVICE_AUDIO_INPUT = "device_audio_input"
        const val DEVICE_AUDIO_OUTPUT = "device_audio_output"
        const val DEVICE_TIME_STAMP = "device_timestamp"
        const val CONSENT_STR_SOURCE = "consent_str_source"

        /**
         * Shared by all instances and changed only through setEngineInfo, which appendSDKInfo
         * reads from.
         */
        var engineName: String = "native"
            private set
        private var engineVersion = "0.0.0"

        /**
         * One shared store, so attributes added here go into every generator's
         * appendCustomAttributes output.
         */
        private val customAttributes = CustomAttributeStore

        const val GENERAL_CONSENT_PAYLOAD = "gcp"

        fun addCustomAttribute(key: String, value: String) {
            customAttributes.add(key, value)
        }

        fun getCustomAttributes(): List<Map.Entry<String, String>> = customAttributes.getAllAttributes()

        fun getCustomAttributes(key: String): List<Map.Entry<String, String>> = customAttributes.getAllByKey(key)

        fun clearCustomAttributes() {
            customAttributes.clear()
        }

        fun removeCustomAttribute(key: String?) {
            // A null key throws a NullPointerException here instead of being ignored.
            customAttributes.removeByKey(key!!)
        }

        // The native engine reports the SDK's own build version
        fun getEngineVersion(): String = if (engineName == "native") {
            "v3.3.2+443-d37179ac-release"
        } else engineVersion

        /**
         * Both values are always stored. While engineName is "native", the stored version is
         * ignored by getEngineVersion.
         */
        fun setEngineInfo(engineName: String, engineVersion: String) {
            this.engineName = engineName
            this.engineVersion = engineVersion
        }
    }
}
