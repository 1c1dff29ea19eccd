package com.lorroto.platform

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.format.DateFormat
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.lorroto.util.ImageUtils

/**
 * Returns an action that asks for the `POST_NOTIFICATIONS` runtime permission
 * on Android 13+ when it has not been granted yet. The result is ignored.
 */
@Composable
fun rememberNotificationPermissionRequest(): () -> Unit {
    val context = LocalContext.current
    // The launcher is registered on every composition, even on versions where it is never
    // launched.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { },
    )
    return remember(context) {
        {
            // Below Android 13 there is no runtime notification permission to ask for, so the
            // action does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }
}

/** The Android system share sheet for plain text. */
@Composable
fun rememberShareText(): (String) -> Unit {
    val context = LocalContext.current
    return remember(context) {
        { text: String ->
            val send = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, text)
            }
            // NEW_TASK lets this start from a context that is not an Activity.
            context.startActivity(
                Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
    }
}

/** System preference read once per context: whether times render as
 *  24-hour ("21:00"). */
@Composable
fun rememberIs24HourClock(): Boolean {
    val context = LocalContext.current
    // Keyed only on context, so a system setting change is picked up only when the context
    // changes.
    return remember(context) { DateFormat.is24HourFormat(context) }
}

/** Android camera/gallery picking, with the CAMERA permission and a temp
 *  file for the camera shot. */
@Composable
fun rememberPhotoPicker(onPhoto: (String) -> Unit): PhotoPicker {
    val context = LocalContext.current
    // TakePicture reports only success or failure, so the target uri is kept here until the result
    // arrives, in the saved state, so that an activity recreated meanwhile still has it.
    val pendingCameraUri = rememberSaveable { mutableStateOf<Uri?>(null) }
    val takePicture = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture(),
    ) { success ->
        if (success) pendingCameraUri.value?.let { onPhoto(it.toString()) }
    }
    val pickFromGallery = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia(),
    ) { uri -> uri?.let { onPhoto(it.toString()) } }
    // Requests CAMERA at runtime and opens the camera once granted;
    // otherwise falls back to the gallery.
    val permissionRequester = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            // Each camera shot gets a fresh temp file; its uri is stored before launching so the
            // result callback can find it.
            val newUri = ImageUtils.createTempImageUri(context)
            pendingCameraUri.value = newUri
            takePicture.launch(newUri)
        } else {
            // If CAMERA is refused, the gallery opens instead, limited to images.
            pickFromGallery.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
    }
    // Rebuilt when the context changes, so the captured context stays current.
    return remember(context) {
        PhotoPicker {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                val newUri = ImageUtils.createTempImageUri(context)
                pendingCameraUri.value = newUri
                takePicture.launch(newUri)
            } else {
                permissionRequester.launch(Manifest.permission.CAMERA)
            }
        }
    }
}
