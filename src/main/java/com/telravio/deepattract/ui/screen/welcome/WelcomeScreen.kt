/*
 * Shows a full-screen welcome splash and, once the view model reports that startup succeeded,
 * either asks for agreement in a dialog or hands control back to the caller. State comes from
 * WelcomeViewModel, and accepting the agreement goes back through it. The updated state then
 * reruns the effect that calls onStartSuccess.
 */
package com.telravio.deepattract.ui.screen.welcome

import android.app.Activity
import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.ui.component.AgreementDialog
import com.telravio.deepattract.ui.viewmodel.WelcomeViewModel

@Composable
fun WelcomeScreen(
    viewModel: WelcomeViewModel = viewModel(),
    onStartSuccess: (isFirstLaunch: Boolean) -> Unit = {},
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val navController = LocalNavHostController.current

    // The effect is keyed on both flags, so it reruns when either changes. It invokes the callback
    // only when both are true, for example right after acceptAgreement sets agreementAccepted.
    LaunchedEffect(uiState.startSuccess, uiState.agreementAccepted) {
        if (uiState.startSuccess && uiState.agreementAccepted) {
            onStartSuccess.invoke(uiState.isFirstLaunch)
        }
    }
    // The Box stacks the dialog above the splash, so the splash stays visible behind it.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        BoxWithConstraints(modifier = Modifier.fillMaxSize(), content = WelcomeSplash.splash)
        // Shown once startup succeeded but the agreement has not been accepted yet
        AgreementDialog(
            visible = uiState.startSuccess && !uiState.agreementAccepted,
            onDismissRequest = { (context as? Activity)?.finish() },
            onAgreeClick = { viewModel.acceptAgreement() },
            btnStr = "同意并继续",
            onJump = { title, url ->
                navController.navigate("webView?title={title}&url={url}".replace("{title}", Uri.encode(title)).replace("{url}", Uri.encode(url)))
            }
        )
    }
}
