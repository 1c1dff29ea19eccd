/*
 * Checks how mapUploadError and mapRedeemError turn HTTP status codes, JSON error bodies and
 * network exceptions into the message a child sees.
 */
package com.lorroto

import com.lorroto.data.remote.HttpException
import com.lorroto.ui.mapRedeemError
import com.lorroto.ui.mapUploadError
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Test

/** What a child is told when a proof upload or a redeem fails. */
class ErrorMappingTest {
    @Test fun uploadErrors() {
        // A 413 whose JSON error is the storage message shows that text as is. A different error
        // text, or an HTML body, gets the retake advice instead.
        assertEquals("Family storage is full.", mapUploadError(HttpException(413, """{"error":"Family storage is full."}""")))
        assertEquals("Photo is too large. Please retake at lower resolution.", mapUploadError(HttpException(413, """{"error":"Photo is too large"}""")))
        assertEquals("Photo is too large. Please retake at lower resolution.", mapUploadError(HttpException(413, "<html>")))
        assertEquals("Upload failed. Try again.", mapUploadError(HttpException(500)))
        // An IOException points at the connection, while any other exception falls back to the
        // generic retry message.
        assertEquals("Upload failed. Check your connection.", mapUploadError(IOException("reset")))
        assertEquals("Upload failed. Try again.", mapUploadError(IllegalStateException()))
    }

    @Test fun redeemErrors() {
        // 400 means too few points and 409 a repeat request. Any other status, or a network
        // failure, shares the generic message.
        assertEquals("Not enough points yet.", mapRedeemError(HttpException(400)))
        assertEquals("You've already requested this reward.", mapRedeemError(HttpException(409)))
        assertEquals("Couldn't redeem. Try again.", mapRedeemError(HttpException(500)))
        assertEquals("Couldn't redeem. Try again.", mapRedeemError(IOException()))
    }
}
