/*
 * Resolves resource URLs either to resources packaged in the app or to remote files cached through
 * Fresco and a download helper. A URL counts as bundled when it starts with the string resource
 * cue_bundle_filename, and the rest of it is mapped to a drawable or raw resource name. Remote
 * images are decoded or prefetched through Fresco's image pipeline with a 1920 by 1920 resize
 * request. Remote audio is downloaded in a background coroutine to a path from LightShowUtils. The
 * kind of a URL is judged only from its last four characters.
 */
package com.selrodor.live.utils.cache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.util.Log

import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import androidx.annotation.Size
import androidx.annotation.WorkerThread

import com.selrodor.live.R
import com.selrodor.live.analytics.Analytics
import com.selrodor.live.utils.IoUtils
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.datasource.DataSubscriber
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequestBuilder

import java.io.File
import java.util.Locale
import java.util.concurrent.CountDownLatch

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ResourceLoader {
    private val isDebug: Boolean = false

    private fun isImageUrl(url: String?): Boolean {
        return url != null && hasExtension(url, "gif", "png", "jpg", "jpeg")
    }

    private fun isAudioUrl(url: String?): Boolean {
        return url != null && hasExtension(url, "wav", "mp3")
    }

    /**
     * Delivers a decoded bitmap to the callback once, wrapped as a BitmapDrawable. Intermediate
     * results while the source is still running are ignored, and the source is closed after
     * delivery so its image reference is released.
     */
    class ResourceBitmapSubscriber(
        private val source: DataSource<CloseableReference<CloseableImage>>,
        private val function: (Drawable?) -> Unit,
        private val context: Context
    ) : BaseBitmapDataSubscriber() {

        override fun onNewResultImpl(bitmap: Bitmap?) {
            if (source.isFinished && bitmap != null) {
                function.invoke(BitmapDrawable(context.resources, bitmap))
                source.close()
            }
        }

        /**
         * Failure reports null to the same callback, so callers must treat null as no image.
         */
        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
            function.invoke(null)
            dataSource.close()
        }
    }

    /**
     * Blocks the calling thread until the image is in the disk cache or the fetch ends, which is
     * why prefetch is a worker-thread call. It returns true in every path, including failure and
     * cancellation, so true only means the attempt ran.
     */
    private fun prefetchImage(path: String): Boolean {
        val imageRequest = ImageRequestBuilder
            .newBuilderWithSource(Uri.parse(path))
            .setResizeOptions(ResizeOptions(1920, 1920))
            .build()
        val latch = CountDownLatch(1)

        val imagePipeline = Fresco.getImagePipeline()
        if (imagePipeline.isInDiskCacheSync(imageRequest)) {
            if (isDebug) {
                Log.i("CUEResourcesUtils", "Image cache already exists: $path")
            }
            return true
        }
        val dataSource = imagePipeline
            .prefetchToDiskCache(imageRequest, null)
        // CallerThreadExecutor runs the callbacks on whichever thread delivers the result. Each
        // terminal callback counts the latch down, so the await below returns after success,
        // failure or cancellation.
        dataSource.subscribe(
            PrefetchSubscriber(
                path,
                latch
            ), CallerThreadExecutor.getInstance()
        )
        try {
            latch.await()
        } catch (e: InterruptedException) {
        }
        return true
    }

    class PrefetchSubscriber(
        private val url: String,
        private val latch: CountDownLatch
    ) : DataSubscriber<Void> {
        override fun onNewResult(dataSource: DataSource<Void>) {
            if (isDebug) {
                Log.i("CUEResourcesUtils", "Image cache success: $url")
            }
            dataSource.close()
            latch.countDown()
        }

        override fun onFailure(dataSource: DataSource<Void>) {
            if (isDebug) {
                Log.w("CUEResourcesUtils", "Image cache failed: $url")
            }
            dataSource.close()
            latch.countDown()
        }

        override fun onCancellation(dataSource: DataSource<Void>) {
            if (isDebug) {
                Log.w("CUEResourcesUtils", "Image cache canceled: $url")
            }
            latch.countDown()
        }

        override fun onProgressUpdate(dataSource: DataSource<Void>) {
        }
    }

    private fun getBundleFilename(context: Context): String =
        context.getString(R.string.cue_bundle_filename)

    @JvmStatic
    fun getResourceType(url: String): String {
        return when {
            isImageUrl(url) -> "drawable"
            isAudioUrl(url) -> "raw"
            else -> "unknown"
        }
    }

    private fun fetchDrawable(context: Context, url: String, function: (Drawable?) -> Unit) {
        val imageRequest = ImageRequestBuilder
            .newBuilderWithSource(Uri.parse(url))
            .setResizeOptions(ResizeOptions(1920, 1920))
            .build()
        val source = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null)
        source.subscribe(
            ResourceBitmapSubscriber(
                source,
                function,
                context
            ), CallerThreadExecutor.getInstance()
        )
    }

    /**
     * Returns false without work for an empty URL, a bundled URL or an unknown type, and only the
     * unknown type is also logged to Analytics. Audio returns true as soon as the download is
     * launched, not when it finishes, while images return after the prefetch wait.
     */
    @JvmStatic
    @WorkerThread
    fun prefetch(context: Context, url: String): Boolean {
        if (url.isEmpty()) {
            return false
        }
        if (isInBundle(context, url)) {
            return false
        }
        if (isDebug) {
            Log.d("CUEResourcesUtils", "Pre-fetch.. $url")
        }
        return if (isAudioUrl(url)) {
            copyToCache(context, url)
        } else if (isImageUrl(url)) {
            prefetchImage(url)
        } else {
            val message = "Unknown resource type: $url"
            if (isDebug) {
                Log.w("CUEResourcesUtils", message)
            }
            Analytics.logError(context, message)
            false
        }
    }

    @JvmStatic
    fun isInBundle(context: Context, url: String?): Boolean =
        url?.startsWith(getBundleFilename(context)) ?: false

    @JvmStatic
    @DrawableRes
    @RawRes
    fun getResourceId(context: Context, url: String): Int {
        if (TextUtils.isEmpty(url)) {
            return 0
        }
        val fileName = getBundleFilename(context)
        // Strips the bundle prefix: with prefix P and url P + "Light-Show.PNG", bundledName is
        // "Light-Show.PNG". A url without the prefix yields 0.
        val bundledName: String = if (url.startsWith(fileName)) {
            url.substring(url.lastIndexOf(fileName) + fileName.length)
        } else {
            return 0
        }
        if (bundledName.isEmpty()) {
            return 0
        }
        // Type comes from the extension: image extensions map to drawable and audio to raw.
        // Anything else is logged and yields 0.
        val type = if (isImageUrl(url)) "drawable" else if (isAudioUrl(url)) "raw" else {
            Analytics.logError(context, "Unknown resource type: $url")
            return 0
        }
        val index = bundledName.lastIndexOf('.')
        // Continuing the example, everything before the last dot is kept, lowercased and stripped
        // of hyphens, giving "lightshow", which is looked up as a drawable. getIdentifier returns
        // 0 when no such resource exists.
        val resName: String = bundledName
            .substring(0, index)
            .lowercase(Locale.ROOT)
            .replace("-", "")
        return context.resources.getIdentifier(
            resName,
            type,
            context.packageName,
        )
    }

    @JvmStatic
    fun loadDrawable(
        context: Context,
        url: String,
        callback: (Drawable?) -> Unit
    ) {
        // Bundled URLs answer synchronously, with null when no resource ID matches. Other URLs
        // answer later from Fresco's callbacks.
        if (isInBundle(context, url)) {
            val resId = getResourceId(context, url)
            callback.invoke(if (resId != 0) context.resources.getDrawable(resId) else null)
        } else {
            fetchDrawable(context, url, callback)
        }
    }

    private fun copyToCache(context: Context, url: String): Boolean {
        // The download's outcome is not reported back, so the true result only means the download
        // was started.
        CoroutineScope(Dispatchers.IO).launch {
            val file = File(LightShowUtils.getLocalFilePath(context, url))
            IoUtils.download(url, file)
        }
        return true
    }

    /**
     * Compares only the last four characters, lowercased: "a/b.JPG" gives ".jpg", which ends with
     * "jpg". URLs of three characters or fewer never match.
     */
    private fun hasExtension(@Size(min = 4) url: String, vararg extensions: String): Boolean {
        if (url.length > 3) {
            val extension = url.substring(url.length - 4).lowercase(Locale.ROOT)
            for (element in extensions) {
                if (extension.endsWith(element)) {
                    return true
                }
            }
        }
        return false
    }
}
