/*
 * Loads and saves the cached data JSON in the app's files directory under CUEDataV2.json. When
 * debug is set and CueFlags names an asset, load returns that bundled asset instead, if it exists.
 */
package com.selrodor.live.repository.data

import android.content.Context
import android.text.TextUtils
import com.selrodor.live.CueFlags
import com.selrodor.live.utils.IoUtils
import java.io.IOException

class CueLocalDataSource(private val context:Context) {
    private var debug = false
    private val fileName = "CUEDataV2.json"
    private val assetName: String? = CueFlags.debugDataAsset

    private fun readAsset(): String? {
        if (debug && !TextUtils.isEmpty(assetName)) {
            try {
                val assets = context.resources.assets
                val assetList = assets.list("")
                // assets.list("") lists only the asset root, so the debug asset must sit at the
                // top level.
                if (assetList != null && assetList.contains(assetName)) {
                    return IoUtils.readAsset(context, assetName)
                }
            } catch (ioException: IOException) {
                // Nothing todo. Asset not exists
            }
        }
        return null
    }

    fun save(data: String) = IoUtils.writeFile(context, data, fileName)

    fun load(): String? {
        val data = readAsset()
        if (data != null) return data

        // Returns null when the file is missing or unreadable.
        return IoUtils.readFile(context, fileName)
    }
}
