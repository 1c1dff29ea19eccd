/*
 * Shows an update dialog when a newer build exists, checking over the network each time the screen
 * resumes. A lifecycle observer calls checkNow, which respects a cooldown, then fetchLatest runs
 * on the IO dispatcher and its result is stored in update, which drives the dialog. Dismissing or
 * downloading records the build's version code in UpdateRequests.dismissed so later checks skip
 * it. A forced offer from UpdateRequests overrides both the cooldown and that record.
 */
package com.lorroto.update

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.lorroto.BuildConfig
import com.lorroto.data.remote.API_BASE_URL
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "SelfUpdater"

// Minimum gap between two update checks, unless an offer is forced.
private const val RECHECK_INTERVAL_MS = 60_000L

@Composable
fun UpdatePrompt() {
  val context = LocalContext.current
  // Non-null only while the dialog is showing.
  var update by remember { mutableStateOf<LatestBuild?>(null) }
  val scope = rememberCoroutineScope()
  // Starts at 0, so the first resume always passes the cooldown because now minus 0 far exceeds
  // 60000.
  var lastCheckAt by remember { mutableStateOf(0L) }

  fun checkNow() {
    if (update != null) return
    // A forced offer bypasses both the cooldown and the dismissed set.
    val forced = UpdateRequests.forceOffer
    val now = System.currentTimeMillis()
    // Example: a check at t and a resume at t+30000 gives 30000 < 60000, so the second call
    // returns without fetching.
    if (!forced && now - lastCheckAt < RECHECK_INTERVAL_MS) return
    lastCheckAt = now
    // Cleared before launching so one force request bypasses the checks once, while the coroutine
    // keeps its own copy in forced.
    UpdateRequests.forceOffer = false
    scope.launch {
      val latest = withContext(Dispatchers.IO) { fetchLatest() } ?: return@launch
      // Re-read the live state after the fetch: an offer may have been shown or
      // the build dismissed while it was in flight.
      if (update == null && (forced || latest.version_code !in UpdateRequests.dismissed)) {
        update = latest
      }
    }
  }

  // Re-check on every return to the foreground.
  val lifecycleOwner = LocalLifecycleOwner.current
  // Keyed on the owner, so a new owner removes the old observer and registers a fresh one.
  DisposableEffect(lifecycleOwner) {
    val observer =
      LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) checkNow()
      }
    lifecycleOwner.lifecycle.addObserver(observer)
    onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
  }

  // Placed after the effect so the observer stays registered even while no dialog is shown.
  val latest = update ?: return
  fun dismiss() {
    // Remember the build as dismissed so it is not offered again unless forced.
    UpdateRequests.dismissed += latest.version_code
    update = null
  }
  // Download opens the APK link in the browser; the user installs it from there.
  AlertDialog(
    onDismissRequest = { dismiss() },
    title = { Text("Update available") },
    text = {
      Text(
        "Kindash " + latest.version_name + " is ready (you have 0.2.134)" +
          ". Tap Download, then open the file when your browser has it and tap Update.",
      )
    },
    confirmButton = {
      TextButton(
        onClick = {
          try {
            context.startActivity(
              Intent(Intent.ACTION_VIEW, Uri.parse(latest.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
          } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "no browser to open ${latest.url}", e)
          }
          dismiss()
        },
      ) { Text("Download") }
    },
    dismissButton = { TextButton(onClick = { dismiss() }) { Text("Later") } },
  )
}

/**
 * Fetches latest.json and returns the build it names if that build is newer than
 * this one; null on a non-200 response or any failure.
 */
private fun fetchLatest(): LatestBuild? =
  try {
    // Connection or parse errors thrown here land in the outer catch and yield null.
    val conn = URL(LATEST_URL).openConnection() as HttpURLConnection
    conn.connectTimeout = 10_000
    conn.readTimeout = 10_000
    conn.useCaches = false
    try {
      if (conn.responseCode != HttpURLConnection.HTTP_OK) {
        null
      } else {
        newerBuild(conn.inputStream.bufferedReader().readText(), BuildConfig.VERSION_CODE)
      }
    } finally {
      // Runs even when reading the body throws, so the connection is released before the outer
      // catch logs.
      conn.disconnect()
    }
  } catch (e: Exception) {
    Log.i(TAG, "update check failed: ${e.message}")
    null
  }

private val LATEST_URL get() = API_BASE_URL + "download/android/latest.json"
