package com.lorroto.platform

/**
 * A photo offer built by [rememberPhotoPicker]; calling [launch] starts the
 * camera or gallery flow.
 */
class PhotoPicker(val launch: () -> Unit)
