package io.oblatec.sdk.advertisement.data

import com.google.gson.annotations.SerializedName

/**
 * A class representing advertisement bid request data.
 *
 * @property user The user information associated with the bid request data.
 * @property request The request information associated with the bid request data.
 * @property application The application information associated with the bid request data.
 * @property placement The placement information associated with the bid request data.
 * @property device The device information associated with the bid request data.
 * @property geo The geographical information associated with the bid request data.
 * @property volume The volume information associated with the bid request data.
 * @property customAttrs The placement custom attributes associated with the bid request data.
 */
data class BidRequestData(
    val user: User,
    val request: Request,
    val application: Application,
    val placement: Placement,
    val device: Device,
    val geo: Geo,
    val volume: Volume,
    val regulations: Regulations,
    @SerializedName("custom_attrs")
    val customAttrs: Map<String, String>,
)
