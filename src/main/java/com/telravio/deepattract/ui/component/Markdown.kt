/*
 * Renders a MarkdownState through the multiplatform markdown renderer with fixed heading and body
 * sizes, and lets plain text, headings, lists and paragraphs report taps. Each of those elements
 * is wrapped in TapMarkdownComponent, which stores the element's layout coordinates as it is
 * positioned and runs a pointer-input loop; a press that ends in an up event is converted to a
 * window offset and passed to onTap along with the element's markdown and node text. Paragraphs
 * whose text starts with "RS:" are drawn as a ReplySuggestion instead of a paragraph. Code,
 * quotes, images, rules, tables and checkboxes use the library components with no tap handling.
 * tapGesture is a long-press variant that reports after the platform timeout.
 */
package com.telravio.deepattract.ui.component

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.sp
import com.mikepenz.markdown.coil3.Coil3ImageTransformerImpl
import com.mikepenz.markdown.compose.components.MarkdownComponentModel
import com.mikepenz.markdown.compose.components.markdownComponents
import com.mikepenz.markdown.compose.elements.MarkdownBlockQuote
import com.mikepenz.markdown.compose.elements.MarkdownBulletList
import com.mikepenz.markdown.compose.elements.MarkdownCheckBox
import com.mikepenz.markdown.compose.elements.MarkdownCodeBlock
import com.mikepenz.markdown.compose.elements.MarkdownCodeFence
import com.mikepenz.markdown.compose.elements.MarkdownDivider
import com.mikepenz.markdown.compose.elements.MarkdownImage
import com.mikepenz.markdown.compose.elements.MarkdownOrderedList
import com.mikepenz.markdown.compose.elements.MarkdownParagraph
import com.mikepenz.markdown.compose.elements.MarkdownTable
import com.mikepenz.markdown.compose.elements.MarkdownText
import com.mikepenz.markdown.m3.Markdown
import com.mikepenz.markdown.m3.markdownColor
import com.mikepenz.markdown.m3.markdownTypography
import com.mikepenz.markdown.model.MarkdownColors
import com.mikepenz.markdown.model.MarkdownState
import com.mikepenz.markdown.model.MarkdownTypography
import com.mikepenz.markdown.utils.getUnescapedTextInNode
import com.telravio.deepattract.ui.screen.chat.ReplySuggestion
import kotlinx.coroutines.launch
import org.intellij.markdown.MarkdownTokenTypes
import org.intellij.markdown.ast.getTextInNode
import kotlin.math.roundToInt
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.layout.boundsInWindow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * 点击手势内发生的事情
 *
 * 1. 我们等待第一次按下（获得一根手指）。
 * 2. 我们启动一个协程，延时 longPressTimeoutMillis，
 *    如果在那个时间内没有抬起手指。
 * 3. 长按超时后，协程会以目标在窗口中的位置加上按下位置调用 onTap。
 *    否则，我们什么都不做。
 * 4. 然后我们等待手指抬起或取消，
 *    我们取消后台协程。
 */
private suspend fun AwaitPointerEventScope.tapGesture(
    scope: CoroutineScope,
    targetCoordinates: MutableState<LayoutCoordinates?>,
    onTap: (String, String, IntOffset) -> Unit,
    model: MarkdownComponentModel
) {
    // The down position is local to the element that receives input, so it is added to the
    // element's window bounds below.
    val wasDown = awaitFirstDown()

    var wasLongPressed = false
    // The job runs in the caller's coroutine scope, not the pointer scope, so the delay counts
    // down while this function suspends on the up event below.
    val longerAwaitJob: Job = scope.launch {
        delay(viewConfiguration.longPressTimeoutMillis)
        wasLongPressed = true
        // If the element has not been positioned yet, the coordinates are null and nothing is
        // reported.
        targetCoordinates.value?.boundsInWindow()?.let { bounds ->
            val x = bounds.left.roundToInt()
            val y = bounds.top.roundToInt()
            // Each part is rounded separately and then added; bounds at (40.4, 100.6) with a press
            // at (10.2, 5.4) give (40 + 10, 101 + 5) = (50, 106).
            val offset = IntOffset(
                x = x + wasDown.position.x.roundToInt(),
                y = y + wasDown.position.y.roundToInt(),
            )
            // Unlike TapMarkdownComponent, this passes the node text with escapes removed.
            onTap(
                model.content,
                model.node.getUnescapedTextInNode(model.content),
                offset
            )
        }
    }

    // Returns on lift or cancellation; if that comes before the timeout, cancelling the job stops
    // onTap from being called, and after the timeout the cancel has nothing left to stop.
    waitForUpOrCancellation()
    longerAwaitJob.cancel()
}

const val TAG = "StMarkdown"

