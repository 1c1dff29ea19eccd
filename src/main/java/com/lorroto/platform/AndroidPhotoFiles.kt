package com.lorroto.platform

import android.content.Context
import android.net.Uri
import com.lorroto.util.ImageUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads proof JPEGs through ImageUtils off the main thread and frees their
 *  temp files afterwards. */
class AndroidPhotoFiles(private val context: Context) : PhotoFiles {
    /**
     * Reading and converting the proof image blocks on file I/O, so it runs on the IO dispatcher
     * rather than the caller's thread.
     */
    override suspend fun readJpeg(ref: String): ByteArray = withContext(Dispatchers.IO) {
        ImageUtils.proofJpeg(context, Uri.parse(ref))
    }

    /**
     * Unlike readJpeg, this runs on the caller's thread with no dispatcher switch.
     */
    override fun deleteTemp(ref: String) {
        ImageUtils.deleteTempFile(context, Uri.parse(ref))
    }
}
