/*
 * Builds the help-center list screen: a banner, a horizontally scrolling row of category chips, a
 * white card listing help documents, and a contact-customer-service button pinned to the bottom.
 * Everything shown comes from HelpViewModel's uiState. Categories load once when the screen enters
 * composition, and the document list loads each time uiState.currentClassifyCode takes a new
 * value. Chip taps go through viewModel.changeClassify, and a document tap navigates to a web view
 * route built from that document's title and id.
 */
package com.telravio.deepattract.ui.screen.setting

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.NavigateNext
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telravio.R
import com.telravio.deepattract.app.DeepAttractApplication
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.data.local.LocalUserViewModel
import com.telravio.deepattract.data.model.DictData
import com.telravio.deepattract.data.model.HelpDocVO
import com.telravio.deepattract.ui.component.GlobalState
import com.telravio.deepattract.ui.viewmodel.HelpViewModel
import com.telravio.deepattract.util.noRippleClickable
import com.telravio.deepattract.util.toPx
import com.telravio.deepattract.util.toSp

/**
 * Fixed entry shown as the first chip, labelled "全部". It is top-level, so every recomposition
 * reuses the same instance. Its chip counts as selected when its dictValue equals
 * uiState.currentClassifyCode.
 */
val allClassify = DictData(dictCode = 0L, dictSort = null, dictLabel = "全部", dictValue = "", dictType = "", cssClass = null, remark = "")

//帮助中心列表
@Composable
fun HelpListScreen(viewModel: HelpViewModel = viewModel()) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED. Each new
    // uiState value recomposes the screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val navController = LocalNavHostController.current
    val lUserModel = LocalUserViewModel.current
    // Read as state, so the customer-service click below uses whatever kfWxId is current when it
    // runs.
    val kfState by lUserModel.kfState.collectAsStateWithLifecycle()


    // Keyed on Unit, so this runs once each time the screen enters composition and not on
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.listClassify()
    }
    // Keyed on the selected code, so it also runs on first composition. It restarts only when the
    // code differs from the previous one, so choosing the already selected chip triggers no
    // reload.
    LaunchedEffect(uiState.currentClassifyCode) {
        viewModel.listHelpDoc()
    }
    GlobalState(viewModel)
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = helpListScreenTitle,
        content = { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues = paddingValues),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(modifier = Modifier.height(5.dp))
                // Layers the title texts over the banner image. The image's wrapped height sets
                // the Box size, and the text column is centered vertically within it.
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)) {
                    Image(
                        painter = painterResource(id = R.drawable.img_help_top),
                        contentDescription = "",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight()
                    )
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 21.dp)
                            .align(Alignment.CenterStart)
                    )
                    {
                        Text(text = "常见问题解答", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        Spacer(modifier = Modifier.height(5.dp))
                        Text(text = "快速找到你想要的答案", color = Color.White, fontSize = 14.sp)
                    }
                }
                Spacer(modifier = Modifier.height(14.dp))
                // horizontalScroll comes before padding, so the 16dp inset is part of the scrolled
                // content and moves with the chips rather than staying fixed.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(horizontal = 16.dp)
                ) {
                    // The leading chip is always present, even when helpDocClassifyList is empty.
                    HelpClassifyItem(
                        item = allClassify,
                        isSelected = uiState.currentClassifyCode == allClassify.dictValue,
                        onClick = {
                            viewModel.changeClassify(allClassify.dictValue)
                        }
                    )
                    // Selection is decided by dictValue equality, so two entries sharing a
                    // dictValue would both appear selected.
                    for (data: DictData in uiState.helpDocClassifyList) {
                        val isSelected = uiState.currentClassifyCode == data.dictValue
                        HelpClassifyItem(
                            item = data,
                            isSelected = isSelected,
                            onClick = {
                                viewModel.changeClassify(data.dictValue)
                            }
                        )
                    }
                }
                Spacer(modifier = Modifier.height(16.dp))
                // weight(1f) gives this column all height left over after the header, chips and
                // bottom button, which keeps the button at the bottom. The LazyColumn inside wraps
                // its height, so the card shrinks to a few items and scrolls when there are more.
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier.fillMaxWidth().weight(1f)
                ) {
                    // dropShadow precedes background in the chain, so the shadow is drawn beneath
                    // the white card. Both use the same 8dp rounded shape so their outlines match.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight()
                            .padding(horizontal = 16.dp)
                            .dropShadow(
                                shape = RoundedCornerShape(size = 8.dp),
                                shadow = Shadow(radius = 8.dp, color = Color(0x148879FF), offset = DpOffset(x = 0.dp, y = 4.dp), alpha = 0.3f)
                            )
                            .background(color = Color(0xffffffff), shape = RoundedCornerShape(size = 8.dp))
                    ) {
                        // A divider is emitted before every item except the first, so n documents
                        // get n-1 dividers; with 3 documents, index 1 and 2 each add one, giving
                        // 2.
                        itemsIndexed(uiState.helpDocList) { index, vo ->
                            if (index > 0) {
                                HorizontalDivider(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 16.dp),
                                    color = Color(0xfff5f5f5)
                                )
                            }
                            DocItem(vo) {
                                // The title is Uri-encoded because it lands in a query argument,
                                // where characters such as & or = would otherwise split it. The
                                // url is a relative path with the id appended; helpDocId 42 gives
                                // "business/helpdoc/content/42".
                                navController.navigate(
                                    "webView?title={title}&url={url}"
                                        .replace("{title}", Uri.encode(vo.title))
                                        .replace("{url}", "business/helpdoc/content/" + vo.helpDocId)
                                )
                            }
                        }
                    }
                }

                // The outer 16dp padding comes before background, so the tinted area is inset from
                // the edges. The click handler sits before the 11dp vertical padding, so that
                // padding is tappable but the outer margin is not.
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp)
                        .background(color = Color(0xfff3f0fd), shape = RoundedCornerShape(8.dp))
                        .noRippleClickable {
                            // Passes the customer-service id from the latest kfState collected
                            // above.
                            DeepAttractApplication.toWxKf(kfState.kfWxId)
                        }
                        .padding(vertical = 11.dp)
                ) {
                    Image(painterResource(id = R.drawable.ic_help_kf), contentDescription = "", modifier = Modifier.size(20.dp))
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(text = "没找到答案？联系客服", color = Color(0xff252366), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }

            }
        }
    )
}