/** Nesting depth of a list, which the renderer keeps in the model's extras. */
private fun MarkdownComponentModel.getListDepth(): Int = extra["markdown_list_depth"] as? Int ?: 0

/**
 * 支持点击事件监听，可通过实现 onTap 方法处理事件。
 *
 * 该函数实现了一个自定义的 Markdown 渲染器，支持以下功能：
 * - 处理标题、段落、列表等基本 Markdown 元素。
 * - 支持点击事件，可以通过 `onTap` 回调处理用户交互。
 *
 * 基于mikepenz/multiplatform-markdown-renderer
 *
 * @param markdownState 当前Markdown的状态，包含了需要渲染的文本内容。
 * @param typography 定义Markdown元素的排版样式。默认使用主题中的排版规格。
 * @param colors 定义Markdown元素的颜色样式。默认使用 [markdownColor] 提供的默认颜色。
 * @param onTap 点击事件回调，参数为元素所在的 Markdown 内容、元素文本和点击位置的偏移量。
 */
@Composable
fun StMarkdown(
    markdownState: MarkdownState,
    typography: MarkdownTypography = markdownTypography(
        h1 = MaterialTheme.typography.headlineMedium.copy( // 标题h1
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        ),
        h2 = MaterialTheme.typography.headlineSmall.copy( // 标题h2
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        ),
        h3 = MaterialTheme.typography.headlineSmall.copy( // 标题h3
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        ),
        h4 = MaterialTheme.typography.titleLarge.copy( // 标题h4
            fontWeight = FontWeight.Bold,
            fontSize = 20.sp
        ),
        h5 = MaterialTheme.typography.titleMedium.copy( // 标题h5
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        ),
        h6 = MaterialTheme.typography.titleMedium.copy( // 标题h6
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        ),
        text = MaterialTheme.typography.bodyLarge.copy( // 正文
            fontSize = 16.sp
        ),
        code = MaterialTheme.typography.bodyMedium.copy( // 代码
            fontSize = 14.sp,
            fontFamily = FontFamily.Monospace
        ),
        quote = MaterialTheme.typography.bodyLarge.copy( // 引用
            fontSize = 16.sp,
            fontStyle = FontStyle.Italic
        ),
        paragraph = MaterialTheme.typography.bodyLarge.copy( // 段落
            fontSize = 16.sp,
            lineHeight = 26.sp
        ),
        ordered = MaterialTheme.typography.bodyLarge.copy( // 有顺序的列表
            fontSize = 16.sp
        ),
        bullet = MaterialTheme.typography.bodyLarge.copy( // 无顺序的列表项
            fontSize = 16.sp
        ),
    ),
    colors: MarkdownColors = markdownColor(),
    onTap: (String, String, IntOffset) -> Unit = { _, _, _ -> },
) {
    // Any element type not overridden in components below is drawn by the library; images are
    // loaded through the Coil 3 transformer.
    Markdown(
        colors = colors, // 颜色
        typography = typography, // 排版样式
        imageTransformer = Coil3ImageTransformerImpl,
        markdownState = markdownState,
        // 自定义标题和列表的渲染样式，以及点击事件的处理
        components = markdownComponents(
            text = {
                TapMarkdownComponent(it, onTap) { modifier, model ->
                    MarkdownText(
                        content = model.node.getUnescapedTextInNode(model.content),
                        node = model.node,
                        modifier = modifier,
                        style = model.typography.text,
                    )
                }
            },
            codeFence = { MarkdownCodeFence(it.content, it.node) },
            codeBlock = { MarkdownCodeBlock(it.content, it.node) },
            heading1 = {
                TapMarkdownComponent(it, onTap) { modifier, model ->
                    MarkdownText(
                        content = model.content,
                        node = model.node,
                        style = model.typography.h1,
                        modifier = modifier.semantics { heading() },
                        MarkdownTokenTypes.ATX_CONTENT,
                    )
                }
            },
            heading2 = { TapMarkdownComponent(it, onTap) { modifier, model -> MarkdownText(content = model.content, node = model.node, style = model.typography.h2, modifier = modifier.semantics { heading() }, MarkdownTokenTypes.ATX_CONTENT) } },
            heading3 = { TapMarkdownComponent(it, onTap) { modifier, model -> MarkdownText(content = model.content, node = model.node, style = model.typography.h3, modifier = modifier.semantics { heading() }, MarkdownTokenTypes.ATX_CONTENT) } },
            heading4 = { TapMarkdownComponent(it, onTap) { modifier, model -> MarkdownText(content = model.content, node = model.node, style = model.typography.h4, modifier = modifier.semantics { heading() }, MarkdownTokenTypes.ATX_CONTENT) } },
            heading5 = { TapMarkdownComponent(it, onTap) { modifier, model -> MarkdownText(content = model.content, node = model.node, style = model.typography.h5, modifier = modifier.semantics { heading() }, MarkdownTokenTypes.ATX_CONTENT) } },
            heading6 = { TapMarkdownComponent(it, onTap) { modifier, model -> MarkdownText(content = model.content, node = model.node, style = model.typography.h6, modifier = modifier.semantics { heading() }, MarkdownTokenTypes.ATX_CONTENT) } },
            setextHeading1 = { TapMarkdownComponent(it, onTap) { modifier, model -> MarkdownText(content = model.content, node = model.node, style = model.typography.h1, modifier = modifier.semantics { heading() }, MarkdownTokenTypes.SETEXT_CONTENT) } },
            setextHeading2 = { TapMarkdownComponent(it, onTap) { modifier, model -> MarkdownText(content = model.content, node = model.node, style = model.typography.h2, modifier = modifier.semantics { heading() }, MarkdownTokenTypes.SETEXT_CONTENT) } },
            blockQuote = { MarkdownBlockQuote(it.content, it.node) },
            orderedList = {
                TapMarkdownComponent(it, onTap) { modifier, model ->
                    MarkdownOrderedList(
                        content = model.content,
                        node = model.node,
                        style = model.typography.ordered,
                        depth = model.getListDepth(),
                        markerModifier = { modifier }
                    )
                }
            },
            unorderedList = {
                TapMarkdownComponent(it, onTap) { modifier, model ->
                    MarkdownBulletList(
                        content = model.content,
                        node = model.node,
                        style = model.typography.bullet,
                        markerModifier = { modifier },
                        depth = model.getListDepth(),
                    )
                }
            },
            paragraph = {
                TapMarkdownComponent(it, onTap) { modifier, model ->
                    val text = model.node.getTextInNode(model.content)
                    // 以 "RS:" 开头的段落显示为回复建议
                    if (text.startsWith("RS:")) {
                        // Drops the three characters of the prefix and keeps the rest as is:
                        // "RS:Hello" becomes "Hello" and "RS: Hi" becomes " Hi".
                        val replyText = text.subSequence(3, text.length).toString()
                        // The tap modifier is not passed here, so a reply suggestion does not
                        // report through onTap.
                        ReplySuggestion(replyText)
                    } else {
                        MarkdownParagraph(
                            content = model.content,
                            node = model.node,
                            modifier = modifier,
                            style = model.typography.paragraph,
                        )
                    }
                }
            },
            image = { MarkdownImage(it.content, it.node) },
            horizontalRule = { MarkdownDivider() },
            table = { MarkdownTable(it.content, it.node, it.typography.text) },
            checkbox = { MarkdownCheckBox(it.content, it.node, it.typography.text) },
        ),
    )
}

