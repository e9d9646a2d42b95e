/*
 * Draws the profile card of the user screen from one nullable LoginUserInfo: the avatar and
 * membership status at the top, the current relationship archive and the usage counts in the
 * middle, and a row of menu shortcuts at the bottom. A null userInfo is drawn as a logged-out
 * basic user. Each branch checks the same isVip and isBasicUser flags and decides both the text
 * and where each link leads. Most taps go straight to the NavHostController taken from the
 * composition local. Only the top row and the ask link call the toUserInfo and toChat lambdas
 * given by the caller, so the parent screen handles those two actions.
 */
package com.telravio.deepattract.ui.screen.user

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.R
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.data.local.LocalUserViewModel
import com.telravio.deepattract.data.model.LoginUserInfo
import com.telravio.deepattract.ui.component.CircularImage
import com.telravio.deepattract.ui.component.VipButton
import com.telravio.deepattract.ui.navigation.Routes
import com.telravio.deepattract.util.noRippleClickable
import dev.chrisbanes.haze.HazeDefaults
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeEffect

@Composable
fun UserInfoCard(
    hazeState: HazeState,
    userInfo: LoginUserInfo?,
    toUserInfo: () -> Unit,
    toChat: () -> Unit
) {
    // Every in-card route, whether a Routes constant or a navigateTo* helper, goes through this
    // controller, so the card must be placed under a provider of LocalNavHostController.
    val controller = LocalNavHostController.current
    val model = LocalUserViewModel.current
    val shape = RoundedCornerShape(8.dp)
    // hazeEffect draws the content behind this card through the HazeState shared with the screen,
    // tinted with 0x57FFFFFF, which is white at 0x57 = 87/255, about 34% alpha. The card only
    // shows a blurred backdrop if some ancestor marks that content as a haze source with the same
    // state.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .hazeEffect(state = hazeState, style = HazeDefaults.style(
                backgroundColor = Color(0x57FFFFFF)
            ))
            .drawBehind {
                // Drawn behind all children, this 60dp white rounded shape starts at (-5dp, -5dp),
                // so it spans -5dp to 55dp on both axes and sticks out past the card's top-left
                // corner.
                drawRoundRect(color = Color(255, 255, 255),
                    topLeft = Offset(-5.dp.toPx(), -5.dp.toPx()),
                    size = Size(60.dp.toPx(), 60.dp.toPx()),
                    cornerRadius = CornerRadius(60.dp.toPx(), 60.dp.toPx()))
            },
        contentAlignment = Alignment.TopStart
    ) {
        // The 16dp horizontal and 13dp vertical padding sets the inset for all three sections and
        // both dividers below.
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = 16.dp,
                vertical = 13.dp
            )) {
            // 用户信息
            Row(modifier = Modifier
                .fillMaxWidth()
                .noRippleClickable { toUserInfo() }) {
                // 头像
                Box(Modifier.size(64.dp), contentAlignment = Alignment.TopStart) {
                    // The avatar URL is null whenever the user or its avatarAttr is null, and
                    // CircularImage is then given that null model.
                    var avatarUrl = userInfo?.avatarAttr?.url
                    CircularImage(64.dp, model = avatarUrl)
                    if (userInfo?.isVip() == true) {
                        // The badge is pinned to the bottom-end corner of the 64dp avatar box. The
                        // background is applied before the padding, so the gradient fills the
                        // whole 17dp circle while the icon is drawn in the inner 17 - 2×4 = 9dp.
                        Image(
                            painterResource(R.drawable.ic_vip_xxa),
                            contentDescription = "",
                            modifier = Modifier
                                .size(17.dp)
                                .align(Alignment.BottomEnd)
                                .background(
                                    brush = Brush.verticalGradient(
                                        listOf(
                                            Color(255, 255, 255),
                                            Color(255, 235, 196)
                                        )
                                    ),
                                    shape = CircleShape
                                )
                                .padding(4.dp)
                        )
                    }
                }
                Spacer(modifier = Modifier.width(8.dp))
                // 昵称
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.SpaceBetween) {
                    // A null user shows the fixed "not logged in" label, and a missing nickname on
                    // a real user shows the same label.
                    var nickname = userInfo?.nickname ?: "未登录"
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f) lets the nickname take only the space left after the renew
                        // button, so a long name is cut to one line with an ellipsis rather than
                        // pushing the button out.
                        Text(
                            modifier = Modifier.weight(1f),
                            text = nickname,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 16.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            color = Color(37, 35, 102, 255)
                        )
                        // This renew button appears for every VIP, including members with no end
                        // time. That differs from the right-hand renew button further down, which
                        // also needs vipEndTime.
                        if (userInfo?.isVip() == true) {
                            Spacer(modifier = Modifier.width(4.dp))
                            VipButton(modifier = Modifier, onClick = { controller.navigate(Routes.VIP_DETAIL) }) {
                                Text(
                                    "续费",
                                    fontSize = 8.sp,
                                    color = Color(238, 185, 92, 255),
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier.padding(horizontal = 3.dp)
                                )
                            }
                        }
                    }
                    if (userInfo?.isVip() == true) {
                        Text("Deep Attract会员", fontSize = 11.sp, color = Color(37, 35, 102, 255))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Image(painterResource(R.drawable.ic_checkbox_line_checked),
                                contentDescription = "",
                                modifier = Modifier.size(9.dp))
                            Text("已解锁深度分析能力", fontSize = 11.sp, lineHeight = 11.sp, color = Color(136, 121, 255, 255))
                        }
                        // When getVipEndTimeDate returns null, the expiry line reads "permanent
                        // member" in place of a date.
                        Text("到期时间：${userInfo?.getVipEndTimeDate() ?: "永久会员"}",
                            fontSize = 11.sp, lineHeight = 11.sp, color = Color(136, 121, 255, 255))
                    } else {
                        // Non-VIP users, and a null user, get two promotional lines in place of
                        // the three VIP lines.
                        Text("暂未开通 Deep Attract 会员", fontSize = 11.sp, lineHeight = 11.sp, color = Color(37, 35, 102, 255))
                        Text("开通后解锁深度分析能力", fontSize = 11.sp, lineHeight = 11.sp, color = Color(132, 139, 171, 255))
                    }
                }
                Spacer(modifier = Modifier.width(4.dp))
                // 右侧
                Column(horizontalAlignment = Alignment.End) {
                    // The whole icon-and-label row is the tap target, and it opens settings
                    // through the controller helper.
                    Row(
                        modifier = Modifier.noRippleClickable { controller.navigateToSetting() },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(painterResource(R.drawable.ic_setting), contentDescription ="", modifier = Modifier.size(15.dp))
                        Spacer(modifier = Modifier.width(4.dp))
                        Text("设置", fontSize = 14.sp, color = Color(136, 121, 255, 255))
                    }
                    Spacer(modifier = Modifier.height(11.dp))
                    // The elvis default treats a null user as basic, so a logged-out visitor sees
                    // the subscribe button. Only a non-null user whose isBasicUser() returns false
                    // reaches the else branch.
                    if (userInfo?.isBasicUser() ?: true) {
                        // 开通会员
                        VipButton(onClick = { controller.navigate(Routes.VIP_DETAIL) }) {
                            Text("开通会员", fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                                color = Color(255, 255, 255, 255),
                                modifier = Modifier.padding(horizontal = 2.dp))
                        }
                    } else {
                        // 续费
                        if ((userInfo?.isVip() != false) && (userInfo?.vipEndTime != null)) {
                            // userInfo is known non-null here, so this button needs isVip() to be
                            // true and a non-null vipEndTime. A member who is not basic, is VIP
                            // and has no end time gets no button in this column.
                            VipButton(onClick = { controller.navigate(Routes.VIP_DETAIL) }) {
                                Text(text = "续费",
                                    fontSize = 8.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = Color(238, 185, 92, 255),
                                    modifier=Modifier.padding(horizontal = 3.dp))
                            }
                        }
                    }
                }
            }
            // With 14dp of padding above and below, this 1dp divider takes 29dp of vertical space.
            // The same holds for the divider before the menu row.
            HorizontalDivider(thickness = 1.dp,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 14.dp),
                color = Color(229, 228, 247, 255))
            // 信息
            Row(modifier = Modifier
                .fillMaxWidth()
                .height(65.dp), verticalAlignment = Alignment.Top) {
                // 档案
                Row(modifier = Modifier
                    .weight(198f)
                    .fillMaxHeight(),verticalAlignment = Alignment.CenterVertically) {
                    Image(painterResource(R.drawable.ic_user_love),
                        contentDescription = "",
                        modifier = Modifier.size(40.dp))
                    Spacer(modifier = Modifier.width(8.dp))
                    // The default archive alone decides whether the archive half shows the
                    // relationship summary with its three links or the empty state with only the
                    // archive-list link.
                    var defaultArchive = userInfo?.defaultArchive
                    Column(modifier = Modifier.weight(1f)) {
                        if (defaultArchive != null) {
                            Text("当前重点关系", fontSize = 11.sp, lineHeight = 13.sp, color = Color(132, 139, 171, 255))
                            Spacer(modifier = Modifier.height(4.dp))
                            // When the archive has no lastAnalyze, the label falls back to an
                            // empty string, so the line reads the name followed by " · " and
                            // nothing after it.
                            Text("${defaultArchive.name} · ${defaultArchive.lastAnalyze?.analyzeResultLabel ?: ""}", fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                                lineHeight = 15.sp,
                                color = Color(37, 35, 102, 255),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1)
                            Spacer(modifier = Modifier.height(4.dp))
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // With no lastAnalyzeId, the link replaces the {archiveId}
                                // placeholder in ARCHIVE_UPLOAD_IMAGE with this archive's id. An
                                // id of 42 becomes "42" in the route, which starts a new analysis.
                                if (defaultArchive.lastAnalyzeId == null) {
                                    Text("暂无分析 >", modifier = Modifier.noRippleClickable { controller.navigate(Routes.ARCHIVE_UPLOAD_IMAGE.replace("{archiveId}", defaultArchive.archiveId.toString())) },
                                        fontSize = 11.sp, lineHeight = 13.sp, color = Color(132, 139, 171, 255),
                                        overflow = TextOverflow.Clip, maxLines = 1)
                                } else {
                                    // With an existing analysis, the whole userInfo is passed to
                                    // the controller helper, which picks the result to open.
                                    Text("查看分析 >", modifier = Modifier.noRippleClickable { controller.navigateToAnalyzeResult(userInfo) },
                                        fontSize = 11.sp, lineHeight = 13.sp, color = Color(132, 139, 171, 255),
                                        overflow = TextOverflow.Clip, maxLines = 1)
                                }
                                VerticalDivider(thickness = 1.dp,
                                    modifier = Modifier
                                        .height(11.dp)
                                        .padding(horizontal = 8.dp),
                                    color = Color(187, 187, 201, 255))
                                // The archive-list link is repeated in both branches, so it stays
                                // reachable whether or not a default archive exists.
                                Text("档案管理 >", modifier = Modifier.noRippleClickable { controller.navigate(Routes.ARCHIVE_LIST) },
                                    fontSize = 11.sp, lineHeight = 13.sp, color = Color(132, 139, 171, 255),
                                    overflow = TextOverflow.Clip, maxLines = 1)
                            }
                        } else {
                            Text("暂无档案", fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                                lineHeight = 15.sp,
                                color = Color(37, 35, 102, 255),
                                overflow = TextOverflow.Clip,
                                maxLines = 1)
                            Spacer(modifier = Modifier.height(4.dp))
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text("档案管理 >", modifier = Modifier.noRippleClickable { controller.navigate(Routes.ARCHIVE_LIST) },
                                    fontSize = 11.sp, lineHeight = 13.sp, color = Color(132, 139, 171, 255),
                                    overflow = TextOverflow.Clip, maxLines = 1)
                            }
                        }
                    }
                }
                Spacer(modifier = Modifier.width(5.dp))
                // 提问/次数
                Row(modifier = Modifier
                    .weight(123f)
                    .fillMaxHeight(),verticalAlignment = Alignment.CenterVertically) {
                    // Both the icon and the column below switch on the same isBasicUser check,
                    // with a null user again counting as basic. Basic users see daily questions,
                    // and other users see deep-analysis credits.
                    Image(painterResource(if (userInfo?.isBasicUser() ?: true) {R.drawable.ic_user_chat} else {R.drawable.ic_user_analyze}),
                        contentDescription = "",
                        modifier = Modifier.size(40.dp))
                    Spacer(modifier = Modifier.width(8.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        if (userInfo?.isBasicUser() ?: true) {
                            Text("提问次数", fontSize = 11.sp, lineHeight = 13.sp, color = Color(132, 139, 171, 255),
                                overflow = TextOverflow.Ellipsis, maxLines = 1)
                            Spacer(modifier = Modifier.height(4.dp))
                            Row(verticalAlignment = Alignment.Bottom) {
                                // alignByBaseline lines up the 11sp and 14sp texts on their text
                                // baseline rather than their box bottoms. The non-basic row below
                                // uses only Alignment.Bottom.
                                Text("今日", modifier = Modifier.alignByBaseline(),
                                    fontSize = 11.sp, lineHeight = 13.sp, color = Color(132, 139, 171, 255))
                                // A null user or null count is shown as 0.
                                Text((userInfo?.questionCount ?: 0).toString(), modifier = Modifier.alignByBaseline(),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                    lineHeight = 15.sp,
                                    color = Color(37, 35, 102, 255))
                                Text("次", modifier = Modifier.alignByBaseline(),
                                    fontSize = 11.sp, lineHeight = 13.sp, color = Color(132, 139, 171, 255))
                            }
                            Spacer(modifier = Modifier.height(4.dp))
                            Row {
                                // Asking is handed to the caller's toChat lambda rather than to a
                                // route.
                                Text("去提问 >", modifier = Modifier.noRippleClickable { toChat() },
                                    fontSize = 11.sp, lineHeight = 13.sp, color = Color(136, 121, 255, 255))
                            }
                        } else {
                            Text("深度分析", fontSize = 11.sp, lineHeight = 13.sp, color = Color(132, 139, 171, 255),
                                overflow = TextOverflow.Ellipsis, maxLines = 1)
                            Spacer(modifier = Modifier.height(4.dp))
                            Row(verticalAlignment = Alignment.Bottom) {
                                Text("可用", fontSize = 11.sp, lineHeight = 13.sp, color = Color(132, 139, 171, 255))
                                // analyzeCount falls back to 0 the same way as questionCount does
                                // above.
                                Text((userInfo?.analyzeCount ?: 0).toString(), fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                    lineHeight = 15.sp,
                                    color = Color(37, 35, 102, 255))
                                Text("次", fontSize = 11.sp, lineHeight = 13.sp, color = Color(132, 139, 171, 255))
                            }
                            Spacer(modifier = Modifier.height(4.dp))
                            Row {
                                Text("去使用 >", modifier = Modifier.noRippleClickable {
                                    // Without a default archive id, the user is sent to create an
                                    // archive first. Otherwise they go straight to uploading
                                    // images for the default archive.
                                    if (userInfo?.defaultArchive?.archiveId == null) {
                                        controller.navigate(Routes.CREATE_ARCHIVE)
                                    } else {
                                        // The null check above lets userInfo and its
                                        // defaultArchive be read here without safe calls. The id
                                        // fills the same {archiveId} placeholder as the archive
                                        // half does.
                                        controller.navigate(Routes.ARCHIVE_UPLOAD_IMAGE.replace("{archiveId}", userInfo.defaultArchive.archiveId.toString()))
                                    }
                                },
                                    fontSize = 11.sp, lineHeight = 13.sp, color = Color(136, 121, 255, 255))
                            }
                        }
                    }
                }
            }
            HorizontalDivider(thickness = 1.dp,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 14.dp),
                color = Color(229, 228, 247, 255))
            // 菜单
            Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically) {
                // SpaceBetween pins the first and last menu entries to the row edges and centers
                // the middle one. Each call passes a label, a drawable and a navigation action.
                UserMenuBtn("我的收藏", R.drawable.ic_user_menu_cl) {
                    controller.navigate(Routes.COURSE_COLLECT)
                }
                UserMenuBtn("我的订单", R.drawable.ic_user_menu_od) {
                    controller.navigate(Routes.USER_ORDER)
                }
                UserMenuBtn("帮助中心", R.drawable.ic_user_menu_hp) {
                    // Unlike its neighbours, help opens through a controller helper rather than a
                    // Routes constant.
                    controller.navigateToHelpDoc()
                }
            }
        }
    }
}
