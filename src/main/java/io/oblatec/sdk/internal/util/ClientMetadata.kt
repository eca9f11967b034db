/*
 * Reads device facts from system services that are fetched once through the application context.
 * Build values are fixed when the object is made. Every other property is a getter that asks its
 * service again on each read, so results follow the device at call time. Battery values come from
 * the last sticky battery broadcast, and volume uses the music stream.
 */
package io.oblatec.sdk.internal.util

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Build
import android.telephony.TelephonyManager
import android.telephony.TelephonyManager.*
import android.view.inputmethod.InputMethodManager
import java.util.Locale

/** The device as it is when asked: values that change are read each time. */
internal class ClientMetadata(context: Context) {

    /**
     * The application context is held, not the caller's possibly shorter-lived one.
     */
    private val appContext = context.applicationContext
    private val audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val telephonyManager = appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    private val inputMethodManager = appContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    val deviceManufacturer: String = Build.MANUFACTURER
    val deviceModel: String = Build.MODEL
    val deviceOsVersion: String = Build.VERSION.RELEASE

    val simOperatorName: String?
        get() = telephonyManager.simOperatorName

    @Suppress("DEPRECATION")
    val activeNetworkType: OblatecSDKNetworkType
        get() {
            val networkInfo = connectivityManager.activeNetworkInfo
            // No active network, or one not connected, gives UNKNOWN before the type is read; any
            // type other than ethernet, wifi or mobile also gives UNKNOWN.
            if (networkInfo == null || !networkInfo.isConnected) return OblatecSDKNetworkType.UNKNOWN
            return when (networkInfo.type) {
                ConnectivityManager.TYPE_ETHERNET -> OblatecSDKNetworkType.ETHERNET
                ConnectivityManager.TYPE_WIFI -> OblatecSDKNetworkType.WIFI
                ConnectivityManager.TYPE_MOBILE -> when (networkInfo.subtype) {
                    // A mobile subtype named in no branch, NETWORK_TYPE_UNKNOWN among them, falls
                    // to else and gives MOBILE, not UNKNOWN.
                    NETWORK_TYPE_GPRS, NETWORK_TYPE_EDGE, NETWORK_TYPE_CDMA, NETWORK_TYPE_1xRTT, NETWORK_TYPE_IDEN,
                    NETWORK_TYPE_GSM -> OblatecSDKNetworkType.GG
                    NETWORK_TYPE_UMTS, NETWORK_TYPE_EVDO_0, NETWORK_TYPE_EVDO_A, NETWORK_TYPE_HSDPA, NETWORK_TYPE_HSUPA,
                    NETWORK_TYPE_HSPA, NETWORK_TYPE_EVDO_B, NETWORK_TYPE_EHRPD, NETWORK_TYPE_HSPAP,
                    NETWORK_TYPE_TD_SCDMA -> OblatecSDKNetworkType.GGG
                    NETWORK_TYPE_LTE, NETWORK_TYPE_IWLAN -> OblatecSDKNetworkType.GGGG
                    NETWORK_TYPE_NR -> OblatecSDKNetworkType.GGGGG
                    else -> OblatecSDKNetworkType.MOBILE
                }
                else -> OblatecSDKNetworkType.UNKNOWN
            }
        }

    val currentLanguage: String
        get() = Locale.getDefault().language

    val orientationString: String
        get() = when (appContext.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> "portrait"
            Configuration.ORIENTATION_LANDSCAPE -> "landscape"
            else -> "unknown"
        }

    /**
     * Registering a null receiver returns the last sticky battery broadcast without subscribing,
     * or null if none was sent. Each read registers again, so the level and state getters may see
     * different broadcasts.
     */
    private val batteryStatus: Intent?
        get() = appContext.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

    /** In percent; -1 when not known. */
    val deviceBatteryLevel: Int
        get() = batteryStatus?.let {
            // Integer percent: level 40 at scale 50 gives 40 * 100 / 50 = 80. With no broadcast
            // the result is -1.
            it.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / it.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        } ?: -1

    val deviceBatteryState: String
        get() = when (batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1)) {
            BatteryManager.BATTERY_STATUS_CHARGING -> "charging"
            BatteryManager.BATTERY_STATUS_FULL -> "full"
            // A missing broadcast or status, or any other code, gives unknown.
            BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "unplugged"
            else -> "unknown"
        }

    val currentVolume: Int
        get() = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

    val maxVolume: Int
        get() = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

    val deviceVolumeLevelStr: String
        get() = String.format(Locale.US, "%.2f", currentVolume.toFloat() / maxVolume)

    val deviceInputLanguages: List<String>
        get() = inputMethodManager.enabledInputMethodList
            .flatMap { info -> (0 until info.subtypeCount).map { info.getSubtypeAt(it).languageTag } }
            .filter { it.isNotEmpty() }
            .distinct()

    val deviceInputInfo: List<String>
        get() = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS).map { it.type.toString() }

    val deviceOutputInfo: List<String>
        get() = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).map { it.type.toString() }
}
