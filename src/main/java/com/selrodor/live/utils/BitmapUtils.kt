package com.selrodor.live.utils

import android.util.Base64
import android.widget.ImageView
import com.selrodor.live.utils.cache.ResourceLoader
import java.io.File
import java.io.IOException

object BitmapUtils {

    /** Shows the image of [url] (bundled or fetched) in [view]. */
    @JvmStatic
    fun loadInto(view: ImageView, url: String) {
        ResourceLoader.loadDrawable(view.context, url) { drawable -> view.post { view.setImageDrawable(drawable) } }
    }

    /** The file's bytes in Base64, or null if it can't be read. */
    @JvmStatic
    fun encodeBase64(filepath: String): String? = try {
        Base64.encodeToString(File(filepath).readBytes(), Base64.NO_WRAP)
    } catch (e: IOException) {
        null
    }
}
