/*
 * Renders one archive analysis result as a vertically scrolling page. The screen asks the view
 * model to load the result for analyzeId, observes its uiState, and shows a spinner until
 * uiState.data is non-null. Once data is present it builds a summary card with an overlapping
 * label and a profile panel, followed by four white cards: attitude scores, risk items, next-step
 * suggestions and reply directions. Missing text fields fall back to empty strings and missing
 * scores fall back to 0, so partial data still renders. Semicolon-separated strings are split into
 * rows or lines here and handed to the stateless helper composables at the end of the file.
 */
package com.telravio.deepattract.ui.screen.archive

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlexBox
import androidx.compose.foundation.layout.FlexDirection
import androidx.compose.foundation.layout.FlexWrap
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.telravio.deepattract.ui.component.TitleBar
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telravio.R
import com.telravio.deepattract.ui.component.GlobalState
import com.telravio.deepattract.ui.component.GradientLinearProgressIndicator
import com.telravio.deepattract.ui.screen.chat.RecommendedChat
import com.telravio.deepattract.ui.theme.PrimarySurface
import com.telravio.deepattract.ui.viewmodel.ArchiveAnalyzeResultViewModel
import com.telravio.deepattract.util.toPx
import com.telravio.deepattract.util.toSp

/**
 * Entry composable for one analysis result. The view model defaults to the instance returned by
 * viewModel(), so callers may pass their own instead.
 */
