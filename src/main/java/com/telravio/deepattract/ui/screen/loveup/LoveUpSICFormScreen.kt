/*
 * Renders a scrollable five-step questionnaire. Every field reads from the view model's
 * uiState.submitData and writes back only through the model's change, upload, remove and retry
 * calls, so the screen keeps no form state of its own besides scroll position. Steps one to three
 * lay out dictionary entries (sic_problems, sic_scenario, sic_emotional_state) as tiles in
 * wrapping FlexBoxes and match selection by each entry's dictLabel. Step four holds six short text
 * fields, and step five holds two long texts and two image uploaders. Submitting hands the model a
 * callback that receives the new record id, drops this form from the back stack and opens the
 * waiting screen for that id.
 */
package com.telravio.deepattract.ui.screen.loveup

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlexBox
import androidx.compose.foundation.layout.FlexBoxScope
import androidx.compose.foundation.layout.FlexDirection
import androidx.compose.foundation.layout.FlexJustifyContent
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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.telravio.R
import com.telravio.deepattract.data.local.LocalNavHostController
import com.telravio.deepattract.data.model.DaAttachment
import com.telravio.deepattract.data.model.DictData
import com.telravio.deepattract.ui.component.AttachmentUploaderV3
import com.telravio.deepattract.ui.component.Base64Image
import com.telravio.deepattract.ui.component.GlobalState
import com.telravio.deepattract.ui.component.MainButton
import com.telravio.deepattract.ui.component.TextInput
import com.telravio.deepattract.ui.viewmodel.LoveUpSICFormViewModel
import com.telravio.deepattract.util.FileUtils
import com.telravio.deepattract.util.noRippleClickable
import com.telravio.deepattract.util.toPx
import com.telravio.deepattract.util.toSp

