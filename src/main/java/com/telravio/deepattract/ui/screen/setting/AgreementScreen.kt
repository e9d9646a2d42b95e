/*
 * Builds a screen listing four agreement documents: a header illustration with two lines of text,
 * a white shadowed card of tappable rows, and a banner pinned to the bottom. Each row is drawn by
 * AgreementItem, which only lays out an icon, title, subtitle and chevron and passes taps to the
 * lambda it is given. The lambdas built in AgreementListScreen fill the title and url placeholders
 * of a "webView" route and navigate there through the controller read from LocalNavHostController.
 * Apart from the card's remembered scroll position, the screen holds no state.
 */
package com.telravio.deepattract.ui.screen.setting

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.NavigateNext
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.telravio.R
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.util.noRippleClickable

/**
 * 协议列表页面
 */
@Composable
fun AgreementListScreen() {
    // Read once per composition and captured by every row's click lambda below, so it must be the
    // controller that owns the "webView?title={title}&url={url}" destination.
    val navController = LocalNavHostController.current

    // The content lambda's innerPadding is applied to the root Column so nothing is drawn under
    // the bar supplied as agreementScreenTitle.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = agreementScreenTitle
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The fixed header (illustration, heading, tagline and these spacers) keeps its size,
            // and the card container below gets whatever height is left.
            Spacer(modifier = Modifier.height(5.dp))
            // 顶部插图
            Image(
                painter = painterResource(R.drawable.ic_agreement_top),
                contentDescription = "",
                modifier = Modifier
                    .width(250.dp)
                    .height(129.dp),
                contentScale = ContentScale.Crop
            )

            Spacer(modifier = Modifier.height(9.dp))

            Text(
                text = "我们非常重视你的隐私",
                color = Color(0xFF252366),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )

            Text(
                text = "透明的隐私政策，严格的数据保护",
                color = Color(0xFF4D4B82),
                fontSize = 13.sp,
            )

            // Gap between the tagline and the card; the card itself adds no top padding.
            Spacer(modifier = Modifier.height(16.dp))

            // 卡片容器
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                horizontalAlignment = Alignment.Start
            ) {
                // Modifier order matters here: padding comes first so the shadow and white
                // background are inset 16dp from the screen edges, and verticalScroll comes last
                // so rows scroll inside the rounded background. With wrapContentHeight the card is
                // only as tall as its rows. Once the rows outgrow the weighted parent, they scroll
                // instead of pushing the bottom banner off screen.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(horizontal = 16.dp, vertical = 0.dp)
                        .dropShadow(
                            shape = RoundedCornerShape(8.dp),
                            shadow = Shadow(
                                radius = 8.dp,
                                color = Color(0x148879FF),
                                offset = DpOffset(0.dp, 4.dp),
                                alpha = 0.3f
                            )
                        )
                        .background(Color.White, shape = RoundedCornerShape(8.dp))
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Each click builds the route by plain text replacement, for example
                    // "webView?title=隐私政策&url=business/agreement/content/privacy_policy". The url
                    // is passed as a relative path, exactly as written.
                    AgreementItem(
                        icon = R.drawable.ic_set_about,
                        title = "隐私政策",
                        subtitle = "了解我们如何收集、使用和保护你的信息",
                        click = {
                            navController.navigate(
                                "webView?title={title}&url={url}"
                                    .replace("{title}", "隐私政策")
                                    .replace(
                                        "{url}",
                                        "business/agreement/content/privacy_policy"
                                    )
                            )
                        }
                    )

                    // Dividers are inset 16dp on both sides to line up with the rows' own 16dp
                    // padding, and they appear only between rows, so there are three for four
                    // items.
                    HorizontalDivider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 0.dp),
                        color = Color(0xFFF5F5F5)
                    )

                    // Same route pattern as above, only with the user-agreement title and path.
                    AgreementItem(
                        icon = R.drawable.ic_set_user,
                        title = "用户协议",
                        subtitle = "使用Deep Attract 服务的条款协议",
                        click = {
                            navController.navigate(
                                "webView?title={title}&url={url}"
                                    .replace("{title}", "用户协议")
                                    .replace(
                                        "{url}",
                                        "business/agreement/content/user_agreement"
                                    )
                            )
                        }
                    )

                    HorizontalDivider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 0.dp),
                        color = Color(0xFFF5F5F5)
                    )

                    // Same route pattern, with the membership-agreement title and path.
                    AgreementItem(
                        icon = R.drawable.ic_set_user,
                        title = "会员协议",
                        subtitle = "了解会员权益和规则",
                        click = {
                            navController.navigate(
                                "webView?title={title}&url={url}"
                                    .replace("{title}", "会员协议")
                                    .replace(
                                        "{url}",
                                        "business/agreement/content/vip_agreement"
                                    )
                            )
                        }
                    )

                    HorizontalDivider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 0.dp),
                        color = Color(0xFFF5F5F5)
                    )

                    // Last row, so no divider follows it. Its route points at the course-purchase
                    // agreement path.
                    AgreementItem(
                        icon = R.drawable.ic_set_user,
                        title = "课程购买协议",
                        subtitle = "了解课程购买的权益和规则",
                        click = {
                            navController.navigate(
                                "webView?title={title}&url={url}"
                                    .replace("{title}", "课程购买协议")
                                    .replace(
                                        "{url}",
                                        "business/agreement/content/course_agreement"
                                    )
                            )
                        }
                    )
                }
            }

            // 底部安全提示条
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
                    .background(Color(0xFFF3F0FD), RoundedCornerShape(8.dp))
                    .padding(vertical = 11.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The outer padding(16.dp) on the Row acts as a margin outside the tinted
                // background. The later vertical padding and these 8dp spacers are the inner
                // spacing on each side.
                Spacer(modifier = Modifier.width(8.dp))
                Image(
                    painter = painterResource(R.drawable.ic_agreement_bottom),
                    contentDescription = "",
                    modifier = Modifier.size(51.dp)
                )
                Spacer(modifier = Modifier.width(8.dp))
                // weight(1f) gives the text column all the width left between the image and the
                // trailing spacer, so the long sentence wraps there instead of squeezing the 51dp
                // image.
                Column(
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier.weight(1f)
                ) {
                    // lineHeight is set only 2sp above fontSize to keep the two lines tightly
                    // stacked in the banner.
                    Text(
                        text = "你的数据安全，我们的首要责任",
                        color = Color(0xFF252366),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 14.sp
                    )
                    // This text has no maxLines, so it wraps over as many lines as the width
                    // requires, and the banner grows taller to fit.
                    Text(
                        text = "所有数据伴随加密处理，仅用于提升服务体验。你可以随时管理或撤回授权。",
                        color = Color(0xFF858AA6),
                        fontSize = 11.sp,
                        lineHeight = 12.sp
                    )
                }
                // Mirrors the leading 8dp spacer so the content is inset equally on both sides.
                Spacer(modifier = Modifier.width(8.dp))
            }
        }
    }
}

