/*
 * Builds the pieces of the course unlock screen and the event handlers behind them. Two
 * composables show the selected course's description and its classify lines, and the handlers pass
 * buy type, pay type, agreement check and result confirmation to UnlockCourseViewModel. Payment
 * depends on the agreement being checked. The caller's showAgreementDialog MutableState is shared
 * by onPayClick, the dismiss and confirm handlers and the dialog's link, which all open or close
 * the same dialog.
 */
package com.telravio.deepattract.ui.screen.course

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.telravio.deepattract.ui.viewmodel.BuyCourseInfo
import com.telravio.deepattract.ui.viewmodel.UnlockCourseUiState
import com.telravio.deepattract.ui.viewmodel.UnlockCourseViewModel

@Composable
internal fun ColumnScope.UnlockTopCardDescr(uiState: State<UnlockCourseUiState>) {
    Spacer(modifier = Modifier.height(8.dp))
    // Shows an empty string when singleCourse or its descr is null. The 170 dp end padding keeps
    // the text out of the right-hand part of the row.
    Text(
        text = uiState.value.singleCourse?.descr ?: "",
        modifier = Modifier
            .fillMaxWidth()
            .padding(end = 170.dp),
        color = Color(0xFF848BAB),
        fontSize = 12.sp,
        lineHeight = 15.sp
    )
}

@Composable
internal fun ColumnScope.UnlockTopCardClassify(uiState: State<UnlockCourseUiState>) {
    Spacer(modifier = Modifier.height(8.dp))
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(end = 170.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // If classify or describes is null, the Column is left empty, but the spacer above still
        // takes up its 8 dp.
        uiState.value.classify?.describes?.forEach { item ->
            ClassifyDescrItem(item)
        }
    }
}

internal fun onBuyTypeZeroSelected(viewModel: UnlockCourseViewModel) {
    // Buy types are plain indices. Each of the three handlers sends one fixed value: 0, 1 or 2.
    viewModel.changeBuyType(0)
}

internal fun onBuyTypeOneSelected(viewModel: UnlockCourseViewModel) {
    viewModel.changeBuyType(1)
}

internal fun onBuyTypeTwoSelected(viewModel: UnlockCourseViewModel) {
    viewModel.changeBuyType(2)
}

internal fun onPayTypeChange(viewModel: UnlockCourseViewModel, payType: String) {
    viewModel.changePayType(payType)
}

internal fun onAgreementClick(navController: NavHostController) {
    // The route pattern's placeholders are filled by plain string replacement. The same title and
    // relative url are built again in the dialog link below.
    navController.navigate(
        "webView?title={title}&url={url}"
            .replace("{title}", "课程购买协议")
            .replace("{url}", "business/agreement/content/course_agreement")
    )
}

internal fun onAgreementCheckChange(viewModel: UnlockCourseViewModel, checked: Boolean) {
    viewModel.checkAgreementChange(checked)
}

// Payment needs the agreement accepted; otherwise the agreement dialog is shown first.
internal fun onPayClick(
    viewModel: UnlockCourseViewModel,
    courseInfo: State<BuyCourseInfo>,
    showAgreementDialog: MutableState<Boolean>
) {
    // Example: if the agreement is unchecked, the dialog opens and prePayment is not called.
    // Payment then goes through onConfirmAgreementAndPay.
    if (!courseInfo.value.checkAgreement) {
        showAgreementDialog.value = true
        return
    }
    viewModel.prePayment()
}

internal fun onDismissAgreementDialog(showAgreementDialog: MutableState<Boolean>) {
    showAgreementDialog.value = false
}

internal fun onConfirmAgreementAndPay(
    viewModel: UnlockCourseViewModel,
    showAgreementDialog: MutableState<Boolean>
) {
    // The dialog is closed first. Next, the agreement is marked checked in the view model so later
    // taps take the direct path in onPayClick, and only then does payment start.
    showAgreementDialog.value = false
    viewModel.checkAgreementChange(true)
    viewModel.prePayment()
}

@Composable
internal fun ColumnScope.AgreementDialogContent(
    navController: NavHostController,
    showAgreementDialog: MutableState<Boolean>
) {
    val annotatedDialogText = buildAnnotatedString {
        append("请阅读并同意")
        pushLink(
            LinkAnnotation.Clickable(
                tag = "agreement",
                styles = TextLinkStyles(
                    style = SpanStyle(
                        color = Color(0xFF8879FF),
                        textDecoration = TextDecoration.Underline
                    )
                ),
                linkInteractionListener = remember(navController) {
                    // Because the listener is remembered with navController as its only key, one
                    // instance is kept across recompositions. It closes the dialog before
                    // navigating, so the dialog is already closed when the user comes back.
                    LinkInteractionListener {
                        showAgreementDialog.value = false
                        navController.navigate(
                            "webView?title={title}&url={url}"
                                .replace("{title}", "课程购买协议")
                                .replace("{url}", "business/agreement/content/course_agreement")
                        )
                    }
                }
            )
        )
        append("《课程购买协议》")
        // Ends the link span, so only the bracketed title is underlined and clickable.
        pop()
    }
    Text(
        annotatedDialogText,
        color = Color(0xFF737599),
        fontSize = 12.sp
    )
}

internal fun onConfirmResultClick(viewModel: UnlockCourseViewModel) {
    viewModel.confirmResult()
}

/**
 * A retry makes the same confirmResult call as the first confirmation.
 */
internal fun onRetryConfirmResultClick(viewModel: UnlockCourseViewModel) {
    viewModel.confirmResult()
}
