/*
 * Builds the online consultation screen: a very tall image scrolls under the top bar, a live
 * consultation count is overlaid on it, and a consult button stays fixed at the bottom. The count
 * comes from the `UserInfoViewModel` provided through `LocalUserViewModel`. The scroll position
 * controls how opaque a strip behind the top bar is. The image's measured pixel width scales the
 * overlay's padding and offset so the text stays at the same place on the artwork at any screen
 * width. Until the first layout pass reports that width, `imageWidth` is 0, so the overlay starts
 * unpadded at the top and moves once the image is measured.
 */
package com.telravio.deepattract.ui.screen.consult

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.telravio.R
import com.telravio.deepattract.app.DeepAttractApplication
import com.telravio.deepattract.data.local.LocalUserViewModel
import com.telravio.deepattract.ui.component.MainButton
import com.telravio.deepattract.ui.viewmodel.UserInfoViewModel
import com.telravio.deepattract.util.roundFormat
import com.telravio.deepattract.util.toDp

/**
 * 在线咨询
 */
@Composable
fun ConsultScreen() {
    val userViewModel: UserInfoViewModel = LocalUserViewModel.current
    // Collection stops while the lifecycle is below STARTED, and each new state recomposes the
    // count text.
    val consultState by userViewModel.consultState.collectAsStateWithLifecycle()

    val scrollState = rememberScrollState()
    // 计算滚动偏移百分比 (0.0f - 1.0f)
    val scrollProgress by remember {
        // Reading `scrollState` inside `derivedStateOf` means recomposition happens only when the
        // clamped result changes, so scrolling past 100 px no longer triggers updates. For
        // example, 50 px gives 0.5 and 250 px gives 1.0.
        derivedStateOf {
            // 分母设置为 100，你可以根据需要调整这个值来控制渐变的速度
            val maxScrollForFullAlpha = 100.0f
            minOf(scrollState.value.toFloat() / maxScrollForFullAlpha, 1f)
        }
    }

    // Holds the image's width in pixels, 0 until the first layout.
    var imageWidth by remember {
        mutableIntStateOf(0)
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = ConsultScreenComposables.consultTitleBarLambda
    ) { paddingValues ->
        Column(modifier = Modifier.fillMaxSize()) {
            // `weight(1f)` gives this area whatever height the bottom button panel leaves, which
            // keeps that panel pinned on screen.
            Box(modifier = Modifier
                .fillMaxWidth()
                .weight(1f)) {
                // Content here ignores `paddingValues`, so it starts at the very top and scrolls
                // beneath the top bar.
                Column(modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)) {
                    Box(contentAlignment = Alignment.TopStart) {
                        // The aspect ratio makes the height about 11.13 times the width; a width
                        // of 375 gives a height of roughly 4175.
                        Image(
                            painter = painterResource(R.drawable.ic_consult_ldy),
                            contentDescription = "",
                            modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(0.08982036f)
                                .onGloballyPositioned {
                                    // Runs after each layout. Writing the state recomposes the
                                    // overlay with the new scale.
                                    imageWidth = it.size.width
                                }
                        )

                        // Positions are scaled from a 375-wide reference. At 1080 px, start is
                        // 532.8 px, end is 92.16 px and the downward offset is 1944 px. Padding
                        // goes through `toDp`, while the offset stays in pixels.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(
                                    start = (imageWidth * 185f / 375f).toDp(),
                                    end = (imageWidth * 32f / 375f).toDp()
                                )
                                .offset {
                                    IntOffset(0, (imageWidth * 675f / 375f).toInt())
                                }
                        ) {
                            Text(
                                text = buildAnnotatedString {
                                    append("已经")
                                    // The count gets its own span with a purple-to-pink gradient,
                                    // at a larger size and bold, so it stands out from the 12 sp
                                    // surrounding text.
                                    withStyle(
                                        SpanStyle(
                                            brush = Brush.horizontalGradient(
                                                listOf(
                                                    Color(0xFF612EFC),
                                                    Color(0xFFF96DDC),
                                                )),
                                            fontSize = 20.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                    ) {
                                        // The raw number is shown only after passing through
                                        // `roundFormat`.
                                        append(consultState.number.roundFormat())
                                    }
                                    append("人咨询过")
                                },
                                color = Color(0xFF252366),
                                fontSize = 12.sp,
                            )
                            Text(
                                text = "我们帮助他们解决了相似问题",
                                color = Color(0xFF848BAB),
                                fontSize = 10.sp,
                            )
                        }
                    }
                }

                // This strip is declared after the scrolling column, so it draws on top of it. Its
                // height equals the top bar's height, and its alpha tracks `scrollProgress`: it is
                // fully transparent at rest and fully opaque once the content has scrolled 100 px.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(paddingValues.calculateTopPadding())
                        .background(Color(0xFFF8F9FE).copy(alpha = scrollProgress))
                )
            }

            // The shadow is drawn before the white background, so it stays behind the panel. Its
            // negative y offset pushes the glow upward over the scrolling content.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .dropShadow(
                        shape = RoundedCornerShape(20.dp, 20.dp, 0.dp, 0.dp),
                        shadow = Shadow(
                            radius = 20.dp,
                            color = Color(0x4FE0D9FC),
                            offset = DpOffset(0.dp, (-9).dp)
                        )
                    )
                    .background(
                        color = Color.White,
                        shape = RoundedCornerShape(20.dp, 20.dp, 0.dp, 0.dp)
                    )
                    .navigationBarsPadding()
                    .padding(horizontal = 15.dp, vertical = 23.dp)
            ) {
                // Tapping hands control to `DeepAttractApplication.toWxDs()`; the screen itself
                // keeps no state about the click.
                MainButton(
                    onClick = {
                        DeepAttractApplication.toWxDs()
                    },
                    text = "咨询专业老师"
                )
            }
        }
    }
}
