package com.lorroto.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

/**
 * Proof photos: a temp file in the cache for the camera to write to (shared through the app's
 * FileProvider, whose paths are R.xml.file_paths), the photo as JPEG bytes, and cleanup.
 */
object ImageUtils {
    /** Cache folder of the camera's temp files; R.xml.file_paths shares it as a cache path. */
    private const val TEMP_DIR = "images"

    /** A new empty temp file in the cache, as a content uri the camera app may write to. */
    fun createTempImageUri(context: Context): Uri {
        val dir = File(context.cacheDir, TEMP_DIR).apply { mkdirs() }
        val file = File.createTempFile("proof_", ".jpg", dir)
        return FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    }

    /** The photo at [uri] (camera temp file or gallery pick) re-encoded as JPEG bytes. */
    fun proofJpeg(context: Context, uri: Uri): ByteArray {
        val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            ?: throw IOException("Couldn't read the photo")
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)
        return out.toByteArray()
    }

    /** Deletes the temp file behind [uri] when it is one of ours; other uris are left alone. */
    fun deleteTempFile(context: Context, uri: Uri) {
        if (uri.authority != "${context.packageName}.fileprovider") return
        val name = uri.lastPathSegment ?: return
        File(File(context.cacheDir, TEMP_DIR), name).delete()
    }
}
