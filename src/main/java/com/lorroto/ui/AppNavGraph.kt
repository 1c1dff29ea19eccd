/*
 * Builds the app's navigation graph. It reads the stored user role to choose a start route, shows
 * a spinner until that route is known, then hosts the login, parent shell, child shell and photo
 * preview routes. A single logout lambda is shared by both shells. A notification screen name can
 * move the user back to the start route.
 */
package com.lorroto.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.lorroto.data.local.TokenStore
import com.lorroto.data.repository.DeviceRepository
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

@Composable
fun AppNavGraph(notifScreen: String? = null) {
    val navController = rememberNavController()
    val tokenStore = koinInject<TokenStore>()
    val deviceRepository = koinInject<DeviceRepository>()
    val scope = rememberCoroutineScope()

    // Determine start screen from stored auth state
    val startDest by produceState<String?>(null) {
        // A role of "parent" or "child" picks the matching shell, and any other value, including
        // null, picks login. Because produceState has no keys, this lookup runs once per
        // composition of the graph.
        value = when (tokenStore.userRole()) {
            "parent" -> "parent_shell"
            "child"  -> "child_shell"
            else     -> "login"
        }
    }

    // While resolving stored state, show a spinner
    if (startDest == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        // Returning early means the NavHost is built only once a non-null start route exists, so
        // the later startDest!! cannot fail.
        return
    }

    // When a notification targets a shell other than the start one, reset to the start destination
    LaunchedEffect(startDest, notifScreen) {
        val target = when (notifScreen) {
            "child_home"  -> "child_shell"
            "parent_home" -> "parent_shell"
            else          -> return@LaunchedEffect
        }
        // Example: if startDest is "parent_shell" and notifScreen is "child_home", the target is
        // "child_shell". Since these differ, the whole back stack is cleared and "parent_shell" is
        // opened again.
        if (startDest != target) {
            navController.navigate(startDest!!) { popUpTo(0) { inclusive = true } }
        }
    }

    val onLogout: () -> Unit = {
        scope.launch {
            // Any exception while fetching or unregistering the device token is swallowed, so
            // logout always goes on to clear tokens and navigate.
            try {
                val token = deviceRepository.currentToken()
                deviceRepository.unregister(token)
            } catch (_: Exception) {}
            tokenStore.clear()
            // popUpTo(0) inclusive empties the entire back stack, so Back cannot return to a
            // signed-in shell.
            navController.navigate("login") { popUpTo(0) { inclusive = true } }
        }
    }

    NavHost(navController = navController, startDestination = startDest!!) {
        composable("login") {
            // Any role other than "child" goes to the parent shell. Popping "login" inclusively
            // removes it from the stack.
            LoginScreen(onSignedIn = { role ->
                val dest = if (role == "child") "child_shell" else "parent_shell"
                navController.navigate(dest) { popUpTo("login") { inclusive = true } }
            })
        }
        composable("parent_shell") {
            ParentShell(onLogout = onLogout)
        }
        composable("child_shell") {
            ChildShell(navController = navController, onLogout = onLogout)
        }
        composable(
            route = "photo_preview/{assignmentId}/{title}/{uri}",
            arguments = listOf(
                navArgument("assignmentId") { type = NavType.IntType },
                navArgument("title")        { type = NavType.StringType },
                navArgument("uri")          { type = NavType.StringType },
            ),
        ) { backStack ->
            val assignmentId = backStack.savedStateHandle.get<Int>("assignmentId") ?: 0
            val title        = backStack.savedStateHandle.get<String>("title")      ?: ""
            val uri          = backStack.savedStateHandle.get<String>("uri")        ?: ""

            // On submit, everything above "child_shell" is popped while the shell itself stays,
            // whereas retake pops only this preview.
            PhotoPreviewScreen(
                assignmentId = assignmentId,
                title        = title,
                photoUri     = uri,
                onSubmitted  = {
                    // Pop back to home
                    navController.popBackStack("child_shell", inclusive = false)
                },
                onRetake = { navController.popBackStack() },
            )
        }
    }
}
