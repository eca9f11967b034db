/*
 * Runs under Robolectric to check how BaseUrlGenerator turns SDK state into headers and query
 * parameters. Each test initializes OblatecSDK and calls initUrlString, then shapes shadowed
 * system services such as network, battery, audio, input methods, location and permissions. It
 * then calls append methods and reads queryParams, queryListParams or getHeaders. OblatecSDK and
 * the custom attribute store are process-wide objects, so values a test sets there, such as
 * regulation type or engine info, may reach later tests.
 */
package io.oblatec.sdk.network

import android.Manifest
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.location.Location
import android.location.LocationManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.BatteryManager
import android.telephony.TelephonyManager.*
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.view.inputmethod.InputMethodSubtype.InputMethodSubtypeBuilder
import io.oblatec.sdk.AdUnit
import io.oblatec.sdk.OblatecSDK
import io.oblatec.sdk.consent.ConsentType
import io.oblatec.sdk.internal.util.OblatecSDKNetworkType
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class BaseUrlGeneratorTest {

    private val context = RuntimeEnvironment.getApplication()
    private val generator = BaseUrlGenerator()
    /**
     * This is the map the generator writes into, so assertions read it, and even remove from it,
     * directly.
     */
    private val params = generator.queryParams
    private val personalInfo = OblatecSDK.poParameters.personalInfo

    @Before
    fun setUp() {
        OblatecSDK.initialize(context, "app-key")
        generator.initUrlString()
    }

    /**
     * Sets the active network that ClientMetadata reads. The state defaults to CONNECTED, so only
     * the disconnected case has to pass it.
     */
    private fun setNetwork(type: Int, subtype: Int, state: NetworkInfo.State = NetworkInfo.State.CONNECTED) {
        shadowOf(context.getSystemService(ConnectivityManager::class.java))
            .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, type, subtype, true, state))
    }

    @Test
    fun initializeGivesHeadersAndKeepsTheOblatecId() {
        // Taken before initializing again: the second initialize must keep this identifier while
        // replacing the app key.
        val oblatecId = personalInfo.oblatecSDKIdentifier
        OblatecSDK.initialize(context, "other-key")
        generator.addInitializationHeaders(AdUnit.PlacementType.RewardedAudioIconAd)

        assertEquals(oblatecId, personalInfo.oblatecSDKIdentifier)
        // Headers carry the X-OBLATEC- prefix. PLATFORM reads android, and PLACEMENT-TYPE holds
        // the enum's header value.
        assertEquals(
            listOf("other-key", context.packageName, "android", "audio_rewarded_logo_ad"),
            listOf("APP-KEY", "BUNDLE-ID", "PLATFORM", "PLACEMENT-TYPE").map { generator.getHeaders()["X-OBLATEC-$it"] },
        )
    }

    @Test
    fun requestParametersLeaveOutEmptyValues() {
        generator.appendPlacementId("placement")
        generator.appendSessionId("")
        generator.appendRequestInfo("auto", 0, 2)
        generator.appendFreshRequestID()
        generator.appendPlacementType(null)
        generator.appendCustomTag(null)
        generator.appendGcp("gcp")
        generator.appendAppVersion("1.2")
        generator.addParam("muted", false)

        // The test does not fix its value, so only its length of 36 is checked; removing it lets
        // the rest be compared exactly.
        assertEquals(36, params.remove("request_id")!!.length)
        // The empty session id and the null custom tag add nothing, and neither does the 0 passed
        // to appendRequestInfo. A null placement type becomes no_type, and false becomes 0.
        assertEquals(
            mapOf("pid" to "placement", "ad_request_type" to "auto", "retry_number" to "2", "ad_type" to "no_type", "gcp" to "gcp", "app_version" to "1.2", "muted" to "0"),
            params,
        )
    }

    @Test
    fun appendDeviceInfoReadsTheDevice() {
        setNetwork(ConnectivityManager.TYPE_WIFI, 0)
        // Sent sticky so that ClientMetadata's null-receiver registration reads it back: level 40
        // of scale 50 is expected as 80 percent.
        context.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
        )
        val audioManager = context.getSystemService(AudioManager::class.java)!!
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        shadowOf(audioManager).setStreamMaxVolume(15)
        shadowOf(audioManager).setOutputDevices(listOf(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()))
        // The empty tag and the repeated fr-FR must not show up in the result.
        val subtypes = listOf("fr-FR", "en-US", "", "fr-FR").map { InputMethodSubtypeBuilder().setLanguageTag(it).build() }
        val ime = ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "ime"; name = "Ime" } }
        shadowOf(context.getSystemService(InputMethodManager::class.java))
            .setEnabledInputMethodInfoList(listOf(InputMethodInfo(ime, false, null, subtypes, 0, false)))

        generator.appendDeviceInfo()

        assertEquals(
            listOf("WIFI", "portrait", "80", "charging", "0.33"),
            listOf("network_type", "device_orientation", "device_battery_level", "device_battery_state", "device_volume").map { params[it] },
        )
        // List-valued fields go to queryListParams, not params. The speaker appears as its type
        // code, 2.
        assertEquals(mapOf("device_input_language" to listOf("en-US", "fr-FR"), "device_audio_output" to listOf("2")), generator.queryListParams)
    }

    @Test
    fun networkTypeFollowsTheConnectionAndItsGeneration() {
        val metadata = OblatecSDK.poParameters.clientMetadata!!
        // One subtype per branch of ClientMetadata's mobile mapping, starting with one that no
        // branch names.
        val generations = listOf(NETWORK_TYPE_UNKNOWN, NETWORK_TYPE_EDGE, NETWORK_TYPE_HSPAP, NETWORK_TYPE_LTE, NETWORK_TYPE_NR)
        val types = generations.map { setNetwork(ConnectivityManager.TYPE_MOBILE, it); metadata.activeNetworkType }
        setNetwork(ConnectivityManager.TYPE_ETHERNET, 0, NetworkInfo.State.DISCONNECTED)

        // drop(3) relies on the enum's declaration order: the last five entries must be MOBILE and
        // then GG to GGGGG. The disconnected ethernet link adds UNKNOWN because connection state
        // is checked before type.
        assertEquals(OblatecSDKNetworkType.entries.drop(3) + OblatecSDKNetworkType.UNKNOWN, types + metadata.activeNetworkType)
    }

    @Test
    fun appendSDKInfoReportsTheEngine() {
        generator.appendSDKInfo()
        val native = params["engine_name"] + " " + params["sdk_version"]
        BaseUrlGenerator.setEngineInfo("unity", "2022.3")
        generator.appendSDKInfo()
        // Puts native back so the unity values do not reach later tests.
        BaseUrlGenerator.setEngineInfo("native", "0.0.0")
        assertEquals(listOf("native v3.3.2+443-d37179ac-release", "unity 2022.3"), listOf(native, params["engine_name"] + " " + params["sdk_version"]))
    }

    @Test
    fun appendPrivacyInfoSendsTheConsentOfTheRegulation() {
        // Values for both regulations are set at once, so each pass checks that only the chosen
        // regulation's consent is sent.
        personalInfo.apply { isChildDirected = false; privacyStr = "1YNN"; ccpaConsent = true; gdprConsentString = "TCF"; gdprConsent = false }
        val expected = mapOf(
            ConsentType.Gdpr to listOf("TCF", "publisher", "0"),
            ConsentType.Ccpa to listOf("1YNN", "publisher", "1"),
            ConsentType.Undefined to listOf(null, null, null),
        )
        for ((regulation, consent) in expected) {
            personalInfo.regulationType = regulation
            // Called on each pass so keys from the previous regulation do not remain; Undefined
            // must then yield no consent keys.
            generator.initUrlString()
            generator.appendPrivacyInfo()
            // coppa is 0 because isChildDirected is false; consent Booleans are sent as 1 and 0.
            assertEquals(listOf(personalInfo.oblatecSDKIdentifier, "0", regulation.value) + consent,
                listOf("oblatec_id", "coppa", "regulation_type", "consent_str", "consent_str_source", "consent").map { params[it] })
        }
    }

    @Test
    fun appendLocationInfoNeedsAPermission() {
        val locationManager = shadowOf(context.getSystemService(LocationManager::class.java))
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        locationManager.setLastKnownLocation("network", Location("network").apply { latitude = 52.5; longitude = 13.4 })
        // A provider and a fix exist, but no permission is granted yet, so nothing is appended.
        generator.appendLocationInfo(context)
        assertEquals(0, params.size)

        // Coarse permission alone is enough to get the network fix appended.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        generator.appendLocationInfo(context)
        assertEquals(mapOf("lat" to "52.5", "long" to "13.4"), params)
    }

    @Test
    fun customAttributesKeepSeveralValuesPerKey() {
        BaseUrlGenerator.addCustomAttribute("genre", "rock")
        BaseUrlGenerator.addCustomAttribute("mood", "calm")
        // A repeated key keeps every value, in the order added.
        BaseUrlGenerator.addCustomAttribute("genre", "jazz")
        assertEquals(listOf("rock", "jazz"), BaseUrlGenerator.getCustomAttributes("genre").map { it.value })

        // Only one value per key reaches the parameters, under the x- prefix: the later jazz wins,
        // and exactly one warning is logged under the SDK tag.
        generator.appendCustomAttributes()
        assertEquals(mapOf("x-genre" to "jazz", "x-mood" to "calm"), params)
        assertEquals(1, ShadowLog.getLogsForTag("OblatecSDK").size)

        // Removing a key drops all its values; clear then empties the store, which every generator
        // shares.
        BaseUrlGenerator.removeCustomAttribute("genre")
        assertEquals(listOf("mood"), BaseUrlGenerator.getCustomAttributes().map { it.key })
        BaseUrlGenerator.clearCustomAttributes()
        assertEquals(0, BaseUrlGenerator.getCustomAttributes().size)
    }
}