@Composable
fun ArchiveAnalyzeResultScreen(
    analyzeId: Long,
    viewModel: ArchiveAnalyzeResultViewModel = viewModel()
) {
    // Collects uiState only while the lifecycle is at least STARTED, and each emission recomposes
    // the screen. Because state is a delegated property, its data field cannot be smart-cast later
    // on.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    
    GlobalState(viewModel)

    // Keyed on analyzeId, so loading runs on first composition and again only when the id changes,
    // which cancels the previous coroutine. Ordinary recompositions do not trigger a reload.
    LaunchedEffect(analyzeId) {
        viewModel.loadAnalyzeResult(analyzeId)
    }

    // Applying innerPadding before verticalScroll keeps the title bar area outside the scrolling
    // viewport.
    Scaffold(
        topBar = { TitleBar("分析结果") }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
        ) {
            // A null data field is the only loading signal here. The spinner stays until the view
            // model sets data.
            if (state.data == null) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .padding(20.dp)
                            .size(24.dp)
                            .align(Alignment.Center),
                        color = PrimarySurface,
                        strokeWidth = 2.dp
                    )
                }
            } else {
                // The !! is required because reading state through its delegate prevents a smart
                // cast. This branch is reached only after the check above saw non-null data.
                val data = state.data!!

                // The label and the card that follows both start at this box's top-left corner.
                // The card's 11dp top padding lets the 37dp-tall label overlap the card's top edge
                // by 26dp.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                ) {
                    
                    // zIndex 1 draws the label above the card, which is declared later and would
                    // otherwise paint over it.
                    Box(
                        modifier = Modifier
                            .width(133.dp)
                            .height(37.dp)
                            .zIndex(1f)
                    ) {
                        Image(
                            painter = painterResource(R.drawable.ic_analyze_result_label),
                            contentDescription = "",
                            modifier = Modifier.fillMaxSize(),
                        )

                        // The Row centers the icon and text together. The text's 21dp end padding
                        // counts toward the centered width, so the visible pair sits about 10.5dp
                        // left of the label's center.
                        Row(
                            modifier = Modifier.fillMaxSize(),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Image(
                                painter = painterResource(R.drawable.ic_sjx_bs),
                                contentDescription = "",
                                modifier = Modifier.size(16.dp),
                            )

                            Text(
                                modifier = Modifier.padding(end = 21.dp),
                                text = "综合判断",
                                color = Color(0xFFFFFFFF),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }

                    // Modifier order decides the layering. The shadow is drawn first, then the
                    // gradient fill, then drawBehind strokes a 1dp border on top of that fill,
                    // fading from white at the top to transparent at the bottom.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 11.dp)
                            .dropShadow(
                                shape = RoundedCornerShape(16.dp),
                                Shadow(
                                    radius = 16.dp,
                                    color = Color(0x14000000),
                                    offset = DpOffset(2.dp, 2.dp)
                                )
                            )
                            .background(
                                Brush.verticalGradient(
                                    colors = listOf(
                                        Color(0xFFE5DEFF), Color(0xFFFFFFFF)
                                    )
                                ), shape = RoundedCornerShape(16.dp)
                            )
                            .drawBehind {
                                // No size is passed, so the stroke follows the full card bounds. A
                                // stroke is centered on its path, so half its width lies outside
                                // the card.
                                drawRoundRect(
                                    brush = Brush.verticalGradient(
                                        listOf(
                                            Color(0xFFFFFFFF),
                                            Color.Transparent
                                        )
                                    ),
                                    style = Stroke(width = 1.dp.toPx()),
                                    cornerRadius = CornerRadius(16.dp.toPx(), 16.dp.toPx())
                                )
                            },
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp)
                        ) {
                            // The first text starts at 11 + 16 + 29 = 56dp below the box top,
                            // which is 19dp below the bottom of the 37dp label.
                            Spacer(Modifier.height(29.dp))
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Weight 1 gives the stage name and description all the width left
                                // after the fixed 101dp image. Long text wraps instead of pushing
                                // the image off the card.
                                Column(
                                    modifier = Modifier.weight(1f),
                                ) {
                                    // A null stage name or description renders as empty text; the
                                    // line is not removed.
                                    Text(
                                        text = data.stageName?:"",
                                        color = Color(0xFF8879FF),
                                        fontSize = 24.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                    Text(
                                        text = data.resultDesc?:"",
                                        color = Color(0xFF848BAB),
                                        fontSize = 14.sp
                                    )
                                }
                                Image(
                                    modifier = Modifier
                                        .width(101.dp)
                                        .height(90.dp),
                                    contentDescription = "",
                                    painter = painterResource(R.drawable.ic_nshx_ax)
                                )
                            }
                        }

                        // This spacer separates the header from the profile panel. The panel has
                        // no outer padding, so it spans the card's full width.
                        Spacer(Modifier.height(10.dp))

                        // The background is applied before the padding, so the rounded fill also
                        // covers the 16dp inner padding.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(Color(0x8CFFFFFF), RoundedCornerShape(16.dp))
                                .padding(16.dp)
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Image(
                                    painter = painterResource(R.drawable.ic_ns_aa),
                                    contentDescription = "",
                                    modifier = Modifier.size(16.dp),
                                )
                                Spacer(Modifier.width(2.dp))
                                Text(
                                    text = "女生画像",
                                    color = Color(0xFF252366),
                                    fontSize = 16.sp
                                )
                                // This flexible spacer pushes the impression chip to the end of
                                // the row, whatever the title's width.
                                Spacer(Modifier.weight(1f))
                                // RoundedCornerShape(50) means 50 percent corners, which gives a
                                // pill shape at any chip height. The line height is derived from
                                // 22.dp through the toPx and toSp helpers.
                                Text(
                                    text = "当前印象",
                                    modifier = Modifier
                                        .background(Color(0xFFEFECFF), shape = RoundedCornerShape(50))
                                        .padding(horizontal = 6.dp),
                                    color = Color(0xFF8879FF),
                                    fontSize = 12.sp,
                                    lineHeight = 22.dp.toPx().toSp()
                                )
                            }

                            Spacer(Modifier.height(16.dp))

                            Row(
                                modifier = Modifier
                                    .fillMaxWidth(),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Image(
                                    painter = painterResource(R.drawable.ic_rights_title_left),
                                    contentDescription = "",
                                    modifier = Modifier.size(16.dp),
                                )
                                Spacer(Modifier.width(10.dp))
                                // The profile type is centered between two 16dp decoration icons.
                                // A null profile object or type produces empty text, but the icons
                                // still show.
                                Text(
                                    text = data.girlProfileObj?.type?:"",
                                    color = Color(0xFF8879FF),
                                    fontSize = 24.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                Spacer(Modifier.width(10.dp))
                                Image(
                                    painter = painterResource(R.drawable.ic_rights_title_right),
                                    contentDescription = "",
                                    modifier = Modifier.size(16.dp),
                                )
                            }

                            Spacer(Modifier.height(16.dp))

                            // The impression paragraph wraps at the panel's width. When it is
                            // null, an empty line remains between the two 16dp spacers.
                            Text(
                                text = data.girlProfileObj?.impression?:"",
                                color = Color(0xFF252366),
                                fontSize = 14.sp,
                            )

                            Spacer(Modifier.height(16.dp))

                            // Tags flow left to right and wrap onto new lines, with a 4dp gap
                            // between chips.
                            FlexBox(
                                modifier = Modifier.fillMaxWidth(),
                                config = {
                                    direction(FlexDirection.Row)
                                    wrap(FlexWrap.Wrap)
                                    gap(4.dp)
                                }
                            ) {
                                // A null profile or a null tag list adds no chips. Duplicate tags
                                // each render as their own chip.
                                data.girlProfileObj?.tags?.forEach { item ->
                                    Text(
                                        text = item,
                                        modifier = Modifier
                                            .drawBehind {
                                                // drawBehind comes before padding in the chain, so
                                                // the outline encloses the text plus its 8dp side
                                                // padding. A corner radius of half the measured
                                                // height makes a pill, for example 11dp for a chip
                                                // 22dp tall.
                                                drawRoundRect(
                                                    color = Color(0xFFEFECFF),
                                                    style = Stroke(width = 1.dp.toPx()),
                                                    cornerRadius = CornerRadius(size.height / 2, size.height / 2)
                                                )
                                            }
                                            .padding(horizontal = 8.dp),
                                        color = Color(0xFF8879FF),
                                        fontSize = 12.sp,
                                        lineHeight = 22.dp.toPx().toSp()
                                    )
                                }
                            }

                            Spacer(Modifier.height(16.dp))

                            // Three rows share one tinted rounded panel. The dividers are inset
                            // 16dp on each side to line up with the rows' horizontal padding.
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(Color(0xFFF9F7FF), RoundedCornerShape(8.dp))
                            ) {
                                // Each field falls back to an empty description, so its label
                                // still appears when the profile object is null.
                                GridImageItem(
                                    icon = R.drawable.ic_hx_item_1,
                                    label = "互动风格",
                                    descr = data.girlProfileObj?.interaction_style?:""
                                )

                                HorizontalDivider(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 16.dp),
                                    thickness = 1.dp,
                                    color = Color(0xFFE9E5FF)
                                )

                                GridImageItem(
                                    icon = R.drawable.ic_hx_item_2,
                                    label = "相处节奏",
                                    descr = data.girlProfileObj?.pace?:""
                                )

                                HorizontalDivider(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 16.dp),
                                    thickness = 1.dp,
                                    color = Color(0xFFE9E5FF)
                                )

                                GridImageItem(
                                    icon = R.drawable.ic_hx_item_3,
                                    label = "推进建议",
                                    descr = data.girlProfileObj?.advance_advice?:""
                                )
                            }
                        }
                    }
                }

                Spacer(Modifier.height(12.dp))

                // All four lower cards share this pattern. The outer 16dp horizontal padding
                // insets the card from the screen edge, the shadow and white fill take that inset
                // size, and the last 16dp padding spaces the content inside. spacedBy places 12dp
                // between the header and each row.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .dropShadow(
                            shape = RoundedCornerShape(16.dp),
                            Shadow(
                                radius = 16.dp,
                                color = Color(0x14000000),
                                offset = DpOffset(2.dp, 2.dp)
                            )
                        )
                        .background(Color(0xFFFFFFFF), shape = RoundedCornerShape(16.dp))
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            imageVector = Icons.Default.Favorite,
                            contentDescription = "",
                            modifier = Modifier.size(16.dp),
                            colorFilter = ColorFilter.tint(Color(0xFF8879FF))
                        )
                        Spacer(Modifier.width(5.dp))
                        Text(
                            "她的态度解读",
                            color = Color(0xFF252366),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    // Missing scores show as 0% with an empty bar. AnalyzeScoreRow divides the
                    // value by 100, so a score of 75 fills three quarters of the bar.
                    AnalyzeScoreRow(label = "回应积极度", score = data.scoreReply?:0)
                    AnalyzeScoreRow(label = "情绪参与度", score = data.scoreMood?:0)
                    AnalyzeScoreRow(label = "继续互动意愿", score = data.scoreIntend?:0)
                }

                Spacer(Modifier.height(12.dp))

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .dropShadow(
                            shape = RoundedCornerShape(16.dp),
                            Shadow(
                                radius = 16.dp,
                                color = Color(0x14000000),
                                offset = DpOffset(2.dp, 2.dp)
                            )
                        )
                        .background(Color(0xFFFFFFFF), shape = RoundedCornerShape(16.dp))
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            imageVector = Icons.Default.Warning,
                            contentDescription = "",
                            modifier = Modifier.size(16.dp),
                            colorFilter = ColorFilter.tint(Color(0xFFFF60B2))
                        )
                        Spacer(Modifier.width(5.dp))
                        Text(
                            "风险提示",
                            color = Color(0xFF252366),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    // Each semicolon-separated piece becomes one bulleted row, so "a;b" gives two
                    // rows. A null risk adds no rows, but an empty string or a trailing semicolon
                    // produces a row with an empty label.
                    data.risk?.split(";")?.forEach { AnalyzeRiskRow(it) }
                }

                Spacer(Modifier.height(12.dp))

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .dropShadow(
                            shape = RoundedCornerShape(16.dp),
                            Shadow(
                                radius = 16.dp,
                                color = Color(0x14000000),
                                offset = DpOffset(2.dp, 2.dp)
                            )
                        )
                        .background(Color(0xFFFFFFFF), shape = RoundedCornerShape(16.dp))
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(R.drawable.ic_analyze_next),
                            contentDescription = "",
                            modifier = Modifier.size(16.dp),
                        )

                        Spacer(Modifier.width(5.dp))
                        Text(
                            text = "下一步建议",
                            color = Color(0xFF252366),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    // Unlike the risks, suggestions stay in a single Text. Each semicolon becomes
                    // a line break, so "a;b" shows as two lines of the same paragraph.
                    Text(
                        text = data.nextSuggest?.replace(";", "\n")?:"",
                        color = Color(0xFF252366),
                        fontSize = 14.sp,
                    )
                }

                Spacer(Modifier.height(12.dp))

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .dropShadow(
                            shape = RoundedCornerShape(16.dp),
                            Shadow(
                                radius = 16.dp,
                                color = Color(0x14000000),
                                offset = DpOffset(2.dp, 2.dp)
                            )
                        )
                        .background(Color(0xFFFFFFFF), shape = RoundedCornerShape(16.dp))
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(R.drawable.ic_analyze_reply),
                            contentDescription = "",
                            modifier = Modifier.size(16.dp),
                        )

                        Spacer(Modifier.width(5.dp))
                        Text(
                            text = "更适合的回复方向",
                            color = Color(0xFF252366),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    // Each semicolon-separated option becomes its own RecommendedChat, with that
                    // piece as copyText. Empty pieces from a trailing semicolon also get a card.
                    data.replyOptions?.split(";")?.forEach { item ->
                        RecommendedChat(
                            copyText = item,
                            onCopySuccess = {}
                        )
                    }
                }

                // The 20dp gap after the last card gives the scrolling content a bottom margin.
                Spacer(Modifier.height(20.dp))
            }
        }
    }
}

