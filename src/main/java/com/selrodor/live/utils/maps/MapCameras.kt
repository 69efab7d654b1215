package com.selrodor.live.utils.maps

import android.content.Context
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

/**
 * Camera moves of the maps.
 */
object MapCameras {
    private const val METERS_PER_DEGREE = 111_320.0

    /** Shows the place with [radius] metres around it, on a map that fills the screen. */
    @JvmStatic
    fun forLocation(context: Context, place: LatLng, radius: Int): CameraUpdate {
        val latDelta = radius / METERS_PER_DEGREE
        val lngDelta = latDelta / Math.cos(Math.toRadians(place.latitude))
        val bounds = LatLngBounds(LatLng(place.latitude - latDelta, place.longitude - lngDelta),
                LatLng(place.latitude + latDelta, place.longitude + lngDelta))
        val metrics = context.resources.displayMetrics
        return CameraUpdateFactory.newLatLngBounds(bounds, metrics.widthPixels, metrics.heightPixels, 0)
    }
}
