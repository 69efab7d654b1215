package com.selrodor.live.utils.cache

import android.content.Context

/**
 * The stadium section the user picked, kept with the permission settings by [PermissionManager].
 */
class SectionPreferences private constructor(private val permissionManager: PermissionManager) {

    fun getSection(): String? = permissionManager.section

    fun setSection(section: String?) {
        permissionManager.setSection(section)
    }

    companion object {
        @JvmStatic
        fun create(context: Context) = SectionPreferences(PermissionManager.create(context))
    }
}
