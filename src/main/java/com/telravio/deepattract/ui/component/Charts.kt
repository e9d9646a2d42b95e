/*
 * Draws score charts with Compose. A line chart uses Vico to plot the final scores of a list of
 * archive records, and a ring fills an animated gradient arc for one score. A square box lays
 * caller content over that ring, a radar chart draws a polygon of named values, and a legend row
 * lists the same named values. The line chart writes its points into a remembered model producer
 * from an effect keyed on the list, and fixes its Y range from the list's top score. The ring and
 * the radar draw straight onto a Canvas. The radar works out its center, radius and per-axis
 * angles once and reuses them for the grid, spokes, data polygon, points and labels.
 */
package com.telravio.deepattract.ui.component

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.patrykandpatrick.vico.compose.cartesian.CartesianChartHost
import com.patrykandpatrick.vico.compose.cartesian.axis.HorizontalAxis
import com.patrykandpatrick.vico.compose.cartesian.data.CartesianChartModelProducer
import com.patrykandpatrick.vico.compose.cartesian.data.CartesianLayerRangeProvider
import com.patrykandpatrick.vico.compose.cartesian.data.CartesianValueFormatter
import com.patrykandpatrick.vico.compose.cartesian.data.lineSeries
import com.patrykandpatrick.vico.compose.cartesian.layer.LineCartesianLayer
import com.patrykandpatrick.vico.compose.cartesian.layer.rememberLineCartesianLayer
import com.patrykandpatrick.vico.compose.cartesian.rememberCartesianChart
import com.patrykandpatrick.vico.compose.common.Fill
import com.patrykandpatrick.vico.compose.common.component.ShapeComponent
import com.telravio.deepattract.data.model.ArchiveAnalyze

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * 折线图组件 - 展示历次分析综合分趋势
 *
 * 使用 Vico 图表库，支持以下功能：
 * - 平滑曲线展示（Interpolator.cubic）
 * - 固定Y轴范围（CartesianLayerRangeProvider.fixed）
 * - 数据点显示圆点标记
 * - 无网格线，无X轴标签
 *
 * @param modifier 修饰符
 * @param list 归档列表
 */
