/*
 * Shows a captured photo for one assignment and lets the user either go back to retake it or
 * submit it through ChildHomeViewModel. The view model's set of in-progress assignment ids drives
 * an inProgress flag that disables every control and shows a progress bar while this assignment is
 * being submitted. Snackbar events from the view model's event stream are shown here. The screen
 * navigates only through its two callbacks: onRetake for both back and retake, and onSubmitted,
 * which is handed to submitWithPhoto.
 */
package com.lorroto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import org.koin.compose.viewmodel.koinViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PhotoPreviewScreen(
    assignmentId: Int,
    title: String,
    photoUri: String,
    onSubmitted: () -> Unit,
    onRetake: () -> Unit,
) {
    val viewModel: ChildHomeViewModel = koinViewModel()
    val inProgressIds by viewModel.actionInProgressIds.collectAsState()
    // The flag is recomputed on each emission of the id set, so it clears once the view model
    // drops this id; for example, with the set {3, 7} and assignmentId 7, all buttons are
    // disabled.
    val inProgress = assignmentId in inProgressIds

    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on Unit, so the collector starts once when the screen enters composition and is
    // cancelled when it leaves; showSnackbar suspends until the snackbar is dismissed, so later
    // events wait their turn.
    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            if (event is ChildHomeEvent.ShowSnackbar) {
                snackbarHostState.showSnackbar(event.message)
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Photo Preview") },
                navigationIcon = {
                    IconButton(onClick = onRetake, enabled = !inProgress) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AsyncImage(
                model = photoUri,
                contentDescription = "Photo preview",
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.Fit,
            )
            Spacer(modifier = Modifier.height(16.dp))
            // While the upload is in progress, the gap above the buttons grows from 8dp to 40dp
            // (16 + 16 + 8), so the buttons shift down.
            if (inProgress) {
                LinearProgressIndicator(
                    modifier = Modifier
                        .fillMaxWidth()
                        .semantics { contentDescription = "Uploading photo" },
                )
                Spacer(modifier = Modifier.height(16.dp))
            }
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
            ) {
                OutlinedButton(onClick = onRetake, enabled = !inProgress) {
                    Text("Retake")
                }
                // Disabling this button while this assignment is in progress keeps a second tap
                // from starting another submit for it.
                Button(
                    onClick = { viewModel.submitWithPhoto(assignmentId, title, photoUri, onSubmitted) },
                    enabled = !inProgress,
                ) {
                    Text("Submit with Photo")
                }
            }
        }
    }
}
