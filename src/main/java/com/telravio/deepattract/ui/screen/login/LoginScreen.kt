/*
 * Renders an SMS verification-code login screen with a quick-login entry, all driven by state
 * exposed from the user view model that a composition local provides. The phone and code fields
 * pass filtered digits to the view model through smsPhoneChange and smsCodeChange, and
 * smsLoginState flows back to supply the field values, the countdown and the agreement checkbox.
 * Before sending a code or logging in, the screen checks the phone length and the agreement flag.
 * When the agreement box is unchecked, a local dialog state records which action was requested, so
 * the agreement dialog can run that action once the user agrees. When userInfo becomes non-null,
 * the screen pops itself off the navigation back stack.
 */
package com.telravio.deepattract.ui.screen.login

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.PhoneIphone
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.telravio.R
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.data.local.LocalUserViewModel
import com.telravio.deepattract.ui.component.AgreementDialog
import com.telravio.deepattract.ui.component.BasicInput
import com.telravio.deepattract.ui.component.DefCheckBox
import com.telravio.deepattract.ui.component.GlobalState
import com.telravio.deepattract.ui.component.MainButton
import com.telravio.deepattract.ui.component.StrokeButton
import com.telravio.deepattract.util.noRippleClickable
import kotlinx.coroutines.launch

/***
 * 短信验证码登录页, 另提供手机号一键登录入口
 */
