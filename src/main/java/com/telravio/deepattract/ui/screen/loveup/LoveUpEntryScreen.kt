/*
 * Shows the entry screen for the two relationship diagnosis cards and sends the user to the right
 * follow-up screen for each card. It collects uiState from LoveUpCardEntryViewModel and asks the
 * view model once, through initLastCard, for the latest cards. The loading flags and the lastRC
 * and lastSIC values then decide what each card's bottom slot in LoveUpCardContent shows: a
 * spinner, a create button, or a view button. The view button routes by card status and cardId.
 * The rest of the screen is static explanation, and LoveUpCardStepItem lays out one step of the
 * four-step process row.
 */
package com.telravio.deepattract.ui.screen.loveup

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowRightAlt
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.telravio.R
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.ui.component.FullButton
import com.telravio.deepattract.ui.component.GlobalState
import com.telravio.deepattract.ui.component.TitleBar
import com.telravio.deepattract.ui.viewmodel.LoveUpCardEntryViewModel
import com.telravio.deepattract.util.dropCommonShadow

/**
 * 恋爱成长诊断卡入口
 * */
@Composable
fun LoveUpEntryScreen(
    viewModel: LoveUpCardEntryViewModel = viewModel()
) {
    // The `by` delegate reads the collected State, so every field read below (lastRC, rcLoading,
    // and so on) subscribes this composable and recomposes it when the view model emits.
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so
    // updates that arrive while the screen is in the background show up when it resumes.
    val globalState by viewModel.uiState.collectAsStateWithLifecycle()
    // The nav controller comes from a composition local, so an ancestor must provide it. All five
    // navigate calls in the button lambdas below go through this one controller.
    val navCtrl = LocalNavHostController.current
    GlobalState(vm = viewModel)

    // With Unit as the key, the effect starts once when this screen enters composition and does
    // not restart on recomposition. If the destination leaves composition and is composed again,
    // for example after returning from a form, the effect runs again and reloads the last cards.
    LaunchedEffect(Unit) {
        viewModel.initLastCard()
    }

    // The Row and the Column are both direct children of the Scaffold content. The Row comes
    // first, so the Column is drawn over the decorative image. The Row does not apply
    // paddingValues, so its image offset is measured from the top of the scaffold content area,
    // not from below the title bar.
    Scaffold(modifier = Modifier.fillMaxSize(), topBar = {
        TitleBar(title = "恋爱成长诊断卡")
    }) { paddingValues ->
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // The Row aligns this 207x137 dp image to the right edge. Then offset moves it 12 dp
            // further right, so part of it is clipped past the screen edge, and 95 dp down. Offset
            // moves only the drawing, not the layout, so the Row's measured size stays unchanged.
            Image(
                modifier = Modifier
                    .width(207.dp)
                    .height(137.dp)
                    .offset(x = 12.dp, y = 95.dp),
                painter = painterResource(id = R.drawable.ic_lu_img_bg),
                contentDescription = ""
            )
        }
        // The modifier order matters. paddingValues and the 16 dp side padding come before
        // verticalScroll, so the scrolling region sits below the title bar and scrolled content
        // never slides under it. The background image belongs to the sibling Row, so it does not
        // scroll with this Column.
        Column(modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
            .padding(horizontal = 16.dp)
            .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {


            Spacer(modifier = Modifier.height(30.dp))

            Text(
                text = "我的恋爱成长诊断卡",
                color = Color(0xFF252366),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )

            // The 10 dp horizontal padding indents this subtitle row from the heading above it,
            // which has no padding of its own.
            Row(
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    modifier = Modifier.size(16.dp),
                    painter = painterResource(id = R.drawable.ic_lu_small_icon),
                    contentDescription = ""
                )
                Spacer(modifier = Modifier.width(4.dp))
                Text(
                    text = "你已解锁 2 张诊断卡",
                    color = Color(0xFF252366),
                    fontSize = 11.sp,
                    lineHeight = 11.sp
                )
            }

            Spacer(modifier = Modifier.height(28.dp))

            // Each enable flag is true only when the view model holds a last card of that kind.
            // The two bottom lambdas call align with a horizontal Alignment, which only exists
            // inside ColumnScope, so LoveUpCardContent must invoke these slots inside a Column.
            LoveUpCardContent(
                gxtjEnable = globalState.lastRC != null,
                zwtsEnable = globalState.lastSIC != null,
                gxtjBottom = {
                    if (globalState.rcLoading) {
                        // The loading check comes before the lastRC check, so while rcLoading is
                        // true neither the create nor the view button is shown, even if a previous
                        // card is still held.
                        CircularProgressIndicator(
                            modifier = Modifier
                                .size(48.dp)
                                .align(Alignment.CenterHorizontally),
                            color = Color(0xFFFD57A6),
                            strokeWidth = 4.dp,
                            trackColor = Color(0xFFFD57A6).copy(0.1f)
                        )
                    } else {
                        // No last card leads to the create path, which has a button and a time
                        // hint. Any non-null card leads to a single view button whose target
                        // depends on the card's status.
                        if (globalState.lastRC == null) {
                            // Creating a card always opens the same form route and passes no
                            // arguments. The new card id only exists after the form flow.
                            FullButton(
                                onClick = {
                                    navCtrl.navigate(
                                        route = "LOVE_UP_RC_FORM"
                                    )
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(36.dp)
                                    .background(Color(0xFFFD57A6), RoundedCornerShape(50)),
                                content = {
                                    Row(
                                        modifier = Modifier,
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Image(
                                            modifier = Modifier.size(11.dp),
                                            painter = painterResource(id = R.drawable.ic_button_arrow_white),
                                            contentDescription = ""
                                        )
                                        Spacer(modifier = Modifier.width(3.dp))
                                        Text(
                                            text = "创建诊断卡2",
                                            color = Color.White,
                                            fontSize = 12.sp,
                                            fontWeight = FontWeight.SemiBold
                                        )
                                    }
                                }
                            )
                            // The roughly-two-to-three-minutes hint appears only under the create
                            // button. The view branch shows no hint.
                            Text(
                                modifier = Modifier.align(Alignment.CenterHorizontally),
                                text = "约需 2-3 分钟",
                                color = Color(0xFF848BAB),
                                fontSize = 12.sp
                            )
                        } else {
                            // This branch is composed only when lastRC is non-null, which the `!!`
                            // reads inside the click handler depend on.
                            FullButton(
                                onClick = {
                                    if (globalState.lastRC?.status == "analyzing"){
                                        // A card whose status equals exactly "analyzing" goes to
                                        // the waiting screen. The `{id}` placeholder is replaced
                                        // textually, so a cardId of 42 yields
                                        // "LoveUpWaitResultRC/42".
                                        val route = "LoveUpWaitResultRC/{id}".replace("{id}", globalState.lastRC!!.cardId.toString())
                                        navCtrl.navigate(route)
                                    }else{
                                        // Every other status, including a null status, opens the
                                        // detail screen. For cardId 42 the route becomes
                                        // "LOVE_UP_R_CARD_DTL/42".
                                        val route = "LOVE_UP_R_CARD_DTL/{id}".replace("{id}", globalState.lastRC!!.cardId.toString())
                                        navCtrl.navigate(route)
                                    }
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(36.dp)
                                    .background(Color(0xFFFD57A6), RoundedCornerShape(50)),
                                content = {
                                    Row(
                                        modifier = Modifier,
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Image(
                                            modifier = Modifier.size(11.dp),
                                            painter = painterResource(id = R.drawable.ic_button_arrow_white),
                                            contentDescription = ""
                                        )
                                        Spacer(modifier = Modifier.width(3.dp))
                                        Text(
                                            text = "查看诊断卡2",
                                            color = Color.White,
                                            fontSize = 12.sp,
                                            fontWeight = FontWeight.SemiBold
                                        )
                                    }
                                }
                            )
                        }
                    }
                },
                zwtsBottom = {
                    if (globalState.sicLoading) {
                        // This slot mirrors the first card's bottom slot for the SIC card. It is
                        // driven by sicLoading and lastSIC and uses the purple accent where the
                        // first card uses pink.
                        CircularProgressIndicator(
                            modifier = Modifier
                                .size(48.dp)
                                .align(Alignment.CenterHorizontally),
                            color = Color(0xFF8879FF),
                            strokeWidth = 4.dp,
                            trackColor = Color(0xFF8879FF).copy(0.1f)
                        )
                    } else {
                        // As in the first slot, a null lastSIC shows the create button and hint,
                        // and any non-null lastSIC shows the view button.
                        if (globalState.lastSIC == null) {
                            // This create route differs from the first card's create route and
                            // also carries no id.
                            FullButton(
                                onClick = {
                                    navCtrl.navigate(
                                        route = "LoveUpSICForm"
                                    )
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(36.dp)
                                    .background(Color(0xFF8879FF), RoundedCornerShape(50)),
                                content = {
                                    Row(
                                        modifier = Modifier,
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Image(
                                            modifier = Modifier.size(11.dp),
                                            painter = painterResource(id = R.drawable.ic_button_arrow_white),
                                            contentDescription = ""
                                        )
                                        Spacer(modifier = Modifier.width(3.dp))
                                        Text(
                                            text = "创建诊断卡2",
                                            color = Color.White,
                                            fontSize = 12.sp,
                                            fontWeight = FontWeight.SemiBold
                                        )
                                    }
                                }
                            )
                            // The same time hint as the first card, shown only with the create
                            // button.
                            Text(
                                modifier = Modifier.align(Alignment.CenterHorizontally),
                                text = "约需 2-3 分钟",
                                color = Color(0xFF848BAB),
                                fontSize = 12.sp
                            )
                        } else {
                            // This branch is composed only when lastSIC is non-null, which the
                            // `!!` reads in the click handler depend on.
                            FullButton(
                                onClick = {
                                    if (globalState.lastSIC?.status == "analyzing"){
                                        // The status must equal "analyzing" exactly to reach the
                                        // waiting screen. For cardId 7 the route becomes
                                        // "LoveUpWaitResultSIC/7".
                                        val route = "LoveUpWaitResultSIC/{id}".replace("{id}", globalState.lastSIC!!.cardId.toString())
                                        navCtrl.navigate(route)
                                    }else{
                                        // Any other status opens the SIC detail route, for example
                                        // "LOVE_UP_SI_CARD_DTL/7".
                                        val route = "LOVE_UP_SI_CARD_DTL/{id}".replace("{id}", globalState.lastSIC!!.cardId.toString())
                                        navCtrl.navigate(route)
                                    }
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(36.dp)
                                    .background(Color(0xFF8879FF), RoundedCornerShape(50)),
                                content = {
                                    Row(
                                        modifier = Modifier,
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Image(
                                            modifier = Modifier.size(11.dp),
                                            painter = painterResource(id = R.drawable.ic_button_arrow_white),
                                            contentDescription = ""
                                        )
                                        Spacer(modifier = Modifier.width(3.dp))
                                        Text(
                                            text = "查看诊断卡2",
                                            color = Color.White,
                                            fontSize = 12.sp,
                                            fontWeight = FontWeight.SemiBold
                                        )
                                    }
                                }
                            )
                        }
                    }
                })

            Spacer(modifier = Modifier.height(16.dp))

            // Modifiers apply in order. The white rounded background comes before the inner
            // padding, so the background covers the padded area and the text sits 20 dp and 14 dp
            // inside it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .dropCommonShadow()
                    .background(Color.White, RoundedCornerShape(8.dp))
                    .padding(horizontal = 20.dp, vertical = 14.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "诊断卡生成流程",
                    color = Color(0xFF252366),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )

                Spacer(modifier = Modifier.height(8.dp))

                // Each step item takes weight(1f), so together they absorb all remaining width and
                // SpaceBetween has nothing left to spread. In a 320 dp wide row, the three 10 dp
                // arrows use 30 dp and each of the four steps gets (320 − 30) / 4 = 72.5 dp.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    LoveUpCardStepItem(
                        R.drawable.ic_lu_step_1,
                        "1.补充资料",
                        "填写信息或上传聊天记录"
                    )
                    // A top padding of 19 dp plus half the 10 dp arrow puts the arrow's center at
                    // 24 dp. That is half the height of the 48 dp step icon, so each arrow lines
                    // up with the icons' vertical middle.
                    Image(
                        modifier = Modifier
                            .padding(top = 19.dp)
                            .size(10.dp),
                        imageVector = Icons.AutoMirrored.Filled.ArrowRightAlt,
                        contentDescription = "",
                        colorFilter = ColorFilter.tint(Color(0xFF8879FF))
                    )
                    LoveUpCardStepItem(
                        R.drawable.ic_lu_step_2,
                        "2.AI 分析",
                        "AI 深度分析和评估"
                    )
                    Image(
                        modifier = Modifier
                            .padding(top = 19.dp)
                            .size(10.dp),
                        imageVector = Icons.AutoMirrored.Filled.ArrowRightAlt,
                        contentDescription = "",
                        colorFilter = ColorFilter.tint(Color(0xFF8879FF))
                    )
                    LoveUpCardStepItem(
                        R.drawable.ic_lu_step_3,
                        "3.生成报告",
                        "生成两张详细诊断卡"
                    )
                    Image(
                        modifier = Modifier
                            .padding(top = 19.dp)
                            .size(10.dp),
                        imageVector = Icons.AutoMirrored.Filled.ArrowRightAlt,
                        contentDescription = "",
                        colorFilter = ColorFilter.tint(Color(0xFF8879FF))
                    )
                    LoveUpCardStepItem(
                        R.drawable.ic_lu_step_4,
                        "4.综合建议",
                        "给出最优行动方案"
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Inside a Box, later children are drawn on top. The illustration is placed first so
            // the text column covers it where they overlap.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .dropCommonShadow()
                    .background(Color.White, RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.TopStart
            ) {
                // Aligned to BottomEnd, the illustration sits in the card's lower right corner.
                // The 10 dp top padding keeps it clear of the card's top edge.
                Image(
                    modifier = Modifier
                        .fillMaxHeight()
                        .padding(top = 10.dp)
                        .align(Alignment.BottomEnd),
                    painter = painterResource(id = R.drawable.ic_zdk_ad),
                    contentDescription = ""
                )

                // This column sets the Box's content size. It pads the heading and the three check
                // rows by 20 dp horizontally and 14 dp vertically.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 14.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "为什么需要双卡？",
                        color = Color(0xFF8879FF),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The three benefit rows share one pattern: a 10 dp check icon, a 2 dp gap,
                    // and a 9 sp line of text, centered vertically against each other.
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            modifier = Modifier.size(10.dp),
                            painter = painterResource(id = R.drawable.ic_checkbox_line_checked),
                            contentDescription = ""
                        )
                        Spacer(modifier = Modifier.width(2.dp))
                        Text(
                            text = "先看清关系，再看清自己",
                            color = Color(0xFF252366),
                            fontSize = 9.sp
                        )
                    }
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            modifier = Modifier.size(10.dp),
                            painter = painterResource(id = R.drawable.ic_checkbox_line_checked),
                            contentDescription = ""
                        )
                        Spacer(modifier = Modifier.width(2.dp))
                        Text(
                            text = "全面诊断，避免盲目行动",
                            color = Color(0xFF252366),
                            fontSize = 9.sp
                        )
                    }
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            modifier = Modifier.size(10.dp),
                            painter = painterResource(id = R.drawable.ic_checkbox_line_checked),
                            contentDescription = ""
                        )
                        Spacer(modifier = Modifier.width(2.dp))
                        Text(
                            text = "给出更精准的解决方案",
                            color = Color(0xFF252366),
                            fontSize = 9.sp
                        )
                    }
                }
            }

            // This trailing spacer sits inside the scrolling Column, so the last card keeps a 16
            // dp gap above the bottom edge even when scrolled fully down.
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

/**
 * The RowScope receiver is required for weight, so this item can only be called directly inside a
 * Row. Each step gets an equal share of the width left after fixed-size siblings. icon must be a
 * drawable resource id, because it goes to painterResource.
 */
@Composable
fun RowScope.LoveUpCardStepItem(icon: Int, label: String, descr: String) {
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            modifier = Modifier.size(48.dp),
            painter = painterResource(id = icon),
            contentDescription = ""
        )
        // With maxLines = 1 and the default overflow, a label wider than the item's weighted share
        // is clipped rather than wrapped.
        Text(
            text = label,
            color = Color(0xFF252366),
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
        // Descriptions wrap to at most two lines. With a 14 sp line height, the text block stays
        // at most about 28 sp tall, so items with one or two lines keep their icons and labels
        // level.
        Text(
            text = descr,
            color = Color(0xFF848BAB),
            fontSize = 10.sp,
            lineHeight = 14.sp,
            textAlign = TextAlign.Center,
            maxLines = 2
        )
    }
}
