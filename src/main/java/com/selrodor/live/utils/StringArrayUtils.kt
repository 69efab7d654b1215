package com.selrodor.live.utils

import java.util.Arrays
import kotlin.jvm.JvmStatic

object StringArrayUtils {
    /**
     * Returns [props] if it is neither null nor empty, otherwise [fallback].
     */
    @JvmStatic
    fun orDefault(props: String?, fallback: String): String {
        return if (!props.isNullOrEmpty()) {
            props
        } else {
            fallback
        }
    }

    /**
     * Concatenates two arrays and returns the result, or [first] itself if [arr2] is null.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> concat(first: Array<T>, arr2: Array<T>?): Array<T> {
        if (arr2 == null) return first
        val resultLength: Int = first.size + arr2.size
        val result = Arrays.copyOf(first, resultLength) as Array<T>
        arr2.copyInto(result, first.size, 0, arr2.size)
        return result
    }
}