@Composable
fun ArchiveAnalyzeLineChart(
    modifier: Modifier = Modifier,
    list: List<ArchiveAnalyze>
) {
    // 图表配置常量
    val lineThickness = 2.dp

    // 计算最大分数用于设置图表Y轴范围，确保所有数据点都能展示
    // 上限放大30%，避免最高点发生截断
    val maxScoreUpperLimit = remember(list) {
        // Takes the largest non-null scoreFinal. This is null when the list is empty or every
        // score is null.
        val computedMax = list.mapNotNull { it.scoreFinal }.maxOrNull()
        // The top score is raised by 30%, so a top score of 80 gives an upper limit of 104.0. With
        // no score at all the limit falls back to 100.0.
        val baseValue = computedMax
            ?.toDouble()
            ?.times(1.3)
            ?: 100.0
        // A top score of 0 or below gives a base of 0 or less, which would leave the Y range with
        // no height. It is replaced with 100.0.
        val safeValue = baseValue.takeIf { it > 0 } ?: 100.0
        safeValue
    }

    // 创建图表模型生成器，用于更新图表数据
    val modelProducer = remember { CartesianChartModelProducer() }

    // 列表变化时写入图表数据
    LaunchedEffect(list) {
        // The effect is keyed on the list, so data is written again whenever the list changes.
        // An empty list writes no series at all.
        if (list.isNotEmpty()) {
            // The transaction runs inside the effect's coroutine. If the list changes again, the
            // effect is restarted with the new list.
            modelProducer.runTransaction {
                lineSeries {
                    // x轴使用连续索引
                    val xValues = list.indices.toList()
                    // Null scores are plotted as 0, so the Y list always has one entry per index.
                    // For example, scores [60, null, 90] become the points (0,60), (1,0) and
                    // (2,90).
                    val yValues = list.map { it.scoreFinal ?: 0 }
                    // Here the X values are plain positions in the list, not dates or IDs, so the
                    // spacing between points is always even.
                    series(xValues, yValues)
                }
            }
        }
    }

    // This is keyed on the upper limit, so the range follows the current list.
    val scoreRangeProvider = remember(maxScoreUpperLimit) {
        // The Y axis always runs from 0 to the raised limit. For example, a top score of 90 gives
        // a limit of 117, so the highest point sits at about 77% of the chart height.
        CartesianLayerRangeProvider.fixed(
            minY = 0.0,
            // 使用放大后的上限避免高分点贴顶或被裁剪
            maxY = maxScoreUpperLimit
        )
    }

    // This is remembered with no key, so the same formatter is kept for the life of the
    // composable. It maps every X value to "-". The axis below also passes label = null.
    val bottomAxisValueFormatter = remember {
        val formatter = CartesianValueFormatter { _, _, _ ->
            "-"
        }
        formatter
    }

    // 单层配置：纯色线条、渐变面积填充和圆点标记
    val lineCartesianLayer = rememberLineCartesianLayer(
        lineProvider = LineCartesianLayer.LineProvider.series(
            LineCartesianLayer.Line(
                fill = LineCartesianLayer.LineFill.single(
                    Fill(Color(0xFF8879FF))
                ),
                stroke = LineCartesianLayer.LineStroke.Continuous(
                    thickness = lineThickness,  // 线条粗细2.dp
                    cap = StrokeCap.Round
                ),
                areaFill = LineCartesianLayer.AreaFill.single(
                    Fill(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color(0xFFEAE8FF),  // 上方浅紫色
                                Color.Transparent   // 底部透明，避免遮挡其他元素
                            )
                        )
                    )
                ),
                pointProvider = LineCartesianLayer.PointProvider.single(
                    LineCartesianLayer.Point(
                        component = ShapeComponent(
                            fill = Fill(Color.White),
                            shape = CircleShape,
                            strokeFill = Fill(Color(0xFF8879FF)),
                            strokeThickness = 2.dp
                        )
                    )
                ),
                interpolator = LineCartesianLayer.Interpolator.cubic()
            )
        ),
        rangeProvider = scoreRangeProvider
    )

    // 绘制图表
    CartesianChartHost(
        chart = rememberCartesianChart(
            lineCartesianLayer,  // 折线层
            bottomAxis = HorizontalAxis.rememberBottom(
                line = null,
                label = null,  // 不绘制刻度标签
                valueFormatter = bottomAxisValueFormatter,
                tick = null,
                guideline = null
            )
        ),
        modelProducer = modelProducer,
        modifier = modifier
    )
}

/**
 * 环形图组件 - 用于展示初检综合分数
 * @param value 具体分数
 * @param maxValue 最大分数，用于计算百分比
 * @param strokeWidth 环形线条宽度
 * @param colors 渐变颜色列表
 * @param backgroundColor 背景环颜色
 * @param startAngle 起始角度（默认从顶部开始）
 * @param animationDuration 动画持续时间（毫秒）
 * @param modifier 修饰符
 */