/**
 * Draws one labeled row in the profile panel: an icon, a bold label, then a description. The label
 * takes its natural width and the description gets only the space left, so a long description
 * wraps instead of squeezing the label.
 */
@Composable
fun GridImageItem(
    icon: Int,
    label: String,
    descr: String
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // icon must be a drawable resource id that painterResource can load; it is rendered at
        // 30dp.
        Image(
            painter = painterResource(icon),
            contentDescription = "",
            modifier = Modifier.size(30.dp),
        )

        Spacer(Modifier.width(8.dp))

        Text(
            text = label,
            color = Color(0xFF252366),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(Modifier.width(16.dp))

        Text(
            text = descr,
            color = Color(0xFF252366),
            fontSize = 14.sp
        )
    }
}

/**
 * Draws a bullet row for one risk item. The pink dot is an 8dp circle-shaped Box, not an icon.
 */
@Composable
fun AnalyzeRiskRow(label: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(8.dp)
                .background(Color(0xFFFF60B2), CircleShape)
        )
        Spacer(Modifier.width(8.dp))
        // Weight 1 gives the text all the width after the dot, so long items wrap. With
        // CenterVertically, the dot centers against the whole wrapped block rather than the first
        // line.
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = Color(0xFF252366),
            fontSize = 14.sp,
            lineHeight = 16.sp
        )
    }
}

/**
 * Draws a score row whose label column has a fixed 100dp width, so the bars in stacked rows all
 * start at the same x. The bar takes whatever width remains after the trailing percent text.
 */
@Composable
fun AnalyzeScoreRow(
    label: String,
    score: Int
) {
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(R.drawable.ic_analyze_score),
            contentDescription = "",
            modifier = Modifier.size(16.dp),
        )

        Spacer(Modifier.width(8.dp))

        Text(
            modifier = Modifier.width(100.dp),
            text = label,
            color = Color(0xFF252366),
            fontSize = 14.sp
        )

        Spacer(Modifier.width(8.dp))

        // progress is the score divided by 100, with no clamping. A score of 75 gives 0.75, and
        // values outside 0..100 are passed to GradientLinearProgressIndicator unchanged.
        GradientLinearProgressIndicator(
            modifier = Modifier.weight(1f),
            progress = score / 100f
        )

        Spacer(Modifier.width(8.dp))

        // The percent text's width depends on its digit count ("5%" versus "100%"), which shifts
        // where each row's weighted bar ends.
        Text(
            text = "$score%",
            color = Color(0xFF252366),
            fontSize = 14.sp
        )
    }
}
