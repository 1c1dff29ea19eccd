package com.lorroto

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.server.Assignment
import stubs.server.Chore
import stubs.server.Family
import stubs.server.Member
import stubs.server.Step
import stubs.server.Txn

/** Jobs 13–14: the child's home screen and a chore done with a photo. */
class ChildHomeTest : AppTest() {
    private lateinit var fam: Family
    private lateinit var kid: Member

    @Before fun seed() {
        fam = family()
        member(fam, "Pat", "parent", "pat@gmail.com")
        kid = member(fam, "Kim", "child", "kim@gmail.com", points = 12)
        // No streak card: the 320x470 screen then holds a chore's steps and buttons.
        fam.games["streaks"] = JsonPrimitive(false)
    }

    private fun chore(title: String, points: Int, steps: List<String> = emptyList(), status: String = "pending"): Assignment {
        val c = Chore(server.state.nextId(), fam, title, null, points, false, "anytime", false, false, steps)
        server.state.chores += c
        return Assignment(server.state.nextId(), fam, c, points, kid, steps.takeIf { it.isNotEmpty() }?.map { Step(it) }, null)
            .also { it.status = status; server.state.assignments += it }
    }

    @Test fun choresStepsDoneWaitingAndPoints() {
        val tidy = chore("Tidy room", 8, listOf("Bed", "Toys"))
        val feed = chore("Feed cat", 3)
        chore("Water plants", 4, status = "completed")
        server.state.transactions += Txn(server.state.nextId(), kid, 12, 12, "chore_approved", "Wash car")
        signIn("kim@gmail.com")
        waitFor("To do (2)")
        // Tidy room can't be finished before its steps are ticked.
        compose.onAllNodesWithText("Mark done")[0].assertIsNotEnabled()
        // One step at a time: each tick's reply carries the whole checklist as the server had it.
        click(compose.onAllNodes(isToggleable() and shown)[0])
        waitUntil { tidy.checklist!![0].done }
        click(compose.onAllNodes(isToggleable() and shown)[1])
        waitUntil { tidy.checklist!![1].done }
        compose.waitUntil { runCatching { compose.onAllNodesWithText("Mark done")[0].assertIsEnabled() }.isSuccess }
        click(compose.onAllNodes(hasText("Mark done") and shown)[0])
        waitFor("To do (1)")
        assertEquals("completed", tidy.status)
        click(compose.onAllNodes(hasText("Mark done") and shown)[0])
        waitUntil { feed.status == "completed" }
        waitFor("All chores done. Nice work!")
        waitFor("Waiting for approval (3)")
        waitFor("Water plants")
        tap("12 pts · history")
        waitFor("My points")
        waitFor("Wash car")
    }

    @Test fun doneWithPhotoWaitsForApproval() {
        val bed = chore("Make bed", 5)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        signIn("kim@gmail.com")
        tap("With photo")
        // The camera app: writes its shot to the given uri and reports success, to the activity
        // that was recreated while it was open.
        fun resumed() = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single()
        val started = shadowOf(resumed()).nextStartedActivityForResult
        val camera = started.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        @Suppress("DEPRECATION") val uri = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        app.contentResolver.openOutputStream(uri)!!.use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        scenario!!.recreate()
        shadowOf(resumed()).callOnActivityResult(started.requestCode, Activity.RESULT_OK, Intent())
        waitFor("Photo Preview")
        tap("Submit with Photo")
        waitFor("Waiting for approval (1)")
        assertEquals("completed", bed.status)
        // The proof went up as JPEG, re-encoded from the camera's PNG.
        assertEquals(listOf(0xFF, 0xD8), bed.proof!!.take(2).map { it.toInt() and 0xFF })
        assertEquals("proof.jpg", bed.proofName)
    }
}