@Composable
fun RingChart(
    value: Float,
    maxValue: Float = 100f,
    strokeWidth: Dp = 20.dp,
    colors: List<Color> = emptyList(),
    backgroundColor: Color = Color.LightGray.copy(alpha = 0.3f),
    startAngle: Float = -90f,
    animationDuration: Int = 1000,
    modifier: Modifier = Modifier
) {
    // 计算百分比，用于动画进度
    val percentage = (value / maxValue).coerceIn(0f, 1f)

    // 动画进度值，使用 fastOutSlowIn 缓动
    val animatedPercentage by animateFloatAsState(
        targetValue = percentage,
        animationSpec = tween(
            durationMillis = animationDuration,
            easing = FastOutSlowInEasing
        ),
        label = "ringProgress"
    )

    // 颜色不足两种时使用默认渐变色
    val gradientColors = if (colors.size < 2) {
        // A gradient needs at least two colors, so an empty or one-color list falls back to this
        // three-color sweep.
        listOf(
            Color(0xFF4CAF50),
            Color(0xFF2196F3),
            Color(0xFF9C27B0)
        )
    } else {
        // Two or more caller colors are used as given, in order around the sweep.
        colors
    }

    // 创建渐变画笔
    val gradientBrush = remember(gradientColors) {
        // The brush is rebuilt only when the color list changes by equality. The sweep begins at 0
        // degrees (three o'clock). Because it is drawn inside the rotation below, its start turns
        // together with the arc's start.
        Brush.sweepGradient(
            colors = gradientColors
        )
    }

    // The square aspect ratio means the canvas's shorter side is also its longer side, so the ring
    // is a true circle.
    Canvas(
        modifier = modifier.aspectRatio(1f)
    ) {
        // With a square canvas, minDimension is the side length.
        val canvasSize = size.minDimension
        // Half the stroke width is taken off each side so the stroke stays inside the canvas. For
        // example, a 200 px side with a 20 px stroke gives a radius of 90, and the stroke then
        // covers 80 to 100 px from the center.
        val radius = (canvasSize - strokeWidth.toPx()) / 2f
        // topLeft and ringSize bound the circle that the stroke is centered on. The background arc
        // and the progress arc share them so they overlap exactly.
        val center = Offset(size.width / 2f, size.height / 2f)
        val topLeft = Offset(center.x - radius, center.y - radius)
        val ringSize = Size(radius * 2f, radius * 2f)

        // 绘制背景环，提供环形基底
        drawArc(
            color = backgroundColor,
            startAngle = 0f,
            sweepAngle = 360f,
            useCenter = false,
            topLeft = topLeft,
            size = ringSize,
            style = Stroke(width = strokeWidth.toPx(), cap = StrokeCap.Round)
        )

        // 绘制进度环的渐变，带平滑动画
        val sweepAngle = 360f * animatedPercentage
        // The rotation turns the arc's zero point by startAngle around the center. The default of
        // -90 moves it from three o'clock to twelve o'clock. Positive sweeps then run clockwise.
        withTransform(
            transformBlock = {
                rotate(
                    degrees = startAngle,
                    pivot = center
                )
            }
        ) {
            // The sweep is 360 times the animated fraction, so a value of 75 out of 100 settles at
            // 270 degrees. The Butt cap stops the stroke's ends from reaching past the true
            // progress. The background uses Round caps, but it is a full circle, so its caps never
            // show.
            drawArc(
                brush = gradientBrush,
                startAngle = 0f,
                sweepAngle = sweepAngle,
                useCenter = false,
                topLeft = topLeft,
                size = ringSize,
                style = Stroke(width = strokeWidth.toPx(), cap = StrokeCap.Butt)
            )
        }
    }
}

/**
 * 带中心文本的环形图组件
 * @param modifier 修饰符
 * @param value 当前值
 * @param maxValue 最大值
 * @param strokeWidth 环形线条宽度
 * @param colors 渐变颜色列表
 * @param backgroundColor 背景环颜色
 * @param startAngle 起始角度
 * @param animationDuration 动画持续时间（毫秒）
 * @param center 中心内容
 */
