/*
 * Enumerates network categories, each carrying a fixed integer id.
 */
package io.oblatec.sdk.internal.util

internal enum class OblatecSDKNetworkType(val id: Int) {
    UNKNOWN(id = 0),
    ETHERNET(id = 1),
    WIFI(id = 2),
    MOBILE(id = 3),
    GG(id = 4),
    GGG(id = 5),
    GGGG(id = 6),
    GGGGG(id = 7);

    /**
     * Prints the number, so WIFI becomes "2" rather than "WIFI".
     */
    override fun toString(): String = id.toString()
}
