package com.telravio.deepattract.util

import android.os.VibrationEffect
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavHostController
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * 获取日期所在当天的开始时间
 * @return 日期开始时间
 */
fun Date.beginOfDay(timeZone: TimeZone = TimeZone.getDefault()) = Calendar.getInstance(timeZone).let {
    it.time = this
    it.set(Calendar.HOUR_OF_DAY, 0)
    it.set(Calendar.MINUTE, 0)
    it.set(Calendar.SECOND, 0)
    it.set(Calendar.MILLISECOND, 0)
    it.time
}

/**
 * 获取日期所在当天的结束时间
 * @return 日期结束时间
 */
fun Date.endOfDay(timeZone: TimeZone = TimeZone.getDefault()) = Calendar.getInstance(timeZone).let {
    it.time = this
    // The last millisecond of the day, so beginOfDay to endOfDay is an inclusive range in the same
    // zone.
    it.set(Calendar.HOUR_OF_DAY, 23)
    it.set(Calendar.MINUTE, 59)
    it.set(Calendar.SECOND, 59)
    it.set(Calendar.MILLISECOND, 999)
    it.time
}

/**
 * 扩展函数 dp转px
 * @return Float
 */
@Composable
fun Dp.toPx() = with(LocalDensity.current){this@toPx.toPx()}

/**
 * 扩展函数 sp转px
 * @return Float
 */
@Composable
fun TextUnit.toPx() = with(LocalDensity.current){this@toPx.toPx()}

/**
 * 扩展函数 px转dp
 * @return Dp
 */
@Composable
fun Float.toDp() = with(LocalDensity.current){this@toDp.toDp()}

/**
 * 扩展函数 px转sp
 * @return TextUnit
 */
@Composable
fun Float.toSp() = with(LocalDensity.current){this@toSp.toSp()}

/**
 * 扩展函数 去掉文字开头和结尾 "
 * 并把 \n 替换成换行
 * @return String
 */
fun String.trimQuotationMarks(): String {
    var result = this
    if (result.startsWith("\"")) {
        // Only one quote is removed at each end. A lone "\"" becomes "".
        result = result.substring(1)
    }
    if (result.endsWith("\"")) {
        result = result.substring(0, result.length - 1)
    }
    // The two-character sequence backslash-n becomes a real line break.
    return result.replace("\\n","\n")
}

/**
 * 判断是否在给定集合中,集合以 spliterator 分割
 * @return Boolean
 */
fun String.findInSet(targetStr : String,spliterator:String = ",") : Boolean{
    // Elements are compared exactly, without trimming: "a, b" does not contain "b" because the
    // element is " b".
    return this.split(spliterator).contains(targetStr)
}


/**
 * Modifier扩展函数 支持无波纹Click
 * @param enabled Boolean
 * @param onClickLabel String?
 * @param onClick Function0<Unit>
 * @return Modifier
 */
fun Modifier.noRippleClickable(enabled:Boolean = true,onClickLabel: String? = null,onClick: () -> Unit): Modifier = composed{
    val interactionSource = remember { MutableInteractionSource() }
    clickable(interactionSource, indication = null ,enabled, onClickLabel, null, onClick)
}

val DEFAULT_HapticFeedbackType = HapticFeedbackType.KeyboardTap
/**
 * One shot of 30 ms at amplitude 165 on the 1 to 255 scale.
 */
val DEFAULT_VibrationEffect = VibrationEffect.createOneShot(30, 165)

/**
 * Modifier扩展函数 支持滚动收起输入键盘
 * @return Modifier
 */
fun Modifier.hintKeyOnScroll(): Modifier = composed{
    val manager = LocalFocusManager.current
    val keyBoardScroll = remember {
        object : NestedScrollConnection {
            override fun onPreScroll(
                available: Offset,
                source: NestedScrollSource
            ): Offset {
                // Scrolls driven by user input clear focus, so dragging hides the
                // keyboard. Returning Offset.Zero consumes none of the scroll.
                if (source == NestedScrollSource.UserInput) {
                    manager.clearFocus()
                }
                return Offset.Zero
            }
        }
    }
    nestedScroll(keyBoardScroll)
}

/**
 * NavHostController扩展函数 popBackStack
 * @param block Function1<SavedStateHandle?, Unit>
 */
fun NavHostController.popBackStackResult(block : (SavedStateHandle?)-> Unit){
    // The result is written to the entry that becomes current after the pop, so it must happen
    // before popBackStack(). If there is no previous entry, block is skipped but the pop still
    // runs.
    previousBackStackEntry?.savedStateHandle?.let { block(it) }
    popBackStack()
}

/**
 * 处理 popBackStack 等事件传递参数
 * @receiver NavHostController
 * @param dataKey String
 * @param onData Function1<T, Unit>
 */
@Composable
fun <T> NavHostController.ResultObserver(dataKey:String, onData : (T)->Unit){
    val handler = currentBackStackEntry
    val saveHandler = handler?.savedStateHandle
    DisposableEffect(Unit) {
        val observer = Observer<T> { data ->
            data?.let(onData)
        }
        // observeForever is not tied to a lifecycle, so the observer must be removed in onDispose.
        // Keyed on Unit, the handle from the first composition is kept even if the current entry
        // changes later. Null values never reach onData.
        saveHandler?.getLiveData<T>(dataKey)?.observeForever(observer)
        onDispose {
            saveHandler?.getLiveData<T>(dataKey)?.removeObserver(observer)
        }
    }
}

/**
 * 格式化 输出时间
 * @receiver Int?
 * @return String
 */
fun Int?.toTimeFormat() : String{
    if (this == null) return ""
    // Minutes become hours and minutes, for example 135 gives "02:15". Hours are not capped, so
    // 1500 gives "25:00".
    val hours = this/60
    val mins = this%60
    return "%02d:%02d".format(hours,mins)
}

/**
 * 格式化 输出数字单位
 * @receiver Int?
 * @return String
 */
fun Int?.roundFormat() : String{
    if (this == null) return ""
    // For example, 1234 gives "1.2千" and 25000 gives "2.5万". format uses the default locale, so
    // the decimal separator may differ.
    return if (this < 1000){
        this.toString()
    }else if (this < 10000){
        (this/1000f).let {"%.1f".format(it)}+"千"
    }else{
        (this/10000f).let {"%.1f".format(it)}+"万"
    }
}

/**
 * 列表扩展函数 随机挑选 N 项
 * @receiver List<T>
 * @param n Int
 * @return List<T>
 */
fun <T> List<T>.randomPick(n: Int): List<T> {
    if (n <= 0) return emptyList()
    if (n >= this.size) return this.shuffled()
    return this.shuffled().take(n)
}

/**
 * 阴影扩展
 * @receiver Modifier
 * @param radius Dp
 * @param color Color
 * @return Modifier
 */
fun Modifier.dropCommonShadow(radius:Dp = 8.dp, color: Color = Color(0x167D6088)) : Modifier{
    val round = RoundedCornerShape(radius)
    return this.dropShadow(round, Shadow(2.dp,color))
}
