package com.selrodor.live.utils.cache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Selfie cam photos: saving what the camera took, and making the picture to share or save from it.
 */
object SelfieCamUtils {
    private const val TAG = "CUESelfieCamUtils"

    /** A photo saved as it was taken, with the rotation it is to be shown at. */
    data class ImageResult(val uri: Uri, val rotation: Int)

    /** A new, empty file for a picture or video with the given extension. */
    @JvmStatic
    @Throws(IOException::class)
    fun createImageFile(context: Context, extension: String): File {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        dir.mkdirs()
        return File(dir, "CUE_" + UUID.randomUUID() + extension)
    }

    /** Writes the camera's JPEG bytes to a new file; null if it can't be written. */
    @JvmStatic
    fun savePhoto(context: Context, data: ByteArray, rotation: Int): ImageResult? = try {
        val file = createImageFile(context, ".jpg")
        file.writeBytes(data)
        ImageResult(Uri.fromFile(file), rotation)
    } catch (e: IOException) {
        Log.w(TAG, "Failed to save photo", e)
        null
    }

    /**
     * The picture to share: the photo turned upright by [rotation], cut to [aspectX]:[aspectY] at its centre,
     * with the filter image of [filterUrl] drawn over it, saved as a new JPEG file; null if it can't be made.
     */
    @JvmStatic
    fun processPhoto(context: Context, photo: Uri, filterUrl: String?, rotation: Int, aspectX: Int, aspectY: Int): Uri? {
        return try {
            val source = context.contentResolver.openInputStream(photo).use { BitmapFactory.decodeStream(it) } ?: return null
            val upright = Bitmap.createBitmap(source, 0, 0, source.width, source.height,
                    Matrix().apply { postRotate(rotation.toFloat()) }, true)
            val width = minOf(upright.width, upright.height * aspectX / aspectY)
            val height = width * aspectY / aspectX
            val picture = Bitmap.createBitmap(upright, (upright.width - width) / 2, (upright.height - height) / 2, width, height)
                    .copy(Bitmap.Config.ARGB_8888, true)
            if (!filterUrl.isNullOrEmpty()) {
                loadFilter(context, filterUrl)?.let {
                    it.bounds = Rect(0, 0, width, height)
                    it.draw(Canvas(picture))
                }
            }
            val file = createImageFile(context, ".jpg")
            FileOutputStream(file).use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            Uri.fromFile(file)
        } catch (e: IOException) {
            Log.w(TAG, "Failed to process photo", e)
            null
        }
    }

    private fun loadFilter(context: Context, url: String): Drawable? {
        val done = CountDownLatch(1)
        var filter: Drawable? = null
        ResourceLoader.loadDrawable(context, url) {
            filter = it
            done.countDown()
        }
        done.await(10, TimeUnit.SECONDS)
        return filter
    }
}
