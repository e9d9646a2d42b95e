/*
 * Compose building blocks for the app's dialogs. A shared white card and button row back the
 * message, alert and login dialogs. Alongside them are the agreement, loading, bottom-sheet,
 * permission-tip and empty-state views. Each one is shown by a parameter or by whether the caller
 * composes it, and it hands every dismissal back through callbacks instead of keeping its own
 * shown state. The agreement text carries link annotations that are decoded on tap and passed to
 * onJump.
 */
package com.telravio.deepattract.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewModelScope
import com.telravio.R
import com.telravio.deepattract.data.local.LocalUserViewModel
import com.telravio.deepattract.ui.theme.TextPrimary
import com.telravio.deepattract.ui.theme.TextSecondary
import com.telravio.deepattract.util.noRippleClickable
import kotlinx.coroutines.launch

/** White rounded card of the app's dialogs. */
@Composable
private fun DialogCard(onDismissRequest: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // Back and outside taps call onDismissRequest, but the dialog only goes away when the caller
    // stops composing it.
    Dialog(onDismissRequest = onDismissRequest) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(16.dp))
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            content()
        }
    }
}

/**
 * With no dismissText only a 200 dp confirm button shows; with one, both buttons are 120 dp with a
 * 12 dp gap between them.
 */
@Composable
private fun DialogButtons(confirmText: String, dismissText: String?, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    Row(horizontalArrangement = Arrangement.Center) {
        if (dismissText != null) {
            StrokeButton(onClick = onDismiss, width = 120.dp, height = 40.dp, text = dismissText)
            Spacer(Modifier.width(12.dp))
        }
        MainButton(onClick = onConfirm, width = if (dismissText != null) 120.dp else 200.dp, height = 40.dp, text = confirmText)
    }
}

/**
 * Title, message and extra content each get their 12 dp spacer only when present; because
 * dismissText cannot be null, both buttons always show and cancel shares onDismiss with outside
 * taps.
 */
@Composable
fun MessageDialog(
    title: String? = "提示",
    message: String? = null,
    confirmText: String = "确定",
    dismissText: String = "取消",
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    content: (@Composable ColumnScope.() -> Unit)? = null,
) {
    DialogCard(onDismissRequest = onDismiss) {
        title?.let { Text(it, color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold) }
        message?.let {
            Spacer(Modifier.height(12.dp))
            Text(it, color = TextSecondary, fontSize = 14.sp, textAlign = TextAlign.Center)
        }
        content?.let {
            Spacer(Modifier.height(12.dp))
            it(this)
        }
        Spacer(Modifier.height(20.dp))
        DialogButtons(confirmText, dismissText, onConfirm, onDismiss)
    }
}

/**
 * A one-button alert in which back, an outside tap and the button all call onConfirm, so the
 * caller has a single close path.
 */
@Composable
fun AlertMsgDialog(title: String = "提示", message: String, onConfirm: () -> Unit) {
    DialogCard(onDismissRequest = onConfirm) {
        Text(title, color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        Text(message, color = TextSecondary, fontSize = 14.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(20.dp))
        DialogButtons("确定", null, onConfirm, onConfirm)
    }
}

/** The user agreement and privacy policy, opened in the web view through [onJump]; declining calls [onDismissRequest]. */
@Composable
fun AgreementDialog(
    visible: Boolean,
    onDismissRequest: () -> Unit,
    onAgreeClick: () -> Unit,
    btnStr: String,
    onJump: (title: String, url: String) -> Unit,
) {
    if (!visible) return
    // Back and outside taps are disabled and the dismiss request is empty, so only the agree
    // button or the decline text can end it.
    Dialog(onDismissRequest = {}, properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(16.dp)),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(painterResource(R.drawable.ic_dialog_top), contentDescription = null, modifier = Modifier.fillMaxWidth().height(80.dp))
            Text("用户协议与隐私政策", color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(12.dp))
            // Each entry pairs the shown label with a page title and a backend path.
            val links = listOf(
                "《用户协议》" to ("用户协议" to "business/agreement/content/user_agreement"),
                "《隐私政策》" to ("隐私政策" to "business/agreement/content/privacy_policy"),
            )
            val text: AnnotatedString = buildAnnotatedString {
                append("欢迎使用！请您仔细阅读并充分理解")
                links.forEachIndexed { index, (label, target) ->
                    if (index > 0) append("和")
                    // Title and path are packed into one string joined by '|' and split at the
                    // first '|', so a title must not contain that character.
                    pushStringAnnotation("URL", target.first + "|" + target.second)
                    withStyle(SpanStyle(color = Color(0xFF8879FF))) { append(label) }
                    pop()
                }
                // The agree button's own label is quoted, so the sentence always names the button
                // the user presses.
                append("，点击“$btnStr”即表示您已阅读并同意上述协议。")
            }
            ClickableText(
                text = text,
                style = TextStyle(color = TextSecondary, fontSize = 14.sp),
                modifier = Modifier.padding(horizontal = 20.dp),
            ) { offset ->
                text.getStringAnnotations("URL", offset, offset).firstOrNull()?.let {
                    // Only taps on a link label find an annotation; taps on the plain text do
                    // nothing.
                    onJump(it.item.substringBefore('|'), it.item.substringAfter('|'))
                }
            }
            Spacer(Modifier.height(20.dp))
            MainButton(onClick = onAgreeClick, width = 240.dp, height = 44.dp, text = btnStr)
            Spacer(Modifier.height(8.dp))
            Text("不同意", color = TextSecondary, fontSize = 14.sp, modifier = Modifier.noRippleClickable(onClick = onDismissRequest).padding(8.dp))
            Spacer(Modifier.height(12.dp))
        }
    }
}

