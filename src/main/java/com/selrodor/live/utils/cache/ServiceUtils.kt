package com.selrodor.live.utils.cache

import com.selrodor.live.model.CUETriggerable

object ServiceUtils {

    @JvmStatic
    fun isApiKeyValid(apiKey: String?): Boolean = !apiKey.isNullOrBlank()

    /** True when one of the service's triggers has one of the given symbols. */
    @JvmStatic
    fun hasAnyTrigger(service: CUETriggerable, triggers: List<String>): Boolean =
            service.service.triggers.any { it.symbol in triggers }

    /** The services by the symbol of each of their triggers. */
    @JvmStatic
    fun <T : CUETriggerable> mapByTrigger(services: List<T>?): Map<String, T> {
        val map = LinkedHashMap<String, T>()
        services?.forEach { service -> service.service.triggers.forEach { map[it.symbol] = service } }
        return map
    }
}
