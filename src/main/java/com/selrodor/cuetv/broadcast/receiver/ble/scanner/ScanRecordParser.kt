package com.selrodor.cuetv.broadcast.receiver.ble.scanner

/**
 * Receiver that LegacyBleScanner hands to its reflective call of the static
 * ScanRecord.parseFromBytes, which ignores it.
 */
internal object ScanRecordParser