/**
 * Wraps one rendered element so that a press followed by a lift calls onTap with the element's
 * markdown source, its raw node text and the press position in window coordinates. The content
 * lambda receives the modifier that carries the positioning and gesture handling and must apply it
 * for taps to be seen.
 */
@Composable
fun TapMarkdownComponent(
    model: MarkdownComponentModel,
    onTap: (String, String, IntOffset) -> Unit,
    content: @Composable (modifier: Modifier, model: MarkdownComponentModel) -> Unit,
) {
    // Updated on each layout pass; it stays null until the element is first positioned, and a tap
    // before that is ignored.
    val layoutCoordinates = remember { mutableStateOf<LayoutCoordinates?>(null) }
    val scope = rememberCoroutineScope()
    // pointerInput is keyed on Unit and never restarts, so the gesture code reads these updated
    // holders to reach the latest model and callback instead of the ones from the first
    // composition.
    val currentModel = rememberUpdatedState(model)
    val currentOnTap = rememberUpdatedState(onTap)
    content(
        Modifier.onGloballyPositioned { coordinates -> layoutCoordinates.value = coordinates }
            .pointerInput(Unit) {
                // Handles one gesture per iteration, waiting for all pointers to lift before the
                // next one starts.
                awaitEachGesture {
                    val down = awaitFirstDown()
                    // This is null when the gesture is cancelled, for example when a scrolling
                    // parent consumes it, and then no tap is reported.
                    val up = waitForUpOrCancellation()
                    if (up != null) {
                        scope.launch {
                            val coordinates = layoutCoordinates.value ?: return@launch
                            // Converts the local down position to window coordinates, and each
                            // axis is rounded to an int below.
                            val position = coordinates.localToWindow(down.position)
                            val latestModel = currentModel.value
                            // The text passed here is the raw node text with markdown escapes
                            // still present.
                            currentOnTap.value(
                                latestModel.content,
                                latestModel.node.getTextInNode(latestModel.content).toString(),
                                IntOffset(position.x.roundToInt(), position.y.roundToInt()),
                            )
                        }
                    }
                }
            }, model
    )
}