@Composable
fun LoveUpSICFormScreen(
    model: LoveUpSICFormViewModel = viewModel(),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED. Each new
    // uiState recomposes the column, which is how a tap on a tile becomes a border change after
    // the model updates submitData.
    val state by model.uiState.collectAsStateWithLifecycle()
    // Context is captured during composition because the upload callbacks run later, outside
    // composition, and need it for FileUtils.uriToFile.
    val context = LocalContext.current
    // The controller comes from a composition local rather than a parameter. It is used only by
    // submitNavigate, once the model reports a new id.
    val controller = LocalNavHostController.current
    GlobalState(model)
    Scaffold(topBar = LoveUpSICFormScreenLambdas.`lambda$36246329`, modifier = Modifier.fillMaxSize()) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            // problems
            SICFormStep(1, "你最近最卡的问题是什么？", "（多选）")
            Spacer(Modifier.height(16.dp))
            // All four grids share this config: rows wrap, items get 8dp and 4dp gaps, and
            // SpaceBetween pushes each row's items to its edges. The child's flex basis decides
            // the columns. A basis of 0.48 fits two tiles per row and 0.32 fits three, so seven
            // problem entries give three full rows and one lone tile.
            FlexBox(
                config = { gap(8.dp, 4.dp);direction(FlexDirection.Row);wrap(FlexWrap.Wrap); justifyContent(FlexJustifyContent.SpaceBetween) },
                modifier = Modifier.fillMaxWidth()
            ) {
                // This step is multi-select. A tile counts as selected when its dictLabel appears
                // anywhere in stuckProblems, so the stored list, not a position, is the source of
                // truth. What a second tap on a selected tile does is left to changeStuckProblems.
                state.sic_problems.forEach {
                    val selected = state.submitData.stuckProblems.contains(it.dictLabel)
                    SICKdwtItem(it, selected) { model.changeStuckProblems(it.dictLabel) }
                }
            }
            Spacer(Modifier.height(16.dp))

            // scenarios
            SICFormStep(2, "这种问题经常发生在哪个场景？", "（单选）")
            Spacer(Modifier.height(16.dp))
            FlexBox(
                config = { gap(8.dp, 4.dp);direction(FlexDirection.Row);wrap(FlexWrap.Wrap); justifyContent(FlexJustifyContent.SpaceBetween) },
                modifier = Modifier.fillMaxWidth()
            ) {
                // This step is single-select. A tile lights up only when its dictLabel equals the
                // one stored scenario string, so at most one tile is highlighted unless two
                // entries share a label.
                state.sic_scenario.forEach {
                    val selected = state.submitData.scenario == it.dictLabel
                    SICFscjItem(it, selected) { model.changeScenario(it.dictLabel) }
                }
            }
            Spacer(Modifier.height(16.dp))

            // emotionalStates
            SICFormStep(3, "你在喜欢一个女生时，最容易变成哪种状态？", "（单选）")
            Spacer(Modifier.height(16.dp))
            FlexBox(
                config = { gap(8.dp, 4.dp);direction(FlexDirection.Row);wrap(FlexWrap.Wrap); justifyContent(FlexJustifyContent.SpaceBetween) },
                modifier = Modifier.fillMaxWidth()
            ) {
                // This is the same single-select rule as the scenario step, checked against
                // emotionalState, but drawn with the compact label-only tile.
                state.sic_emotional_state.forEach {
                    val selected = state.submitData.emotionalState == it.dictLabel
                    SICNzztItem(it, selected) { model.changeEmotionalState(it.dictLabel) }
                }
            }
            Spacer(Modifier.height(16.dp))

            // basic info
            SICFormStep(4, "补充基础信息", "（选填）")
            Spacer(Modifier.height(8.dp))
            Text(
                "这些信息用于判断你的现实展示面、约会场景和提升方向，不会单独绝对评分",
                color = Color(0xFF737599),
                fontSize = 12.sp,
            )
            Spacer(Modifier.height(8.dp))
            FlexBox(
                config = { gap(8.dp, 4.dp);direction(FlexDirection.Row);wrap(FlexWrap.Wrap); justifyContent(FlexJustifyContent.SpaceBetween) },
                modifier = Modifier.fillMaxWidth()
            ) {
                // The age input is stored in ageRange. KeyboardType.Number only asks the input
                // method for a numeric keypad. Text still arrives as a String, and any parsing or
                // range check happens in changeAge, not here.
                SICBasicItem(
                    "年龄",
                    "请输入年龄",
                    state.submitData.ageRange,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                ) {
                    model.changeAge(it)
                }
                SICBasicItem("所在城市", "请输入所在城市", state.submitData.city) {
                    model.changeCity(it)
                }
                SICBasicItem("职业/行业", "请输入职业/行业", state.submitData.occupation) {
                    model.changeOccupation(it)
                }
                // Income uses the default keyboard, so a typed range with separators or units can
                // be entered; it is stored as free text in incomeRange.
                SICBasicItem(
                    "月收入区间", "请输入月收入区间", state.submitData.incomeRange
                ) {
                    model.changeIncomeRange(it)
                }
                SICBasicItem(
                    "身高", "请输入身高cm",
                    state.submitData.heightCm,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                ) {
                    model.changeHeight(it)
                }
                // The relationship count gets a numeric keypad and goes through changeCount; like
                // age and height, it is kept as a String in submitData.
                SICBasicItem(
                    "恋爱次数", "请输入恋爱次数",
                    state.submitData.relationshipCount,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                ) {
                    model.changeCount(it)
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            // Top alignment plus the icon's 2dp padding keeps the 12dp icon level with the first
            // line of the note when the note wraps onto several lines.
            Row(verticalAlignment = Alignment.Top) {
                Image(
                    modifier = Modifier
                        .padding(2.dp)
                        .size(12.dp),
                    imageVector = Icons.Default.ErrorOutline,
                    contentDescription = "",
                    colorFilter = ColorFilter.tint(Color(0xFF8879FF))
                )
                Spacer(modifier = Modifier.width(4.dp))
                Text(
                    "收入信息只用于判断生活展示页面，约会预算和现实吸引力表达，不作为单一评价标准。", color = Color(0xFF737599),
                    fontSize = 12.sp, lineHeight = 16.dp.toPx().toSp()
                )
            }

            Spacer(Modifier.height(16.dp))

            // 个人资料
            SICFormStep(5, "想AI判断更准，可以补充这些材料", "（选填）")
            Spacer(Modifier.height(8.dp))
            Text(
                "资料越完整，分析越准确，不想上传也可以先跳过",
                color = Color(0xFF737599),
                fontSize = 12.sp,
            )
            Spacer(Modifier.height(8.dp))

            // 自我描述
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    "自我描述",
                    fontSize = 14.sp,
                    color = Color(0xFF252366),
                    textAlign = TextAlign.Center,
                    lineHeight = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                // maxLine = 3 is passed through to TextInput. Every keystroke goes to
                // changeSelfDescription, and the field then shows whatever value comes back in
                // submitData.
                TextInput(
                    modifier = Modifier.fillMaxWidth(),
                    placeholderText = "描述你的聊天方式、性格特点、相处模式、常见困惑等",
                    value = state.submitData.selfDescription,
                    maxLine = 3,
                ) {
                    model.changeSelfDescription(it)
                }
            }
            Spacer(Modifier.height(16.dp))

            // 约会经历描述
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    "约会经历描述",
                    fontSize = 14.sp,
                    color = Color(0xFF252366),
                    textAlign = TextAlign.Center,
                    lineHeight = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                TextInput(
                    modifier = Modifier.fillMaxWidth(),
                    placeholderText = "用于分析见面表现、约会氛围、有无升温节点为什么见完没后续",
                    value = state.submitData.datingExperience,
                    maxLine = 3,
                ) {
                    model.changeDatingExperience(it)
                }
            }
            Spacer(Modifier.height(16.dp))

            // 个人照片
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    "个人照片/穿搭照",
                    fontSize = 14.sp,
                    color = Color(0xFF252366),
                    textAlign = TextAlign.Center,
                    lineHeight = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                // Personal photos are shown four per row with a limit of nine. Remove, retry and
                // upload each go to photo-specific model calls. Each picked Uri is converted to a
                // File before the batch reaches uploadPhotos. A null from uriToFile throws at the
                // !! and stops the whole batch from reaching the model.
                AttachmentUploaderV3(
                    Modifier.fillMaxWidth(),
                    columnsPerRow = 4,
                    dataList = state.submitData.photos,
                    maxLen = 9,
                    scene = "上传个人照片/穿搭照",
                    onRemove = { it: DaAttachment ->
                        model.rmPhotos(it)
                    },
                    onRetry = { it: DaAttachment ->
                        model.retryPhoto(it)
                    },
                    onUpload = { uris ->
                        model.uploadPhotos(uris.map { FileUtils.uriToFile(context, it)!! })
                    }
                )
            }
            Spacer(Modifier.height(16.dp))

            // 个人朋友圈截图
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    "朋友圈截图",
                    fontSize = 14.sp,
                    color = Color(0xFF252366),
                    textAlign = TextAlign.Center,
                    lineHeight = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                // Screenshots use their own list and their own model calls, so attachments from
                // the two uploaders are never mixed. The limit of nine and the Uri-to-File
                // conversion work the same as for photos.
                AttachmentUploaderV3(
                    Modifier.fillMaxWidth(),
                    columnsPerRow = 4,
                    dataList = state.submitData.momentsScreenshots,
                    scene = "上传朋友圈截图",
                    maxLen = 9,
                    onRemove = { it: DaAttachment ->
                        model.rmMomentsScreenshots(it)
                    },
                    onRetry = { it: DaAttachment ->
                        model.retryMomentsScreenshot(it)
                    },
                    onUpload = { uris ->
                        model.uploadMomentsScreenshots(uris.map { FileUtils.uriToFile(context, it)!! })
                    }
                )
            }
            Spacer(Modifier.height(16.dp))

            // The screen does not watch for a submit result. submit receives a callback, and
            // navigation happens only if the model invokes it with the created id.
            MainButton(
                onClick = {
                    model.submit {
                        submitNavigate(controller, it)
                    }
                },
                text = "生成我的自我提示卡",
            )
        }
    }
}

