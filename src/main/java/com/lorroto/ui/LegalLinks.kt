package com.lorroto.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalUriHandler
import com.lorroto.data.remote.API_BASE_URL

/** The Terms and the Privacy policy named by the sign-in text, each opened in the browser. */
@Composable
fun LegalLinks() {
    val uriHandler = LocalUriHandler.current
    Row {
        TextButton(onClick = { uriHandler.openUri(API_BASE_URL + "terms") }) { Text("Terms") }
        TextButton(onClick = { uriHandler.openUri(API_BASE_URL + "privacy") }) { Text("Privacy policy") }
    }
}
