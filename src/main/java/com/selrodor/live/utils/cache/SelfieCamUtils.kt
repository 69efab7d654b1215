package com.selrodor.live.utils.cache

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.fragment.app.Fragment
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

    /** Adds the picture to the device's gallery with the title and description; its gallery URI, or null. */
    @JvmStatic
    fun saveToGallery(context: Context, picture: Uri, title: String?, description: String?): Uri? = try {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.TITLE, title)
            put(MediaStore.Images.Media.DESCRIPTION, description)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        }
        val resolver = context.contentResolver
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)?.also { uri ->
            resolver.openOutputStream(uri)?.use { out -> resolver.openInputStream(picture)?.use { it.copyTo(out) } }
        }
    } catch (e: IOException) {
        Log.w(TAG, "Failed to save to the gallery", e)
        null
    }

    /** Lets the media scanner add the file (a recorded video) to the gallery. */
    @JvmStatic
    fun scanFile(context: Context, path: String?) {
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }

    /** Opens the saved picture in the device's viewer. */
    @JvmStatic
    fun viewPicture(context: Context, picture: Uri) {
        context.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(picture, "image/jpeg")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    @JvmStatic
    fun openUrl(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Offers the picture to the apps that share images, as the fragment's request [requestCode]: it goes
     * through the gallery (saved with the title and description) so that they can read it; its gallery URI, or
     * null if it can't be saved.
     */
    @JvmStatic
    fun sharePicture(fragment: Fragment, picture: Uri, title: String?, description: String?, requestCode: Int): Uri? {
        val shared = saveToGallery(fragment.requireContext(), picture, title, description) ?: return null
        val send = Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, shared)
                .putExtra(Intent.EXTRA_TEXT, description)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        fragment.startActivityForResult(Intent.createChooser(send, title), requestCode)
        return shared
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
