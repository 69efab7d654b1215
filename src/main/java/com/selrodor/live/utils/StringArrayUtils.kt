package com.selrodor.live.utils

import java.util.Arrays
import kotlin.jvm.JvmStatic

object StringArrayUtils {
    /**
     * Returns [value] if it is neither null nor empty, otherwise [fallback].
     */
    @JvmStatic
    fun orDefault(value: String?, fallback: String): String {
        return if (!value.isNullOrEmpty()) {
            value
        } else {
            fallback
        }
    }

    /**
     * Concatenates two arrays and returns the result, or [first] itself if [second] is null.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> concat(first: Array<T>, second: Array<T>?): Array<T> {
        if (second == null) return first
        val resultLength: Int = first.size + second.size
        val result = Arrays.copyOf(first, resultLength) as Array<T>
        second.copyInto(result, first.size, 0, second.size)
        return result
    }
}
