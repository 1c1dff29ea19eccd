package com.lorroto.di

import com.google.firebase.messaging.FirebaseMessaging
import com.lorroto.data.local.TokenDataStore
import com.lorroto.data.local.TokenStore
import com.lorroto.platform.AndroidPhotoFiles
import com.lorroto.platform.PhotoFiles
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/** Android bindings the shared module's get() calls need; the context is Koin's androidContext. */
val appModule = module {
    single<TokenStore> { TokenDataStore(androidContext()) }
    single<PhotoFiles> { AndroidPhotoFiles(androidContext()) }
}

/** The shared module on Android, with the FCM push token (null when it can't be fetched). */
val androidSharedModule = sharedModule("android") {
    try {
        val task = FirebaseMessaging.getInstance().token
        suspendCancellableCoroutine<String?> { cont ->
            task.addOnCompleteListener { done -> cont.resume(if (done.isSuccessful) done.result else null) }
        }
    } catch (e: Exception) {
        null
    }
}
