/*
 * Handles triggers heard over BLE. Each trigger is relayed through the broadcast service when the
 * loaded data allows it. The user is alerted for triggers that match a UPN container with BLE
 * enabled. Construction starts a repository fetch observed forever, and until data arrives the
 * newest trigger waits in pendingTrigger and is replayed from the observer.
 */
package com.selrodor.live.broadcast

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.Observer
import com.selrodor.cuetv.broadcast.receiver.CUEBroadcastClient
import com.selrodor.cuetv.broadcast.service.CUEBroadcastService
import com.selrodor.cuetv.broadcast.utils.CUEBroadcastUtils
import com.selrodor.live.CUEActivity
import com.selrodor.live.notification.NotificationHelper
import com.selrodor.live.model.CUEData
import com.selrodor.live.repository.AppConfig
import com.selrodor.live.repository.data.CueLocalDataSource
import com.selrodor.live.repository.data.CueDataParser
import com.selrodor.live.repository.data.CueDataRepository
import com.selrodor.live.repository.data.CueRemoteDataSource
import com.selrodor.live.utils.AppExecutors
import com.selrodor.live.utils.cache.CueUtils

class CUEBleTriggerProcessor(private val context: Context,
                             private val broadcastService: CUEBroadcastService?) : CUEBroadcastClient.OnCueTriggerListener {

    // Trigger that came before processor was ready
    private var pendingTrigger: String? = null
    /**
     * Stays null until the first non-null emission; later null emissions keep the last data.
     */
    private var cueData: CUEData? = null

    private val dataObserver: Observer<CUEData?> = object : Observer<CUEData?> {
        override fun onChanged(cueData: CUEData?) {
            if (cueData != null) {
                this@CUEBleTriggerProcessor.cueData = cueData
            }
            // The pending trigger is replayed on every emission; if data is still null,
            // onCueTriggerHeard stores it again.
            val trigger = pendingTrigger
            if (trigger != null) {
                onCueTriggerHeard(trigger)
            }
        }
    }

    init {
        AppExecutors.init()
        AppConfig.init(context)
        // observeForever uses no lifecycle owner, so the observer receives every later emission.
        CueDataRepository(context,
                CueLocalDataSource(context),
                CueRemoteDataSource(context),
                CueDataParser(context)).fetch()
                .observeForever(dataObserver)
    }

    override fun onCueTriggerHeard(trigger: String) {
        Log.i("CUEBleTriggerProcessor", "BLE Trigger heard: $trigger")

        if (cueData == null) {
            // Only the latest early trigger is kept; an earlier unprocessed one is overwritten.
            pendingTrigger = trigger
            return
        }
        pendingTrigger = null

        // first relay it over BLE (if enabled)
        var bleRelayEnabled = cueData!!.isBleRelayEnabled
        if (broadcastService != null && bleRelayEnabled) {
            val symbols = CUEBroadcastUtils.convertIndicesToByteArray(trigger)
            broadcastService.broadcast(symbols)
        }

        // then forward trigger to the device
        for (container in cueData!!.services!!.upns.orEmpty()) {
            if (CueUtils.findTrigger(container, trigger) != null) {
                // that's it, we got a hit
                val upnModel = container.upn
                val bleEnabled = upnModel.isBleEnabled
                if (!bleEnabled) {
                    // A hit in a container with BLE disabled ends the search. Other hits keep the
                    // loop going, so one trigger can alert once per matching container.
                    break
                }
                // Show a notification unless the trigger was forwarded as a broadcast
                if (!ToneReceiver.sendToneBroadcast(context, trigger)) {
                    val title = container.upn.bleTitle!!
                    showNotification(title,
                            container.upn.bleBody,
                            if (container.upn.bleShowUpnOnTap) trigger else null)
                }
            }
        }
    }

    private fun showNotification(title: String, body: String?, trigger: String?) {
        // Launch CUEActivity in a fresh task
        val activityIntent = Intent(context, CUEActivity::class.java)
        // Combined with NEW_TASK, CLEAR_TASK clears any existing task for the activity before it
        // starts.
        activityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        if (trigger != null) {
            activityIntent.putExtra("arg:trigger", trigger)
        }
        NotificationHelper.show(context, title, body, activityIntent)
    }
}
