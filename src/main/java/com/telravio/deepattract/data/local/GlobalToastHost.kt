/*
 * Draws what a GlobalToastManager holds: a spinner-only loading dialog while its request flag is
 * set, a paged full-screen image preview, and one toast at a time. Each toast is placed by its
 * position and coloured by its style. Its lifetime is driven here: once shown it reports
 * onToastShown, waits its duration, clears itself and reports onToastDismissed.
 */
package com.telravio.deepattract.data.local

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.telravio.deepattract.ui.component.CustomFullScreenLoadingDialog
import com.telravio.deepattract.ui.component.NetworkImage
import com.telravio.deepattract.util.noRippleClickable
import kotlinx.coroutines.delay

/** Shows what the GlobalToastManager holds: the current toast, the request overlay and the image preview. */
@Composable
fun GlobalToastHost(manager: GlobalToastManager) {
    CustomFullScreenLoadingDialog(show = manager._httpCountState.value, text = "")

    manager.imagePreviewState.value?.let { preview ->
        Dialog(onDismissRequest = { manager.clearImagePreview() }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            // Starts on the chosen image, and the page count is the URL count, so every page index
            // stays inside imageUrls.
            val pagerState = rememberPagerState(initialPage = preview.initialIndex) { preview.imageUrls.size }
            // A tap anywhere on the black pager closes the preview, as does the dialog's own
            // dismiss request.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black)
                    .noRippleClickable { manager.clearImagePreview() },
            ) { page ->
                NetworkImage(model = preview.imageUrls[page], contentScale = ContentScale.Fit, modifier = Modifier.fillMaxSize())
            }
        }
    }

    // Returning early leaves the effect below out of composition, which cancels any running timer
    // when the toast is cleared.
    val toast = manager.toastState.value ?: return
    LaunchedEffect(toast.uuid) {
        manager.onToastShown()
        // If a newer toast arrives during the wait, its uuid changes and this effect is cancelled,
        // so clear and onToastDismissed run only for a toast that stayed its full duration.
        delay(toast.duration.millis)
        manager.clear(toast)
        manager.onToastDismissed()
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding()
            .padding(horizontal = 32.dp, vertical = 64.dp),
        contentAlignment = when (toast.position) {
            ToastPosition.TOP -> Alignment.TopCenter
            ToastPosition.CENTER -> Alignment.Center
            ToastPosition.BOTTOM -> Alignment.BottomCenter
        },
    ) {
        Text(
            text = toast.message,
            color = Color.White,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .background(
                    when (toast.style) {
                        ToastStyle.DEFAULT -> Color(0xCC000000)
                        ToastStyle.INFO -> Color(0xE6252366)
                        ToastStyle.SUCCESS -> Color(0xE62E7D32)
                        ToastStyle.WARNING -> Color(0xE6E65100)
                        ToastStyle.ERROR -> Color(0xE6C62828)
                    },
                    RoundedCornerShape(8.dp),
                )
                .padding(horizontal = 16.dp, vertical = 10.dp),
        )
    }
}
