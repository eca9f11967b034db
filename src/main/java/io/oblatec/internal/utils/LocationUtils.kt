/*
 * Reads the system location service: one check for whether the GPS or network provider is on, and
 * one read of the last network fix, guarded by a location permission.
 */
package io.oblatec.internal.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager

internal object LocationUtils {

    fun isAnyLocationProviderEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * The lint check cannot see the manual permission test below, so it is silenced here.
     */
    @SuppressLint("MissingPermission")
    fun getLastKnownNetworkLocation(context: Context): Location? {
        // Either coarse or fine permission is enough; without one, null is returned before the
        // location service is touched.
        val permitted = listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
            .any { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        if (!permitted) return null
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the network provider's cached fix is returned, so the result may be null even with
        // permission, and no new fix is requested.
        return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
    }
}
