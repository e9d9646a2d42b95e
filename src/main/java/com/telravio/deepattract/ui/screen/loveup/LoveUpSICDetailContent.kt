/*
 * Renders a scrollable, read-only report screen. It reads every value from s.value during
 * composition, so any change to the UI state recomposes the column. From top to bottom it shows a
 * score ring with rank text and a weak-dimension summary, an AI judgment card, a six-axis radar
 * chart, a ranked improvement list, a six-button dimension selector, the selected dimension's
 * detail block, a consult card and a footer notice. When detail or report data is missing, scores
 * fall back to 0 and text to empty strings or lists, and no section is hidden. Taps on the
 * selector go to the view model through the select*Dimension helpers.
 */
package com.telravio.deepattract.ui.screen.loveup

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telravio.R
import com.telravio.deepattract.data.model.C_SICDim
import com.telravio.deepattract.ui.component.ConsultEntryCard
import com.telravio.deepattract.ui.component.RadarChart
import com.telravio.deepattract.ui.component.RadarData
import com.telravio.deepattract.ui.component.RingChartWithCenterText
import com.telravio.deepattract.ui.viewmodel.LoveUpSICDetailUiState
import com.telravio.deepattract.ui.viewmodel.LoveUpSICDetailViewModel
import com.telravio.deepattract.util.dropCommonShadow
import com.telravio.deepattract.util.toPx

/**
 * Used by spacedBy in the priority list, so this gap sits between every child there, including
 * between a divider and the items on either side of it.
 */
private val PRIORITY_ITEM_GAP = 16.dp

/**
 * padding is the outer content inset, model is only handed to the selection helpers, and title is
 * drawn inside the score ring.
 */
