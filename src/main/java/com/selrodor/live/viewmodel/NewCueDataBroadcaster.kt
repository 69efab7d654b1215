/*
 * Sends a local broadcast that announces new cue data. The LiveData subclass holds no value, and
 * all the work is done by the companion function.
 */
package com.selrodor.live.viewmodel

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Announces new cue data through a local broadcast
 */
class NewCueDataBroadcaster : LiveData<Boolean>() {
    companion object {
        fun sendNewCueDataBroadcast(context: Context) {
            // The broadcast reaches only receivers in this app. The Intent carries no extras, so
            // receivers must read the data themselves.
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.selrodor.live.viewmodel.ACTION_NEW_CUE_DATA"))
        }
    }
}