@Composable
fun RingChartWithCenterText(
    modifier: Modifier = Modifier,
    value: Float,
    maxValue: Float = 100f,
    strokeWidth: Dp = 20.dp,
    colors: List<Color> = emptyList(),
    backgroundColor: Color = Color.Transparent,
    startAngle: Float = 90f,
    animationDuration: Int = 1000,
    center: @Composable BoxScope.() -> Unit
) {
    // 动画值
    val animationValue = remember { mutableFloatStateOf(0f) }

    // 启动动画，从当前值过渡到目标值
    LaunchedEffect(value, animationDuration) {
        // The effect restarts whenever the value or the duration changes. Each run starts from the
        // last value reached, so an interrupted animation carries on from where it stopped rather
        // than from 0.
        if (animationDuration > 0) {
            // animate suspends until the tween ends. If a key changes, the coroutine is cancelled
            // mid-way and animationValue keeps the last frame it reached.
            animate(
                initialValue = animationValue.floatValue,
                targetValue = value,
                animationSpec = tween(
                    durationMillis = animationDuration,
                    easing = FastOutSlowInEasing
                )
            ) { animatedValue, _ ->
                animationValue.floatValue = animatedValue
            }
        } else {
            // A duration of zero or below skips the tween and jumps straight to the target.
            animationValue.floatValue = value
        }
    }

    // The box is square and centers its content. matchParentSize makes the ring take the box's
    // size without affecting how the box is measured. center() is drawn after the ring, so it sits
    // on top. This overload defaults startAngle to 90, which starts the arc at the bottom.
    Box(
        modifier = modifier.aspectRatio(1f),
        contentAlignment = Alignment.Center
    ) {
        // 绘制环形图
        RingChart(
            value = value,
            maxValue = maxValue,
            strokeWidth = strokeWidth,
            colors = colors,
            backgroundColor = backgroundColor,
            startAngle = startAngle,
            animationDuration = animationDuration,
            modifier = Modifier
                .matchParentSize()
        )

        // 中心内容
        center()
    }
}


// ========== 雷达图组件 ==========

/**
 * 雷达图组件 - 展示多维评估结果
 * @param data 雷达图数据列表
 * @param modifier 修饰符
 * @param levels 同心多边形层级数
 * @param gridColor 网格颜色
 * @param dataColor 数据线条颜色
 * @param dataFillColor 数据填充颜色
 * @param labelColor 标签颜色
 * @param valueColor 数值颜色
 * @param scaleToMax 是否根据数据最大值动态调整刻度
 * @param maxValue 手动指定最大值（优先级高于scaleToMax）
 * @param labelOffset 标签偏移量（像素）
 */
