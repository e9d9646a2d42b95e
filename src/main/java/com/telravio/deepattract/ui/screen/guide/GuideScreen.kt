/*
 * Shows a three-page onboarding pager and finishes by calling onClickNext. Each page fills a
 * title, a two-line description and an image from parallel lists, using the page index. The pager
 * state is shared by three parts: the per-page button, which animates to the next page; a gesture
 * filter that turns a leftward drag on the last page into onClickNext; and the indicator drawn
 * over the bottom of the Box. The skip text on each page also calls onClickNext directly.
 */
package com.telravio.deepattract.ui.screen.guide

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telravio.R
import com.telravio.deepattract.ui.component.HorizontalPagerIndicator
import com.telravio.deepattract.ui.component.MainButton

import kotlinx.coroutines.launch

/**
 * 引导页
 */

@Composable
fun GuideScreen(
    onClickNext: () -> Unit = {}
) {
    // The three lists are read by page index, so each needs one entry per page. The third image
    // reuses the first page's drawable.
    val title = listOf("不是普通聊天AI","先判断 再推进","给你更适合当下的方向")
    val desp  = listOf("上传聊天截图\n结合女生档案做专属分析","分析她是在升温、观察\n还是已经开始后退","不只是教你怎么回\n而是先看清现在该不该推进")
    val image = listOf(R.drawable.ic_guide_p1,R.drawable.ic_guide_p2,R.drawable.ic_guide_p1)

    // The count of 3 must match the list sizes. The literal 2 used below as the last page index
    // must change with it if pages are added.
    val pagerState = rememberPagerState(pageCount = { 3 })

    // This scope is needed because animateScrollToPage suspends and the button's onClick does not.
    val scope = rememberCoroutineScope()

    Box(
        modifier = Modifier.fillMaxSize()

    ) {


        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // These variables persist across gestures in this pointerInput block and are
                    // reset on every new down.
                    var initialX = 0f
                    var isDragging = false
                    awaitEachGesture {
                        // The Initial pass sees pointer events before the pager's own drag
                        // handling, so the check below runs even while the pager scrolls.
                        val down = awaitFirstDown(pass = PointerEventPass.Initial)
                        initialX = down.position.x
                        isDragging = true

                        do {
                            val event = awaitPointerEvent(pass = PointerEventPass.Initial)
                            val change = event.changes.firstOrNull()
                            // This is the distance in pixels from the down point, and a missing
                            // change counts as no movement. For example, a down at x=400 with the
                            // pointer now at x=340 gives -60, which passes the -50 threshold.
                            val dragAmount = (change?.position?.x ?: initialX) - initialX

                            // 只在最后一页 (index=2) 拦截向左滑动，其余页面让 Pager 正常处理
                            if (isDragging && dragAmount < -50f && pagerState.currentPage == 2) {
                                // Returning ends this gesture, so one swipe calls onClickNext at
                                // most once.
                                onClickNext()
                                isDragging = false
                                // 不调用 consume，事件继续交给 Pager
                                return@awaitEachGesture
                            }
                        } while (event.changes.any { it.pressed })
                        // This is reached when every pointer is lifted without the last-page swipe
                        // firing.
                        isDragging = false
                    }
                }
        ) { page ->


            Column(
                modifier = Modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {

                // This spacer and the one above the button share the leftover height equally,
                // which centres the text and image block.
                Spacer(modifier = Modifier.weight(1f))

                Text(
                    text = title[page],
                    fontSize = 33.sp,
                    color = Color(0xFF252366),
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )


                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = desp[page],
                    fontSize = 16.sp,
                    color = Color(0xFF252366),
                    textAlign = TextAlign.Center,
                )

                Spacer(modifier = Modifier.height(18.dp))
                // The image fills the width and stays square, with the 15 dp padding inset inside
                // that square.
                Image(
                    painter = painterResource(id = image[page]),
                    contentDescription = "",
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f)
                        .padding(15.dp)

                )

                Spacer(modifier = Modifier.weight(1f))


                MainButton(
                    onClick = {
                        if (page == 2){
                            onClickNext()
                        }else{
                            scope.launch {
                                // This branch runs only for pages 0 and 1, so the target never
                                // goes past the last page.
                                pagerState.animateScrollToPage(page+1)
                            }
                        }

                    },
                    text = if (page == 2) "开始使用" else "下一步"
                )

                Spacer(modifier = Modifier.height(10.dp))
                // On the last page the label is a single space, which keeps the Text one line tall
                // like the skip label. It is still clickable.
                val  jump = if (page != 2) "跳过" else " "

                // The interaction source is remembered per page composition, and indication = null
                // removes the press ripple from the skip text.
                val interactionSource = remember { MutableInteractionSource() }
                Text(
                    text = jump,
                    modifier = Modifier.clickable(
                        interactionSource = interactionSource,
                        indication = null,
                    ) {
                        onClickNext()
                    },
                    fontSize = 14.sp,
                    color = Color(0xFFACAEB7),
                )


                Spacer(modifier = Modifier.height(57.dp))

            }



        }

        // The indicator is drawn over the pager, with its bottom edge 37 dp above the Box bottom.
        // That places it inside the 57 dp band each page leaves empty under its skip text.
        HorizontalPagerIndicator(
            modifier = Modifier.align(Alignment.BottomCenter).offset(y = (-37).dp),
            pagerState = pagerState
        )
    }



}