/**
 * Replaces the form with the waiting screen for the submitted record.
 */
private fun submitNavigate(controller: NavHostController, id: Long) {
    // Popping first removes the form, so pressing back on the waiting screen does not return to an
    // already submitted form.
    controller.popBackStack()
    // The placeholder is filled by plain string replacement. For example, id 42 gives the route
    // "LoveUpWaitResultSIC/42", which must match a route registered with the controller.
    controller.navigate("LoveUpWaitResultSIC/{id}".replace("{id}", id.toString()))
}

/**
 * Scenario tile, three per row at basis 0.32 and 140dp tall. It stacks a 48dp Base64 icon, a bold
 * label of up to two lines and a one-line remark, and spreads them with SpaceAround.
 */
@Composable
fun FlexBoxScope.SICFscjItem(item: DictData, isSelected: Boolean, onClicked: () -> Unit) {
    val resources = LocalResources.current
    // Modifier order matters here. Background, border drawing and the click handler come before
    // padding, so they cover the whole tile, while the 5dp padding only insets the content.
    Column(
        modifier = Modifier
            .height(140.dp)
            .flex { basis(0.32f) }
            .background(Color.White, RoundedCornerShape(8.dp))
            .drawBehind {
                // A selected tile gets a 2dp accent border and a check mark in the bottom-right
                // corner. An unselected tile gets a 1dp pale border and no mark. The stroke is
                // centred on the tile edge, so part of it falls outside the background shape.
                if (isSelected) {
                    drawRoundRect(
                        color = Color(0xFF8879FF),
                        cornerRadius = CornerRadius(8.dp.toPx()),
                        style = Stroke(2.dp.toPx())
                    )
                    // The decode runs inside the draw lambda, so the resource is decoded and
                    // scaled again on each draw pass of a selected tile. Unselected tiles never
                    // reach this code.
                    val imageBitmap = BitmapFactory.decodeResource(
                        resources, R.drawable.ic_item_selected
                    )
                    // The mark is scaled to a 16dp square using the draw scope's density, and
                    // toInt truncates the result. At density 2.625, 16dp is exactly 42px. The
                    // topLeft below subtracts the same 16dp from the width and height, so the mark
                    // sits flush in the corner.
                    val scaleBitmap = Bitmap.createScaledBitmap(
                        imageBitmap, 16.dp.toPx().toInt(), 16.dp.toPx().toInt(), true
                    )
                    // 右下角选中标记
                    drawImage(
                        scaleBitmap.asImageBitmap(),
                        topLeft = Offset(size.width - 16.dp.toPx(), size.height - 16.dp.toPx())
                    )
                } else drawRoundRect(
                    color = Color(0xFFE9E5FF),
                    cornerRadius = CornerRadius(8.dp.toPx()),
                    style = Stroke(1.dp.toPx())
                )
            }
            .noRippleClickable(onClick = { onClicked() })
            .padding(5.dp),
        verticalArrangement = Arrangement.SpaceAround,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // cssClass is used as the icon's Base64 data; a null value is passed on as an empty
        // string.
        Base64Image(base64 = item.cssClass ?: "", modifier = Modifier.size(48.dp))
        Text(
            item.dictLabel,
            fontSize = 13.sp,
            color = Color(0xFF252366),
            textAlign = TextAlign.Center,
            lineHeight = 16.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 2,
        )
        // A null remark becomes an empty string, so the second line still takes up its height and
        // tiles keep a uniform layout.
        Text(
            item.remark ?: "",
            fontSize = 12.sp,
            color = Color(0xFF848BAB),
            textAlign = TextAlign.Center,
            lineHeight = 14.sp,
            maxLines = 1,
        )
    }
}

