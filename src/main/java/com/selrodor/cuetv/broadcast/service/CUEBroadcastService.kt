/*
 * Public entry point for relaying detected CUE symbols over Bluetooth LE. The create method checks
 * device support, builds the BLE implementation and ties it to a lifecycle owner. The
 * registerBroadcastService method then installs an engine callback that passes each detection to
 * the app and to broadcast.
 */
package com.selrodor.cuetv.broadcast.service

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.Keep
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.selrodor.cuetv.broadcast.service.ble.CUEBroadcastServiceImpl
import com.selrodor.engine.CUEEngine

@SuppressWarnings("unused")
@Keep
interface CUEBroadcastService : LifecycleObserver {

    /**
     * Sends packet to other devices
     * @param bytes data to send
     */
    fun broadcast(bytes: ByteArray)

    /**
     * Stops broadcast service and free used resources
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun release()

    /**
     * @return permissions required to for broadcasting
     */
    fun requiredPermissions(): Array<String>

    companion object {
        /**
         * @param context Application or Activity context
         * @param uuid service uuid
         * @param owner lifecycle owner of broadcast service
         * @throws IllegalAccessException if current device doesn't support broadcasting
         */
        @Keep
        fun create(context: Context, uuid: String, owner: LifecycleOwner?): CUEBroadcastService {
            if (!isSupported(context)) {
                throw IllegalAccessException("Current device doesn't support CUE broadcast service")
            }
            val service = CUEBroadcastServiceImpl(context,
                    uuid)
            // With a null owner nothing is registered: the service starts listening for the
            // adapter here, and release is left to the caller.
            owner?.lifecycle?.addObserver(service)
            if (owner == null) service.init()
            return service
        }

        @Keep
        fun isSupported(context: Context): Boolean {
            val hasFeature = context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
            // Both conditions must hold: Lollipop is the minimum platform level for the LE
            // advertising classes used here, and the device must report the BLE feature.
            return  Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && hasFeature
        }

        @Keep
        fun registerBroadcastService(broadcastService: CUEBroadcastService, callback: CUESymbolsCallback?) {
            // Replaces any receiver callback previously set on the shared engine instance; with a
            // null callback, detections are still broadcast.
            val cueCallback = CUEBroadcastServiceCallbackAdapter(callback, broadcastService)
            CUEEngine.getInstance().setReceiverCallback(
                    cueCallback)
        }
    }

}
