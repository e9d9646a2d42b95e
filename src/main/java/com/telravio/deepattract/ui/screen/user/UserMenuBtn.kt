/*
 * Supplies the parts of the user screen's menu: a rounded white outline modifier, a VIP badge row,
 * navigation helpers on NavHostController that build route strings, and private wrappers that hand
 * navigation lambdas to UserInfoViewModel.requireLogin. UserMenuBtn is a clickable icon-and-label
 * row that calls whatever onclick lambda it is given, so any of these navigation actions can be
 * plugged into it. Navigation works by passing a route such as "setting" or
 * "archiveAnalyzeResult/<id>" to navigate.
 */
package com.telravio.deepattract.ui.screen.user

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.telravio.R
import com.telravio.deepattract.data.model.LoginUserInfo
import com.telravio.deepattract.ui.viewmodel.UserInfoViewModel
import com.telravio.deepattract.util.toPx
import com.telravio.deepattract.util.toSp

// White 1dp rounded outline drawn behind the card content
fun Modifier.drawCardBorder(): Modifier = drawBehind {
    // The Stroke style draws only the outline, not a fill. The dp values are converted with the
    // DrawScope's density, so the 1dp width and 8dp radius scale with the screen.
    drawRoundRect(
        color = Color.White,
        cornerRadius = CornerRadius(8.dp.toPx()),
        style = Stroke(width = 1.dp.toPx())
    )
}

// Content of the VIP button: badge icon followed by the user's VIP code
@Composable
private fun BoxScope.vipCodeBadge(
    info: LoginUserInfo,
) {
    // The 8dp horizontal padding keeps the icon and code off the button edges. Vertical centering
    // lines up the 10dp icon with the 9sp text.
    Row(
        modifier = Modifier.padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_vip_xxa),
            contentDescription = "",
            modifier = Modifier.size(10.dp)
        )
        Spacer(Modifier.width(2.dp))
        // The line height is 18dp, converted to pixels and then to sp through the project's util
        // helpers, so the text row's height is set in dp terms.
        Text(
            text = info.vipCode,
            color = Color(0xFF7A4500),
            fontSize = 9.sp,
            lineHeight = 18.dp.toPx().toSp()
        )
    }
}

fun NavHostController.navigateToSetting() = navigate("setting")

/**
 * The {analyzeId} placeholder is replaced with lastAnalyzeId in string form. For id 42 the route
 * is "archiveAnalyzeResult/42". When defaultArchive or lastAnalyzeId is null, the segment becomes
 * the text "null".
 */
fun NavHostController.navigateToAnalyzeResult(info: LoginUserInfo) =
    navigate("archiveAnalyzeResult/{analyzeId}".replace("{analyzeId}", info.defaultArchive?.lastAnalyzeId.toString()))

fun NavHostController.navigateToHelpDoc() = navigate("helpDoc")

/**
 * Each loginThen wrapper passes its navigation to requireLogin as a lambda. Whether and when that
 * lambda runs is decided by requireLogin, not here.
 */
private fun UserInfoViewModel.loginThenOpenAction(action: () -> Unit) =
    requireLogin { action() }

private fun UserInfoViewModel.loginThenNavigateSetting(controller: NavHostController) =
    requireLogin { controller.navigateToSetting() }

private fun UserInfoViewModel.loginThenNavigateVip(controller: NavHostController) =
    requireLogin { navigateToVipDetail(controller) }

private fun UserInfoViewModel.loginThenNavigateArchiveList(controller: NavHostController) =
    requireLogin { navigateToArchiveList(controller) }

private fun UserInfoViewModel.loginThenNavigateArchiveListAlt(controller: NavHostController) =
    requireLogin { navigateToArchiveListAlt(controller) }

private fun UserInfoViewModel.loginThenNavigateAnalyze(navigateToAnalyze: () -> Unit) =
    requireLogin { navigateToAnalyze() }

/**
 * Both info and the controller are forwarded inside the lambda, because navigateToArchiveUpload
 * takes the user's data as well as the controller.
 */
private fun UserInfoViewModel.loginThenNavigateArchiveUpload(info: LoginUserInfo, controller: NavHostController) =
    requireLogin { navigateToArchiveUpload(info, controller) }

private fun UserInfoViewModel.loginThenNavigateCourseCollect(controller: NavHostController) =
    requireLogin { navigateToCourseCollect(controller) }

private fun UserInfoViewModel.loginThenNavigateUserOrder(controller: NavHostController) =
    requireLogin { navigateToUserOrder(controller) }

@Composable
fun UserMenuBtn(text: String, @DrawableRes icon: Int, onclick: () -> Unit) {
    // clickable is applied before padding, so the 16dp horizontal padding counts as part of the
    // touch area.
    Row(
        modifier = Modifier
            .clickable { onclick() }
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label doubles as the icon's content description, so accessibility services read the
        // same text that is shown beside the icon.
        Image(
            painter = painterResource(icon),
            contentDescription = text,
            modifier = Modifier.size(13.dp)
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = text,
            color = Color(0xFF252366),
            fontSize = 11.sp
        )
    }
}