@Composable
fun FlexBoxScope.SICKdwtItem(item: DictData, isSelected: Boolean, onClicked: () -> Unit) {
    val resources = LocalResources.current
    Row(
        modifier = Modifier
            .height(70.dp)
            .flex { basis(0.48f) }
            .background(Color.White, RoundedCornerShape(8.dp))
            .drawBehind {
                if (isSelected) {
                    drawRoundRect(
                        color = Color(0xFF8879FF),
                        cornerRadius = CornerRadius(8.dp.toPx()),
                        style = Stroke(2.dp.toPx())
                    )
                    val imageBitmap = BitmapFactory.decodeResource(
                        resources, R.drawable.ic_item_selected
                    )
                    val scaleBitmap = Bitmap.createScaledBitmap(
                        imageBitmap, 16.dp.toPx().toInt(), 16.dp.toPx().toInt(), true
                    )
                    // 右下角选中标记
                    drawImage(
                        scaleBitmap.asImageBitmap(),
                        topLeft = Offset(size.width - 16.dp.toPx(), size.height - 16.dp.toPx())
                    )
                } else drawRoundRect(
                    color = Color(0xFFE9E5FF),
                    cornerRadius = CornerRadius(8.dp.toPx()),
                    style = Stroke(1.dp.toPx())
                )
            }
            .noRippleClickable(onClick = { onClicked() })
            .padding(5.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Base64Image(base64 = item.cssClass ?: "", modifier = Modifier.size(24.dp))
        Spacer(Modifier.width(4.dp))
        // weight(1f) gives the text column whatever width is left after the 24dp icon and 4dp
        // spacer. Without it, a long label could push past the tile edge instead of wrapping to
        // its two allowed lines.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                item.dictLabel,
                fontSize = 13.sp,
                color = Color(0xFF252366),
                lineHeight = 16.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
            )
            Text(
                item.remark ?: "",
                fontSize = 12.sp, lineHeight = 16.sp, maxLines = 1, color = Color(0xFF848BAB)
            )
        }
    }
}