/** Asks a logged-out user to log in; confirming starts the login flow. */
@Composable
fun LoginDialog(onCancelRequest: () -> Unit) {
    // Read from the composition local so that the dialog can start login without the caller
    // passing the view model in.
    val userViewModel = LocalUserViewModel.current
    DialogCard(onDismissRequest = onCancelRequest) {
        Image(painterResource(R.drawable.ic_login_dialog_1), contentDescription = null, modifier = Modifier.size(64.dp))
        Spacer(Modifier.height(12.dp))
        Text("请先登录", color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Text("登录后即可使用全部功能", color = TextSecondary, fontSize = 14.sp)
        Spacer(Modifier.height(20.dp))
        DialogButtons("去登录", "取消", {
            onCancelRequest()
            // In the view model's scope: closing the dialog cancels its own scope before the login starts.
            userViewModel.viewModelScope.launch { userViewModel.navLogin() }
        }, onCancelRequest)
    }
}

@Composable
fun CustomFullScreenLoadingDialog(show: Boolean, text: String) {
    // It has no dismiss path at all, so it stays on screen until show turns false.
    if (!show) return
    Dialog(onDismissRequest = {}, properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)) {
        Column(
            modifier = Modifier
                .background(Color(0xCC000000), RoundedCornerShape(12.dp))
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CircularProgressIndicator(color = Color.White, strokeWidth = 3.dp, modifier = Modifier.size(36.dp))
            // With empty text only the spinner shows.
            if (text.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                Text(text, color = Color.White, fontSize = 14.sp)
            }
        }
    }
}

@Composable
fun BottomSheetDialog(showState: Boolean, dismissCallback: () -> Unit, content: @Composable () -> Unit) {
    if (!showState) return
    // Swiping down, an outside tap or back all call dismissCallback, and no drag handle is drawn.
    ModalBottomSheet(onDismissRequest = dismissCallback, containerColor = Color.White, dragHandle = null) {
        content()
    }
}

/** Tells why a permission is asked for, above the system's request. */
@Composable
fun PermissionTipDialog(show: Boolean, tip: String) {
    if (!show) return
    // This is not a window dialog but a full-size Box in the caller's layout, with the tip banner
    // placed below the status bar.
    Box(Modifier.fillMaxSize()) {
        Text(
            tip,
            color = Color.White,
            fontSize = 14.sp,
            modifier = Modifier
                .statusBarsPadding()
                .padding(12.dp)
                .fillMaxWidth()
                .background(Color(0xE6252366), RoundedCornerShape(8.dp))
                .padding(12.dp),
        )
    }
}

@Composable
fun EmptyData(modifier: Modifier = Modifier, text: String) {
    // Centred within whatever size the caller's modifier gives it.
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        Image(painterResource(R.drawable.ic_empty_data), contentDescription = null, modifier = Modifier.size(120.dp))
        Spacer(Modifier.height(12.dp))
        Text(text, color = TextSecondary, fontSize = 14.sp)
    }
}