@Composable
fun LoveUpSICDetailContent(
	padding: PaddingValues,
	model: LoveUpSICDetailViewModel,
	s: State<LoveUpSICDetailUiState>,
	title: String,
	rankPct: String,
) {
	// Scaffold insets are applied first, then a 16dp margin. Because verticalScroll comes after
	// both paddings, the margins stay fixed while the content scrolls inside them.
	Column(
		modifier = Modifier
			.fillMaxSize()
			.padding(padding)
			.padding(16.dp)
			.verticalScroll(rememberScrollState())
	) {

		// 恋爱表现评分（圆环）
		Column(
			modifier = Modifier
				.fillMaxWidth()
				.dropCommonShadow()
				.background(
					Brush.verticalGradient(
						listOf(Color(0xFFF2EDFF), Color(0xFFFFFFFF), Color(0xFFFFFFFF)),
					),
					RoundedCornerShape(8.dp),
				)
				.drawBehind { drawWhiteRoundedOutline() }
				.padding(16.dp),
			horizontalAlignment = Alignment.CenterHorizontally,
		) {
			Text(
				text = "综合恋爱表现评分",
				fontSize = 16.sp,
				fontWeight = FontWeight.Bold,
				color = Color(0xFF252366),
			)
			Spacer(Modifier.height(16.dp))

			// ===== 圆环（120dp）=====
			// 使用项目已有 RingChartWithCenterText 组件

			val avg = s.value.dtl?.reportData?.avgScore()?.toFloat() ?: 0f
			// avg falls back to 0f when dtl, reportData or avgScore() is null, so a report that
			// has not loaded draws an empty ring instead of dropping the card.
			RingChartWithCenterText(
				value = avg,
				strokeWidth = 10.dp,
				backgroundColor = Color(0xFFF2EEFD),
				colors = listOf(Color.Transparent, Color(0xFF8879FF)),
				modifier = Modifier.size(120.dp),
			) {
				RingCenterText(title)
			}
			Spacer(Modifier.height(8.dp))

			// ===== 文本说明 =====
			Text(
				text = buildAnnotatedString {
					append("超过了 ")
					withStyle(SpanStyle(color = Color(0xFF8879FF))) {
						// rankPct is expected without a percent sign. For "87" the line reads "超过了
						// 87%的同龄男生", and only "87%" takes the accent color.
						append("$rankPct%")
					}
					append("的同龄男生")
				},
				fontSize = 14.sp,
				fontWeight = FontWeight.Bold,
				color = Color(0xFF252366),
			)
			Spacer(Modifier.height(20.dp))

			// ===== 分割线 =====

			HorizontalDivider(
				modifier = Modifier.fillMaxWidth(),
				thickness = 1.dp,
				color = Color(0xFFE5E4F7),
			)
			Spacer(Modifier.height(20.dp))

			// ===== 综合判断（左文右图）=====

			Row(
				modifier = Modifier.fillMaxWidth(),
				verticalAlignment = Alignment.CenterVertically,
			) {
				Column(modifier = Modifier.weight(1f)){
					Text(
						text = "你不是某一方面完全不行，而是多个维度都有提升空间，当前最影响恋爱结果的短板是：",
						fontSize = 13.sp,
						lineHeight = 17.sp,
						color = Color(0xFF252366),
					)
					Spacer(Modifier.height(8.dp))
					// The priority list below makes the same minScore(3) call, so both sections
					// name the same dimensions.
					val gap = s.value.dtl?.reportData?.minScore(3)?: emptyList()
					// Entries whose _enum is null are dropped and the remaining labels are joined
					// with "、". Labels A, B and C give "A、B、C", and an empty list gives a blank
					// line.
					Text(
						text = "${gap.mapNotNull { it._enum?.label }.joinToString("、") }",
						fontSize = 18.sp,
						fontWeight = FontWeight.Bold,
						color = Color(0xFF8879FF),
					)
				}

				// ===== 配图（width 124dp × height 119dp）=====
				Image(
					painter = painterResource(R.drawable.ic_ts_image),
					contentDescription = "",
					modifier = Modifier
						.width(124.dp)
						.height(119.dp),
				)
			}
		}

		Spacer(Modifier.height(16.dp))

		// ===== AI综合判断 =====
		Row(
			modifier = Modifier
				.fillMaxWidth()
				.dropCommonShadow()
				.background(color = Color(0xFFF6F4FE), shape = RoundedCornerShape(8.dp))
				.padding(16.dp),
			horizontalArrangement = Arrangement.Start,
			verticalAlignment = Alignment.Top,
		) {
			Image(
				painter = painterResource(R.drawable.ic_ai),
				contentDescription = "",
				modifier = Modifier.size(48.dp),
			)
			Spacer(Modifier.width(12.dp))
			Column(Modifier.weight(1f)) {
				Text(
					text = "AI 给你的综合判断",
					fontSize = 12.sp,
					fontWeight = FontWeight.Bold,
					color = Color(0xFF252366),
				)
				// A missing ai_judgment gives an empty string, which leaves only the heading.
				Text(
					text = (s.value.dtl?.reportData?.meta?.ai_judgment ?: ""),
					fontSize = 11.sp,
					color = Color(0xFF858AA6),
					lineHeight = 14.sp,
				)
			}
		}

		Spacer(Modifier.height(16.dp))

		// ===== 能力雷达图 =====
		Column(
			modifier = Modifier
				.fillMaxWidth()
				.dropCommonShadow()
				.background(color = Color.White, shape = RoundedCornerShape(8.dp))
				.padding(16.dp),
			horizontalAlignment = Alignment.Start,
		) {
			Row(verticalAlignment = Alignment.CenterVertically) {
				Image(
					painter = painterResource(R.drawable.ic_lwt),
					contentDescription = "",
					modifier = Modifier.size(24.dp),
				)
				Spacer(Modifier.width(6.dp))
				Text(
					"6大能力雷达图",
					fontSize = 16.sp,
					fontWeight = FontWeight.Bold,
					color = Color(0xFF252366),
				)
			}
			Spacer(Modifier.height(16.dp))

			// Scores arrive as strings. Anything missing or not numeric becomes 0f, so "72" plots
			// as 72f and "N/A" as 0f.
			val d1 = s.value.dtl?.reportData?.attraction?.score?.toFloatOrNull() ?: 0f
			val d2 = s.value.dtl?.reportData?.mindset?.score?.toFloatOrNull() ?: 0f
			val d3 = s.value.dtl?.reportData?.emotional_value?.score?.toFloatOrNull() ?: 0f
			val d4 = s.value.dtl?.reportData?.dating?.score?.toFloatOrNull() ?: 0f
			val d5 = s.value.dtl?.reportData?.image?.score?.toFloatOrNull() ?: 0f
			val d6 = s.value.dtl?.reportData?.chat?.score?.toFloatOrNull() ?: 0f
			// This list fixes the axis order, which differs from the selector order below.
			// Reordering it rotates the chart.
			val data = listOf(
				RadarData(C_SICDim.attraction.label, d1),
				RadarData(C_SICDim.mindset.label, d2),
				RadarData(C_SICDim.emotional_value.label, d3),
				RadarData(C_SICDim.dating.label, d4),
				RadarData(C_SICDim.image.label, d5),
				RadarData(C_SICDim.chat.label, d6),
			)
			// labelOffset is given in pixels, so the 45dp label margin is converted with the
			// project's toPx helper.
			val padding = 45.dp.toPx()
			// Values are drawn against a maximum of 100f. aspectRatio(1f) keeps the chart square
			// at full card width.
			RadarChart(
				data = data,
				modifier = Modifier
					.fillMaxWidth()
					.aspectRatio(1f),
				maxValue = 100f,
				labelOffset = padding,
			)
		}

		Spacer(Modifier.height(16.dp))

		// ===== 提升优先级 =====
		Column(
			modifier = Modifier
				.fillMaxWidth()
				.dropCommonShadow()
				.background(color = Color.White, shape = RoundedCornerShape(8.dp))
				.padding(16.dp),
			horizontalAlignment = Alignment.Start,
		) {
			Row(verticalAlignment = Alignment.CenterVertically) {
				Image(
					painter = painterResource(R.drawable.ic_info),
					contentDescription = "",
					modifier = Modifier.size(21.dp),
				)
				Spacer(Modifier.width(6.dp))
				Text(
					"你现在最改先提升什么？",
					fontSize = 16.sp,
					fontWeight = FontWeight.Bold,
					color = Color(0xFF252366),
				)
			}
			Spacer(Modifier.height(20.dp))

			Column(verticalArrangement = Arrangement.spacedBy(PRIORITY_ITEM_GAP)) {
				val gap = s.value.dtl?.reportData?.minScore(3)?: emptyList()
				// Every item except the first gets a divider above it, so three items yield two
				// dividers.
				gap.forEachIndexed { idx, e ->
					if (idx != 0)
						HorizontalDivider(
							modifier = Modifier.fillMaxWidth(),
							thickness = 1.dp,
							color = Color(0xFFE5E4F7)
						)
					// The rank shown is 1-based. A missing label, core problem or score becomes an
					// empty string, and a missing icon falls back to ic_sic_aa_xyl.
					SICYxts(
						idx + 1,
						e._enum?.label ?: "",
						e._enum?.icon2 ?: R.drawable.ic_sic_aa_xyl,
						e.core_problem ?: "",
						e.score ?: "",
					)
				}
			}
		}

		Spacer(Modifier.height(16.dp))

		// ===== 恋爱能力评估 SICenum 切换 =====
		Column(
			modifier = Modifier.fillMaxWidth(),
			verticalArrangement = Arrangement.spacedBy(8.dp),
		) {
			// The six dimensions are split into two rows of three. Each item is highlighted by
			// comparing its own dimension with curEnum, so at most one is highlighted at a time.
			Row(
				modifier = Modifier
					.fillMaxWidth(),
				horizontalArrangement = Arrangement.spacedBy(4.dp),
				verticalAlignment = Alignment.Top,
			) {
				// The click only passes the model to a selection helper. The highlight and the
				// report below change once the new state recomposes this screen.
				SICEnumItem(
					C_SICDim.chat, s.value.curEnum == C_SICDim.chat,
					s.value.dtl?.reportData?.chat?.score ?: ""
				) { selectChatDimension(model) }
				SICEnumItem(
					C_SICDim.attraction, s.value.curEnum == C_SICDim.attraction,
					s.value.dtl?.reportData?.attraction?.score ?: ""
				) { selectAttractionDimension(model) }
				SICEnumItem(
					C_SICDim.mindset, s.value.curEnum == C_SICDim.mindset,
					s.value.dtl?.reportData?.mindset?.score ?: ""
				) { selectMindsetDimension(model) }
			}
			Row(
				modifier = Modifier
					.fillMaxWidth(),
				horizontalArrangement = Arrangement.spacedBy(4.dp),
				verticalAlignment = Alignment.Top,
			) {
				SICEnumItem(
					C_SICDim.emotional_value, s.value.curEnum == C_SICDim.emotional_value,
					s.value.dtl?.reportData?.emotional_value?.score ?: ""
				) { selectEmotionalValueDimension(model) }
				SICEnumItem(
					C_SICDim.dating, s.value.curEnum == C_SICDim.dating,
					s.value.dtl?.reportData?.dating?.score ?: ""
				) { selectDatingDimension(model) }
				SICEnumItem(
					C_SICDim.image, s.value.curEnum == C_SICDim.image,
					s.value.dtl?.reportData?.image?.score ?: ""
				) { selectImageDimension(model) }
			}
		}

		// ===== 详细报告 =====
		Spacer(Modifier.height(16.dp))
		// Shows the report for the current selection, so this block follows the selector above on
		// every recomposition.
		ReportDtlInfo(s.value.curEnum, s.value.getCurReport())

		// ===== 咨询入口 =====
		Spacer(Modifier.height(16.dp))

		// ConsultEntryCard gets no arguments here, so its content does not depend on the report.
		ConsultEntryCard()

		Spacer(Modifier.height(16.dp))

		// ===== 底部安全提示 =====
		Row(
			modifier = Modifier.fillMaxWidth(),
			horizontalArrangement = Arrangement.Center,
			verticalAlignment = Alignment.CenterVertically,
		) {
			Image(
				painter = painterResource(R.drawable.ic_security),
				contentDescription = "",
				modifier = Modifier.size(16.dp),
			)
			// The disclaimer is a fixed string, centered in the row with the security icon.
			Text(
				text = "报告仅供参考，最终解释权归Example Co 所有",
				fontSize = 10.sp,
				color = Color(0xFF737599),
			)
		}

		// The trailing spacer keeps the footer off the bottom edge when the screen is scrolled to
		// the end.
		Spacer(Modifier.height(16.dp))
	}
}
