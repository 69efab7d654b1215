/*
 * Frames and unframes broadcast payloads and parses symbol JSON. A dotted index string becomes
 * big-endian shorts in convertIndicesToByteArray, and prepareMessage prefixes them with the
 * three-letter watermark. parseMessage reverses both steps and returns null when the watermark is
 * absent.
 */
package com.selrodor.cuetv.broadcast.utils

import com.selrodor.model.CUESymbols
import com.google.gson.Gson
import java.nio.Buffer
import java.nio.ByteBuffer

object CUEBroadcastUtils {
    private const val WATERMARK = "CUE"

    private val gson = Gson()

    fun parse(json: String): CUESymbols {
        val started = System.currentTimeMillis()
        // The recorded latency covers only the Gson call and is attached to the parsed result.
        return gson.fromJson(json, CUESymbols::class.java)
                .withParseLatency(System.currentTimeMillis() - started)
    }

    fun prepareMessage(bytes: ByteArray): ByteArray {
        // A 4-byte payload yields 7 bytes: the watermark letters, then the payload starting at
        // offset 3.
        val result = ByteArray(bytes.size + WATERMARK.length)

        for (i in 0 until WATERMARK.length) {
            result[i] = WATERMARK[i].code.toByte()
        }

        bytes.copyInto(result, WATERMARK.length)
        return result
    }

    fun convertIndicesToByteArray(indices: String): ByteArray {
        // For example, "1.2" becomes bytes 0,1,0,2; an empty or non-numeric segment makes toShort
        // throw NumberFormatException.
        val array: List<Short> = indices.split(".").map { it.toShort() }
        val buffer = ByteBuffer.allocate(Short.SIZE_BYTES * array.size)
        array.forEach { buffer.putShort(it) }
        return buffer.array()
    }

    fun parseMessage(bytes: ByteArray): String? {
        val buffer = ByteBuffer.allocate(bytes.size)
        buffer.put(bytes)
        (buffer as Buffer).flip()

        // The watermark check consumes the first three bytes, so the loop below reads only the
        // payload.
        if (!checkMessageWatermark(buffer)) {
            return null
        }

        val array = mutableListOf<Short>()
        while (buffer.hasRemaining()) {
            array.add(buffer.short)
        }

        val builder = StringBuilder()
        for (number in array) {
            if (builder.isNotEmpty()) {
                builder.append('.')
            }
            builder.append(number)
        }

        return builder.toString()
    }

    private fun checkMessageWatermark(buffer: ByteBuffer): Boolean {
        // A buffer no longer than the watermark carries no payload, so it is rejected before any
        // byte is read.
        if (WATERMARK.length >= buffer.capacity()) {
            return false
        }
        for (watermarkLetter in WATERMARK) {
            val getLetter = buffer.get().toChar()
            if (getLetter != watermarkLetter) {
                return false
            }
        }
        return true
    }
}