/**
 * A labelled single text field occupying half a row. It forwards each input straight to onInput,
 * so the caller's view model call decides what is stored.
 */
@Composable
fun FlexBoxScope.SICBasicItem(
    label: String,
    placeholderText: String,
    value: String,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    onInput: (String) -> Unit,
) {
    // A basis of 0.48 places the six basic-info fields in three rows of two within the shared
    // FlexBox.
    Column(
        modifier = Modifier.flex { basis(0.48f) },
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            label,
            fontSize = 14.sp,
            color = Color(0xFF252366),
            textAlign = TextAlign.Center,
            lineHeight = 16.sp,
            fontWeight = FontWeight.Bold,
        )
        TextInput(
            modifier = Modifier.fillMaxWidth(),
            placeholderText = placeholderText,
            value = value,
            keyboardOptions = keyboardOptions,
        ) {
            onInput(it)
        }
    }
}

/**
 * Emotional-state tile, two per row and only 50dp tall. It shows the icon and a label of up to two
 * lines with no remark line, and uses the same selection drawing as the other tiles.
 */
@Composable
fun FlexBoxScope.SICNzztItem(item: DictData, isSelected: Boolean, onClicked: () -> Unit) {
    val resources = LocalResources.current
    Row(
        modifier = Modifier
            .height(50.dp)
            .flex { basis(0.48f) }
            .background(Color.White, RoundedCornerShape(8.dp))
            .drawBehind {
                if (isSelected) {
                    drawRoundRect(
                        color = Color(0xFF8879FF),
                        cornerRadius = CornerRadius(8.dp.toPx()),
                        style = Stroke(2.dp.toPx())
                    )
                    val imageBitmap = BitmapFactory.decodeResource(
                        resources, R.drawable.ic_item_selected
                    )
                    val scaleBitmap = Bitmap.createScaledBitmap(
                        imageBitmap, 16.dp.toPx().toInt(), 16.dp.toPx().toInt(), true
                    )
                    // 右下角选中标记
                    drawImage(
                        scaleBitmap.asImageBitmap(),
                        topLeft = Offset(size.width - 16.dp.toPx(), size.height - 16.dp.toPx())
                    )
                } else drawRoundRect(
                    color = Color(0xFFE9E5FF),
                    cornerRadius = CornerRadius(8.dp.toPx()),
                    style = Stroke(1.dp.toPx())
                )
            }
            .noRippleClickable(onClick = { onClicked() })
            .padding(5.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Base64Image(base64 = item.cssClass ?: "", modifier = Modifier.size(24.dp))
        Spacer(Modifier.width(4.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                item.dictLabel,
                fontSize = 13.sp,
                color = Color(0xFF252366),
                lineHeight = 16.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
            )
        }
    }
}

/**
 * Step heading: a numbered circular badge followed by a bold label with an optional grey hint
 * appended on the same line.
 */
@Composable
fun SICFormStep(num: Int, label: String, descr: String? = null) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The badge is a 20dp circle. Setting lineHeight to the same 20dp makes the single line of
        // text fill the circle's height, so a one-digit number sits centred.
        Text(
            text = "$num",
            modifier = Modifier
                .size(20.dp)
                .background(Color(0xFF8879FF), CircleShape),
            color = Color.White,
            fontSize = 10.sp,
            textAlign = TextAlign.Center,
            lineHeight = 20.dp.toPx().toSp(),
        )
        Spacer(Modifier.width(8.dp))
        Text(
            buildAnnotatedString {
                append(label)
                // The hint is appended only when descr is neither null nor blank. For example,
                // null or "  " adds nothing, while "（多选）" is added in grey at normal weight after
                // the bold label.
                if (descr.isNullOrBlank().not()) withStyle(
                    SpanStyle(
                        color = Color(0xFFACAEB7),
                        fontWeight = FontWeight.Normal,
                    )
                ) {
                    append(descr)
                }
            },
            color = Color(0xFF252366),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 20.dp.toPx().toSp(),
        )
    }
}
