/*
 * Links engine detections to the app and the radio: each JSON result is parsed, passed to the
 * optional callback and, when it carries indices, converted to bytes and broadcast.
 */
package com.selrodor.cuetv.broadcast.service

import com.selrodor.cuetv.broadcast.utils.CUEBroadcastUtils
import com.selrodor.engine.CUEReceiverCallbackInterface

internal class CUEBroadcastServiceCallbackAdapter(
        private val callback: CUESymbolsCallback?,
        private val service: CUEBroadcastService) : CUEReceiverCallbackInterface {
    override fun run(json: String) {
        val symbols = CUEBroadcastUtils.parse(json)
        callback?.onCUESymbolDetected(symbols)
        symbols.indices?.let {
            val bytes = CUEBroadcastUtils.convertIndicesToByteArray(it)
            service.broadcast(bytes)
        }
    }
}