/**
 * Draws one tappable agreement row. icon is passed straight to painterResource, so it must be a
 * drawable resource id. The row keeps no state, and click runs each time the row is tapped.
 */
@Composable
fun AgreementItem(icon: Int, title: String, subtitle: String, click: () -> Unit) {
    // noRippleClickable is applied before padding(16.dp), so the 16dp inset lies inside the area
    // it wraps and the whole padded row responds to taps, not just the text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .noRippleClickable { click() }
            .padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Fixed 35dp icon, so rows line up whatever the drawable's own size is.
        Image(
            painter = painterResource(icon),
            contentDescription = "",
            modifier = Modifier.size(35.dp)
        )

        Spacer(modifier = Modifier.width(12.dp))

        // weight(1f) makes this column take all width not used by the icon, spacer and chevron,
        // which pushes the chevron to the row's end.
        Column(
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.weight(1f)
        ) {
            Text(
                text = title,
                color = Color(0xFF252366),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )

            // Long subtitles are capped at two lines and end in an ellipsis, which keeps row
            // heights bounded.
            Text(
                text = subtitle,
                color = Color(0xFFA3A8C2),
                fontSize = 12.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }

        // The auto-mirrored icon flips direction in right-to-left layouts. It is tinted with the
        // subtitle's grey color.
        Image(
            imageVector = Icons.AutoMirrored.Filled.NavigateNext,
            contentDescription = "",
            modifier = Modifier.size(16.dp),
            colorFilter = ColorFilter.tint(Color(0xFFA3A8C2))
        )
    }
}