@Composable
fun RadarChart(
    data: List<RadarData>,
    modifier: Modifier = Modifier,
    levels: Int = 3,
    gridColor: Color = Color(0xFFE9E5FF),
    dataColor: Color = Color(0xFF8879FF),
    dataFillColor: Color = Color(0x268879FF),
    labelColor: Color = Color(0xFF252366),
    valueColor: Color = Color(0xFF8879FF),
    scaleToMax: Boolean = true,
    maxValue: Float? = null,
    labelOffset: Float = 15f
) {
    // Fewer than one level would leave no grid and an empty step range, so the call throws during
    // composition instead.
    if (levels < 1) {
        throw IllegalArgumentException("Levels must be at least 1")
    }

    // 获取文本测量器
    val textMeasurer = rememberTextMeasurer()

    // 计算最大值
    val actualMaxValue = if (scaleToMax && data.isNotEmpty()) {
        // An explicit maxValue always wins. Otherwise the largest value is used if it is positive,
        // else 1. For example, values [2, 5, 3] give 5, and all zeros give 1.
        maxValue ?: data.maxOfOrNull { it.value }?.takeIf { it > 0f } ?: 1f
    } else {
        // When scaleToMax is false or the data is empty, the scale is maxValue or 1. Without an
        // explicit maxValue, values are then clamped to the range 0 to 1.
        maxValue ?: 1f
    }

    // The column holds one square box. The canvas inside it is padded by 20dp, so the drawing size
    // is the box side minus 40dp.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 雷达图主体
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f),
            contentAlignment = Alignment.Center
        ) {
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(20.dp)
            ) {
                // 计算中心与半径，统一所有绘制步骤的几何基准
                val canvasSize = this.size
                val center = Offset(canvasSize.width / 2, canvasSize.height / 2)
                // Subtracting labelOffset means labels placed at radius + labelOffset land exactly
                // on half the canvas's shorter side. For example, a 300 px canvas with an offset
                // of 15 gives a radius of 135 and labels at 150.
                val radius = min(canvasSize.width, canvasSize.height) / 2 - labelOffset

                // 角度步长（360/N），各维度轴线再偏移半个步长
                val angleStep = 360f / data.size
                // The rings are spaced evenly. A radius of 135 with 3 levels gives rings at 45, 90
                // and 135.
                val levelStep = radius / levels

                // 绘制同心多边形（分层刻度）
                for (i in 1..levels) {
                    val levelRadius = i * levelStep

                    // 绘制网格线
                    val gridPath = Path()
                    // Each axis sits at index * step - step / 2 degrees, measured from +x with y
                    // pointing down, so indices go clockwise. With 4 dimensions the axes point to
                    // top-right, bottom-right, bottom-left and top-left. With no data every loop
                    // is empty, so nothing is drawn.
                    data.indices.forEach { index ->
                        val angle = toRadians(index * angleStep - angleStep / 2f)
                        // cos and sin return Double, so the mixed sum is converted back to Float
                        // for the Path.
                        val x = (center.x + cos(angle) * levelRadius).toFloat()
                        val y = (center.y + sin(angle) * levelRadius).toFloat()

                        // The first vertex starts the subpath and each later vertex adds an edge.
                        if (index == 0) {
                            gridPath.moveTo(x, y)
                        } else {
                            gridPath.lineTo(x, y)
                        }
                    }
                    // close adds the edge from the last vertex back to the first.
                    gridPath.close()

                    // Each level is stroked as an outline only, so the inner rings stay visible
                    // through one another.
                    drawPath(
                        path = gridPath,
                        color = gridColor,
                        style = Stroke(
                            width = 1.dp.toPx()
                        )
                    )
                }

                // 绘制放射线轴线
                data.indices.forEach { index ->
                    val angle = toRadians(index * angleStep - angleStep / 2f)
                    // Spokes end at the outermost ring, which has the full radius.
                    val x = (center.x + cos(angle) * radius).toFloat()
                    val y = (center.y + radius * sin(angle)).toFloat()

                    drawLine(
                        // 从中心画到最大半径，形成放射式坐标轴
                        color = gridColor,
                        start = center,
                        end = Offset(x, y),
                        strokeWidth = 1.dp.toPx()
                    )
                }

                // 绘制实际数据多边形
                val scaleFactor = radius / actualMaxValue
                // radius can drop to zero or below when the canvas is no wider than twice
                // labelOffset. In that case the data polygon and its points are skipped.
                if (scaleFactor > 0) {
                    val dataPath = Path()
                    // Each value is clamped to the range 0 to the max and then scaled, so the
                    // polygon never goes past the outer ring. For example, with a max of 5 and a
                    // radius of 135, a value of 4 sits 108 px from the center.
                    data.indices.forEach { index ->
                        // 每个维度长度 = 当前分值(裁剪到最大值) * 比例系数
                        val value = data[index].value.coerceIn(0f, actualMaxValue) * scaleFactor
                        val angle = toRadians(index * angleStep - angleStep / 2f)
                        val x = (center.x + cos(angle) * value).toFloat()
                        val y = (center.y + value * sin(angle)).toFloat()

                        // The same moveTo/lineTo/close pattern as the grid, so data vertices fall
                        // on the same axes.
                        if (index == 0) {
                            dataPath.moveTo(x, y)
                        } else {
                            dataPath.lineTo(x, y)
                        }
                    }
                    // The closed path is used twice: filled first, then stroked, so the outline is
                    // drawn over the fill.
                    dataPath.close()

                    // 填充多边形
                    drawPath(
                        path = dataPath,
                        color = dataFillColor,
                        style = androidx.compose.ui.graphics.drawscope.Fill
                    )

                    // 描边多边形
                    drawPath(
                        path = dataPath,
                        color = dataColor,
                        style = Stroke(
                            width = 2.dp.toPx()
                        )
                    )

                    // 绘制数据点
                    data.indices.forEach { index ->
                        val value = data[index].value.coerceIn(0f, actualMaxValue) * scaleFactor
                        // The point position is worked out exactly as for the path vertices, so
                        // each dot sits on a polygon corner.
                        val angle = toRadians(index * angleStep - angleStep / 2f)
                        val x = (center.x + cos(angle) * value).toFloat()
                        val y = (center.y + value * sin(angle)).toFloat()

                        // 实心圆标记，半径3dp
                        drawCircle(
                            color = dataColor,
                            radius = 3.dp.toPx(),
                            center = Offset(x, y)
                        )
                    }
                }

                // 绘制维度标签文字和数值标签，文本水平、垂直居中于标签位置
                val labelTextStyle = androidx.compose.ui.text.TextStyle(
                    color = labelColor,
                    // 字号保持 14sp
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    // 标签保持居中
                    textAlign = TextAlign.Center
                )

                // Values use a larger 16sp size than the 14sp names.
                val valueTextStyle = androidx.compose.ui.text.TextStyle(
                    fontSize = 16.sp,
                    color = valueColor,
                    textAlign = TextAlign.Center,
                    fontWeight = FontWeight.Bold
                )

                // 以 (x, y) 为中心绘制文本，并在垂直方向偏移 offsetY
                fun drawLabelWithOffset(
                    text: String,
                    x: Double,
                    y: Double,
                    textStyle: androidx.compose.ui.text.TextStyle,
                    offsetY: Float
                ) {
                    // Each call measures the text so that its box can be centered on the label
                    // point.
                    val textLayoutResult = textMeasurer.measure(
                        text = text,
                        style = textStyle
                    )
                    // Half the measured width and height are subtracted to center the text on (x,
                    // y). offsetY then shifts it vertically.
                    val topLeft = Offset(
                        (x - textLayoutResult.size.width / 2).toFloat(),
                        (y - textLayoutResult.size.height / 2).toFloat() + offsetY
                    )
                    // drawText places the measured layout with its top-left corner at the offset
                    // just worked out.
                    drawText(
                        textLayoutResult = textLayoutResult,
                        topLeft = topLeft
                    )
                }

                // Labels sit labelOffset beyond the outer ring, at the canvas edge. Centered text
                // can therefore spread into the 20dp padding.
                data.indices.forEach { index ->
                    val angle = toRadians(index * angleStep - angleStep / 2f)
                    // 将标签文字绘制到坐标轴外侧一段距离
                    val labelRadius = (radius + labelOffset).toDouble()
                    val labelX = center.x + cos(angle) * labelRadius
                    val labelY = center.y + labelRadius * sin(angle)

                    // Each item supplies both the name line and the value line.
                    val version = data[index]

                    // 绘制维度名称（在上方）
                    drawLabelWithOffset(
                        text = version.name,
                        x = labelX,
                        y = labelY,
                        textStyle = labelTextStyle,
                        offsetY = -8.sp.toPx()
                    )

                    // 绘制数值标签（在下方）
                    drawLabelWithOffset(
                        text = version.value.toString(),
                        x = labelX,
                        y = labelY,
                        textStyle = valueTextStyle,
                        offsetY = 8.sp.toPx()
                    )
                }
            }
        }
    }
}

/**
 * 角度转弧度
 */
private fun toRadians(degrees: Float): Double {
    // Degrees times PI over 180. For example, -45 gives about -0.785.
    return degrees * PI / 180.0
}

/**
 * 图例系统组件
 */
@Composable
fun Legend(
    data: List<RadarData>,
    color: Color,
    modifier: Modifier = Modifier
) {
    // Every legend entry shares the one color passed in. The entries sit side by side in a single
    // centered row.
    Row(
        modifier = modifier.padding(top = 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // The value is printed with toString. As in the radar's value labels, a Float 4f shows as
        // "4.0".
        data.forEach { version ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(horizontal = 8.dp)
            ) {
                // 指示色块
                Box(
                    modifier = Modifier
                        .size(12.dp)
                        .background(color)
                )
                // The spacer keeps a 4dp gap between the color square and its text.
                Spacer(modifier = Modifier.width(4.dp))
                // 名称和分数
                Text(
                    text = "${version.name}: ${version.value}",
                    fontSize = 10.sp,
                    color = Color.Gray
                )
            }
        }
    }
}