@Composable
fun SMSLoginScreen(
) {

    // The view model comes from a composition local, so this screen shares the instance provided
    // by an ancestor; every user action below calls into it instead of keeping form data locally.
    val userModel = LocalUserViewModel.current
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so
    // updates arriving while the screen is in the background are applied when it returns.
    val userInfo by userModel.userInfo.collectAsStateWithLifecycle()
    val smsState by userModel.smsLoginState.collectAsStateWithLifecycle()

    val controller = LocalNavHostController.current
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current

    // Keyed on userInfo, the effect restarts whenever that value changes, and a non-null value
    // pops this screen; if userInfo is already non-null on first composition, the screen pops
    // immediately.
    LaunchedEffect(userInfo) {
        if (userInfo != null) {
            controller.popBackStack()
        }
    }

    // Read from the current configuration, so a configuration change such as rotation yields a new
    // height on recomposition; it is only passed on to quick login.
    val screenHeightDp = LocalConfiguration.current.screenHeightDp

    GlobalState(userModel)

    // 0: 不显示协议弹窗, 1: 同意后获取验证码, 2: 同意后登录
    val verifyDialogState = remember { mutableStateOf(0) }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
    ) {

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {

            // Drawn first inside the Box so it sits behind the column; Crop scales the image to
            // cover the whole box and trims any overflow.
            Image(
                painter = painterResource(id = R.drawable.img_login_bg),
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )

            // The Scaffold's content padding is applied here, not to the background image, so the
            // image still fills the full area while the form is inset, then indented 32dp on each
            // side.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(it)
                    .padding(horizontal = 32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                Image(
                    painter = painterResource(id = R.drawable.ic_sms_login_top),
                    contentDescription = "",
                    modifier = Modifier.width(245.dp).height(153.dp)
                )

                Spacer(modifier = Modifier.height(10.dp))

                Text(
                    text = "开启你的专属关系分析",
                    color = Color(0xff252366),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold
                )

                Spacer(modifier = Modifier.height(5.dp))

                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_star_gray),
                        contentDescription = "",
                        modifier = Modifier.size(12.dp)
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = "登录后建立档案，帮你看清当前关系状态",
                        color = Color(0xff848bab),
                        fontSize = 12.sp
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Image(
                        painter = painterResource(id = R.drawable.ic_star_gray),
                        contentDescription = "",
                        modifier = Modifier.size(12.dp)
                    )
                }

                Spacer(modifier = Modifier.height(40.dp))

                Spacer(modifier = Modifier.height(12.dp))
                // The outline is drawn in drawBehind before the padding modifier, so it spans the
                // full 40dp-high row; a 20dp corner radius is half that height, which gives fully
                // rounded ends.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp)
                        .drawBehind {
                            drawRoundRect(
                                color = Color(0xffE9E5FF),
                                cornerRadius = CornerRadius(20.dp.toPx()),
                                style = Stroke(width = 1.dp.toPx())
                            )
                        }
                        .padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    Image(
                        imageVector = Icons.Default.PhoneIphone,
                        contentDescription = "",
                        modifier = Modifier
                            .size(20.dp),
                        colorFilter = ColorFilter.tint(Color(0xff26293a))
                    )

                    // The change lambda forwards text only if every character is a digit and the
                    // length is at most 11; rejected input is dropped, so the field keeps showing
                    // the previous smsState.phone. For example, "138a" is ignored, while an empty
                    // string passes because all() is true on empty text, which lets the field be
                    // cleared.
                    BasicInput(
                        modifier = Modifier
                            .weight(1f)
                            .padding(10.dp),
                        placeholderText = "请输入手机号码",
                        maxLine = 1,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        value = smsState.phone,
                        changeValue = remember(userModel){
                            { text: String ->
                                if (text.all { c -> c.isDigit() } && text.length <= 11)  userModel.smsPhoneChange(text)
                            }
                        }
                    )

                }

                Spacer(modifier = Modifier.height(12.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp)
                        .drawBehind {
                            drawRoundRect(
                                color = Color(0xffE9E5FF),
                                cornerRadius = CornerRadius(20.dp.toPx()),
                                style = Stroke(width = 1.dp.toPx())
                            )
                        }
                        .padding(start = 16.dp, end = 5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    Image(
                        imageVector = Icons.Default.Email,
                        contentDescription = "",
                        modifier = Modifier.size(20.dp),
                        colorFilter = ColorFilter.tint(Color(0xff26293a))
                    )

                    // Uses the same filter as the phone field but caps the length at 8 digits;
                    // remember(userModel) keeps one lambda instance across recompositions.
                    BasicInput(
                        modifier = Modifier
                            .weight(1f)
                            .padding(10.dp),
                        placeholderText = "请输入短信验证码",
                        maxLine = 1,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        value = smsState.smsCode,
                        changeValue = remember(userModel){
                            { text: String ->
                                if (text.all { c -> c.isDigit() } && text.length <= 8)  userModel.smsCodeChange(text)
                            }
                        }
                    )

                    // A lock time of zero or less shows the active button; a positive value such
                    // as 60 shows the text "60 秒" with a no-op click, so no new request can be
                    // sent until the value drops back to zero or below.
                    if (smsState.smsLockTime <= 0) {
                        StrokeButton(
                            width = 80.dp,
                            height = 30.dp,
                            fontSize = 10.sp,
                            text = "获取验证码",
                            onClick = remember(smsState, userModel){
                                {
                                    // The phone length is checked before the agreement, so the
                                    // agreement dialog only opens for an 11-digit number; setting
                                    // the value to 1 tells the dialog to send a code after the
                                    // user agrees.
                                    if (smsState.phone.length != 11) {
                                        userModel.alertMessage("请输入11位手机号码")
                                    } else if (!smsState.checkAgreement) {
                                        verifyDialogState.value = 1
                                    } else {
                                        userModel.sendSmsCode()
                                    }
                                }
                            }
                        )
                    }else {
                        StrokeButton(
                            width = 40.dp,
                            height = 30.dp,
                            fontSize = 10.sp,
                            text = "${smsState.smsLockTime} 秒",
                            onClick = {}
                        )
                    }
                }

                Spacer(modifier = Modifier.height(20.dp))
                // Also keyed on smsState, so the checks below always read the current phone, code
                // and agreement values.
                MainButton(
                    onClick = remember(smsState, userModel){
                        {
                            // The checks run in order: phone length, then empty code, then
                            // agreement. Only when all three pass does smsLogin run directly; an
                            // unchecked agreement sets the dialog state to 2 so that the dialog
                            // logs in afterwards. The code is only checked for being non-empty, so
                            // a code of any length from 1 to 8 digits passes.
                            if (smsState.phone.length != 11) {
                                userModel.alertMessage("请输入11位手机号码")
                            } else if (smsState.smsCode.isEmpty()) {
                                userModel.alertMessage("请输入短信验证码")
                            } else if (!smsState.checkAgreement) {
                                verifyDialogState.value = 2
                            } else {
                                userModel.smsLogin()
                            }
                        }
                    },
                    text = "登录"
                )

                Spacer(modifier = Modifier.height(30.dp))
                Text(
                    text = "其他登录方式",
                    color = Color(0xffacaeb7),
                    fontSize = 12.sp
                )
                Spacer(modifier = Modifier.height(16.dp))
                Row(
                    verticalAlignment = Alignment.Top
                ) {
                    // The launch runs in the composition-bound scope from rememberCoroutineScope,
                    // so leaving this screen cancels a quick login that is still running.
                    LoginFunc(
                        text = "一键登录",
                        icon = R.drawable.ic_other_phone_sms,
                        click = {
                            coroutineScope.launch {
                                loginScreenQuickLogin(
                                    controller,
                                    context,
                                    screenHeightDp,
                                    userModel
                                )
                            }
                        }
                    )
                }

                Spacer(modifier = Modifier.height(40.dp))
                // Both link handlers build a fixed webView route by replacing the title and url
                // placeholders with literal values; they are remembered per controller, so a new
                // controller produces new handlers.
                val tagHandler = remember(controller){ LinkInteractionListener {
                    controller.navigate(
                        "webView?title={title}&url={url}".replace("{title}", "用户协议").replace("{url}", "business/agreement/content/user_agreement")
                    )
                } }
                val tagHandler1 = remember(controller){ LinkInteractionListener {
                    controller.navigate(
                        "webView?title={title}&url={url}".replace("{title}", "隐私政策").replace("{url}", "business/agreement/content/privacy_policy")
                    )
                } }
                val autoColor = remember{
                    TextLinkStyles(
                        style = SpanStyle(
                            color = Color(0xff2196f3),
                            textDecoration = TextDecoration.Underline
                        )
                    )
                }
                // Keyed on both handlers and the link style, so the annotated string is rebuilt
                // only when those change. Each withLink span attaches its handler to the bracketed
                // title, and the plain text around the links carries no link annotation.
                val agreement = remember(tagHandler, tagHandler1, autoColor){
                    buildAnnotatedString {
                        append("我已阅读并同意")
                        withLink(LinkAnnotation.Clickable("agreement", autoColor, tagHandler)) {
                            append("《用户协议》")
                        }
                        append("和")
                        withLink(LinkAnnotation.Clickable("privacy", autoColor, tagHandler1)) {
                            append("《隐私政策》")
                        }
                    }
                }

                // A tap anywhere on the row negates the current checkAgreement value through the
                // view model; the checkbox only displays smsState.checkAgreement and holds no
                // state of its own.
                Row(
                    modifier = Modifier.noRippleClickable {
                        userModel.checkAgreement(!smsState.checkAgreement)
                    },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    DefCheckBox(
                        checkState = smsState.checkAgreement,
                        16.dp,
                        false
                    )
                    Spacer(modifier = Modifier.width(5.dp))
                    Text(
                        text = agreement,
                        color = Color(0xff737599),
                        fontSize = 12.sp
                    )
                }

                Spacer(modifier = Modifier.height(30.dp))
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_security),
                        contentDescription = "",
                        modifier = Modifier.size(17.dp)
                    )
                    Text(
                        text = "所有信息仅用于分析，不会对外泄露",
                        color = Color(0xff737599),
                        fontSize = 10.sp
                    )
                }
            }

            // Dismissing only resets the state to 0, which hides the dialog and leaves the
            // agreement flag and form values unchanged.
            val onDismissRequest = remember(verifyDialogState) { { verifyDialogState.value = 0 } }
            // On agreement, the flag is set to true first, so a later button press skips the
            // dialog. The saved state then chooses the action: 1 sends a code and any other value
            // logs in. Finally the state resets to 0, which hides the dialog. Because
            // verifyDialogState.value is read at click time, keying remember on the state holder
            // is enough.
            val onAgree = remember(userModel, verifyDialogState) {
                {
                    userModel.checkAgreement(true)
                    if (verifyDialogState.value == 1) userModel.sendSmsCode() else userModel.smsLogin()
                    verifyDialogState.value = 0
                }
            }
            // Recomputed on every recomposition from the saved request: 1 gives the send-code
            // label, and any other value gives the login label.
            val buttonText = if (verifyDialogState.value == 1) "获取验证码" else "登录"
            // Unlike the fixed links above, the title and url passed by the dialog go through
            // Uri.encode before substitution, so characters such as & or ? inside them cannot
            // split the route's query parameters.
            val onJump = remember(controller){ { title: String, url: String ->
                controller.navigate(
                    "webView?title={title}&url={url}".replace("{title}", Uri.encode(title)).replace("{url}", Uri.encode(url))
                )
            } }

            // The dialog is visible whenever the state is non-zero, that is, for both the
            // send-code and the login request.
            AgreementDialog(
                visible = verifyDialogState.value != 0,
                onDismissRequest = onDismissRequest,
                onAgreeClick = onAgree,
                btnStr = buttonText,
                onJump = onJump
            )

        }

    }

}

/**
 * Draws one tappable login entry as a column with an icon over a label, and reports taps through
 * click without a ripple. RoundedCornerShape(50) means 50 percent corners, which clips the 47dp
 * icon to a circle. The label has a fixed width of 100dp with centered text, so entries placed
 * side by side in a Row take equal space whatever their text length.
 */
@Composable
fun LoginFunc(text: String, icon: Int, click: () -> Unit) {
    Column(
        modifier = Modifier.noRippleClickable { click() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Image(
            painter = painterResource(id = icon),
            contentDescription = "",
            modifier = Modifier.size(47.dp).clip(RoundedCornerShape(50))
        )
        Spacer(modifier = Modifier.height(7.dp))
        Text(
            text = text,
            modifier = Modifier.width(100.dp),
            color = Color(0xff252366),
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )
    }
}