@Composable
fun DocItem(item: HelpDocVO, click: () -> Unit) {
    // The click is applied before the 16dp padding, so the whole padded row, not just its text,
    // responds to taps.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .noRippleClickable { click() }
            .padding(16.dp)
    ) {
        // weight(1f) lets the texts take all width left after the 16dp arrow, which keeps the
        // arrow at the right edge.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.weight(1f)
        ) {
            Text(
                text = item.title, color = Color(0xff252366), fontSize = 14.sp, fontWeight = FontWeight.Bold
            )
            // A null subTitle is shown as an empty string. Longer subtitles are cut at two lines
            // with an ellipsis.
            Text(
                text = item.subTitle ?: "", color = Color(0xffa3a8c2), fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis
            )
        }
        Image(
            Icons.AutoMirrored.Filled.NavigateNext,
            contentDescription = "",
            modifier = Modifier.size(16.dp),
            colorFilter = ColorFilter.tint(color = Color(0xffa3a8c2))
        )
    }
}


@Composable
fun HelpClassifyItem(item: DictData, isSelected: Boolean, onClick: () -> Unit) {
    // The line height is derived from the same 26dp used for the chip height, so the single text
    // line spans the chip's full height. RoundedCornerShape(50) means 50 percent corners, which
    // gives a pill shape.
    Text(
        text = item.dictLabel,
        color = if (isSelected) Color(0xffffffff) else Color(0xff252366),
        fontSize = 12.sp,
        lineHeight = 26.dp.toPx().toSp(),
        modifier = Modifier
            .height(26.dp)
            .background(color = if (isSelected) Color(0xff8879ff) else Color.White, shape = RoundedCornerShape(50))
            .noRippleClickable { onClick() }
            .drawBehind {
                // Only unselected chips get a 1dp outline. Its corner radius is half the height,
                // matching the pill background. Because drawBehind precedes the horizontal
                // padding, size covers the whole padded chip: a 26dp-high chip gets a 13dp radius.
                if (!isSelected)
                    drawRoundRect(
                        color = Color(0xffe9e5ff),
                        cornerRadius = CornerRadius(size.height / 2f),
                        style = Stroke(width = 1.dp.toPx())
                    )
            }
            .padding(horizontal = 12.dp)
    )
}
