/*
 * Renders one archive as a list card: a header row with avatar, name, a one-line summary and the
 * last analysis time, then either an upload prompt or two analysis cards with action buttons. The
 * composable keeps no state of its own; it reads everything from the ArchiveVO and the two flags,
 * and every tap is handed to a callback parameter. In edit mode a checkbox appears at the start,
 * the card shifts right to make room, and the default toggle and analysis section are hidden.
 */
package com.telravio.deepattract.ui.screen.archive

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.deepattract.data.model.ArchiveVO
import com.telravio.deepattract.ui.component.CircularImage
import com.telravio.deepattract.ui.component.DefCheckBox
import com.telravio.deepattract.ui.component.MainButton
import com.telravio.deepattract.ui.component.StrokeButton
import com.telravio.deepattract.util.noRippleClickable

/**
 * isChecked is only read while editModel is true, and the checkbox only changes when the caller
 * feeds back a new isChecked value.
 */
@Composable
fun ArchiveListItem(
    archive: ArchiveVO,
    editModel: Boolean = false,
    isChecked: Boolean = false,
    edit: () -> Unit,
    uploadImage: () -> Unit,
    setDef: () -> Unit,
    clickCheck: (Boolean) -> Unit,
    viewAnalyze: () -> Unit,
) {
    // 卡片主内容
    Box(modifier = Modifier.fillMaxWidth()) {
        // The checkbox is drawn first and centered vertically; in this mode the card column below
        // starts 16 + 16 + 20 = 52dp in, leaving that strip free for this tap target.
        if (editModel) {
            Box(modifier = Modifier
                .align(Alignment.CenterStart)
                .noRippleClickable {
                    // The negated value is handed up instead of being stored, so a parent that
                    // ignores it leaves the box unchanged.
                    clickCheck(!isChecked)
                }
                .padding(16.dp)){
                DefCheckBox(isChecked, 16.dp, false)
            }
        }
        // 卡片主容器
        Column(
            modifier = Modifier
                .then(
                    if (editModel) Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp + 16.dp + 20.dp)
                    else Modifier
                        .fillMaxWidth()
                )
                .dropShadow(
                    RoundedCornerShape(8.dp),
                    Shadow(
                        radius = 7.dp,
                        color = Color(0x239B87FF),
                        offset = DpOffset(0.dp, 2.dp),
                        alpha = 1f
                    )
                )
                .background(Color.White, RoundedCornerShape(8.dp))
                .noRippleClickable {
                    // The click is placed after the shadow and background but before the 10dp
                    // padding, so the whole white card area responds, in edit mode as well.
                    edit()
                }
                .padding(10.dp)
        ) {
            // 顶栏：头像、名称、时间
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 头像
                CircularImage(56.dp, model = archive.avatar?.url)
                Spacer(Modifier.width(11.dp))

                // 名称 + 副信息
                Column(modifier = Modifier.weight(1f)) {
                    // The enclosing column takes weight(1f), so name and summary get whatever
                    // width the avatar and the time column leave; long text is cut to one line
                    // with an ellipsis rather than pushing the time aside.
                    Text(
                        text = archive.name,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color(0xFF252366),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Spacer(Modifier.height(7.dp))
                    // Joins three fields with " · ", e.g. "25-30 · Designer · 3 months".
                    Text(
                        text = "${archive.ageRange} · ${archive.profession} · ${archive.knowDuration}",
                        fontSize = 11.sp,
                        color = Color(0xFF848BAB),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }

                // 右侧时间和 “设为默认”
                Spacer(Modifier.width(4.dp))
                Column(
                    horizontalAlignment = Alignment.End
                ) {
                    // Without an analysis the label is "暂无更新"; otherwise the formatted time is
                    // followed by "更新", and a null format leaves just "更新".
                    val analyzeText =
                        if (archive.lastAnalyze == null) "暂无更新"
                        else "${archive.lastAnalyze?.analyzeTimeFormat ?: ""}更新"
                    Text(
                        text = analyzeText,
                        fontSize = 9.sp,
                        color = Color(0xFF848BAB)
                    )
                    // The default toggle is shown only outside edit mode.
                    if (!editModel) {
                        Spacer(Modifier.height(4.dp))
                        Row(
                            modifier = if (archive.isDef != true) Modifier.noRippleClickable {
                                setDef()
                            } else Modifier,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // 单选圈：外圈描边 + 内部填充圆点
                            val accent = Color(0xFF8879FF)
                            Box(
                                modifier = Modifier
                                    .size(14.dp)
                                    .border(BorderStroke(1.5.dp, accent), CircleShape),
                                contentAlignment = Alignment.Center,
                            ) {
                                // The filled inner dot marks the default, and only isDef == true
                                // shows it.
                                if (archive.isDef == true) {
                                    Box(
                                        modifier = Modifier
                                            .size(7.dp)
                                            .background(accent, CircleShape)
                                    )
                                }
                            }
                            Spacer(Modifier.width(4.dp))
                            Text(
                                text = if (archive.isDef == true) "默认档案" else "设为默认",
                                fontSize = 10.sp,
                                color = accent,
                            )
                        }
                    }
                }

            }

            // In edit mode everything below the header is skipped, so the card shrinks to the
            // header row.
            if (!editModel) {
                Spacer(Modifier.height(16.dp))

                // With no analysis, both the placeholder and the button below it start an upload.
                if (archive.lastAnalyze == null) {
                    NoAnalyze { uploadImage() }

                    Spacer(Modifier.height(9.dp))
                    MainButton(
                        text = "上传截图分析",
                        onClick = { uploadImage() }
                    )
                } else {
                    // 分析部分
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(IntrinsicSize.Max),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The row is sized to its tallest child's intrinsic height, so both cards
                        // can stretch to the same height; both open the analysis through
                        // viewAnalyze, and the right card also receives the archive's effective
                        // history.
                        AnalyzeLeftCard(archive.lastAnalyze) { viewAnalyze() }
                        Spacer(Modifier.width(7.dp))
                        AnalyzeRightCard(archive.lastAnalyze, archive.effectiveHistory()) { viewAnalyze() }
                    }

                    Spacer(Modifier.height(15.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Equal weights split the row width evenly between the two buttons, less
                        // the 8dp gap.
                        StrokeButton(
                            { viewAnalyze() },
                            Modifier
                                .weight(1f)
                                .height(36.dp)
                        ) {
                            Text("查看全文>")
                        }
                        Spacer(Modifier.width(8.dp))
                        // Uploading stays available after an analysis exists, through the same
                        // uploadImage callback as the empty state.
                        MainButton(
                            { uploadImage() },
                            Modifier
                                .weight(1f)
                                .height(36.dp)
                        ) {
                            Text("上传截图分析")
                        }
                    }
                }
            }
        }
    }

}
