package io.oblatec.sdk.advertisement.data

import com.google.gson.annotations.SerializedName

/**
 * A class representing an advertisement application information.
 *
 * @property sdkVersion The version of the SDK used in the advertisement application.
 * @property engineName The name of the engine of the advertisement application.
 * @property appVersion The version of the advertisement application.
 * @property omSdkVersion The version of the Open Measurement SDK used in the advertisement application.
 */
data class Application(
    @SerializedName("sdk_version")
    val sdkVersion: String,
    @SerializedName("engine_name")
    val engineName: String,
    @SerializedName("app_version")
    val appVersion: String,
    @SerializedName("om_sdk_version")
    val omSdkVersion: String,
    @SerializedName("mediation_platform")
    val mediationName: String? = null,
    @SerializedName("mediation_version")
    val mediationVersion: String? = null,
    @SerializedName("adapter_version")
    val adapterVersion: String? = null,
)
