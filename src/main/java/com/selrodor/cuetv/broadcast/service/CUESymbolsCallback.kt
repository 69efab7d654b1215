/*
 * Receives each parsed set of CUE symbols that the engine detects.
 */
package com.selrodor.cuetv.broadcast.service

import androidx.annotation.Keep
import com.selrodor.model.CUESymbols

@SuppressWarnings("unused")
@Keep
interface CUESymbolsCallback {

    fun onCUESymbolDetected(symbols: CUESymbols)

}
