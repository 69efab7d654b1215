/*
 * Builder gathers parameters in insertion order for the private constructor; toString prints the
 * name followed by the parameter map.
 */
package com.selrodor.live.analytics

/**
 * A named analytics event with its parameters, made with [Builder].
 */
class AnalyticsEvent private constructor(val name: String, val params: Map<String, String?>) {

    override fun toString(): String = "$name $params"

    class Builder(private val name: String) {
        private val params = LinkedHashMap<String, String?>()

        fun addParam(key: String, value: String?): Builder {
            // A repeated key replaces its value in place.
            params[key] = value
            return this
        }

        fun build(): AnalyticsEvent = AnalyticsEvent(name, params)
    }
}
