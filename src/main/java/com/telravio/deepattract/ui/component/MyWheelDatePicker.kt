/*
 * Three WheelTextPicker columns, each a third of the given width, edit one LocalDate held in
 * composition state. Every snap replaces one field of that date and reports the new date and the
 * index to the caller. The day wheel is rebuilt from the current month's length, so it shrinks or
 * grows as the year and month change.
 */
package com.telravio.deepattract.ui.component

import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.DpSize
import com.commandiron.wheel_picker_compose.core.SelectorProperties
import com.commandiron.wheel_picker_compose.core.WheelTextPicker
import java.time.LocalDate

/**
 * If startDate's year lies outside this range, the year wheel falls back to its first entry, 1900.
 */
private val yearRange = 1900..2100

/**
 * Year, month and day wheels. Each snap hands the new date to [onSnappedDate], which answers the index that
 * the wheel settles on.
 */
@Composable
fun MyWheelDatePicker(
    startDate: LocalDate,
    size: DpSize,
    rowCount: Int,
    style: TextStyle,
    textColor: Color,
    selectorProperties: SelectorProperties,
    onSnappedDate: (SnappedDate) -> Int?,
) {
    // Remembered without a key, so a later startDate argument resets neither this date nor the
    // wheels.
    var date by remember { mutableStateOf(startDate) }
    val years = remember { yearRange.mapIndexed { index, y -> Year("${y}年", y, index) } }
    val months = remember { (1..12).mapIndexed { index, m -> Month("${m}月", m, index) } }
    // Not remembered, so it is recomputed on each recomposition; for example, February 2024 gives
    // 29 entries and February 2023 gives 28.
    val days = (1..date.lengthOfMonth()).mapIndexed { index, d -> DayOfMonth("${d}日", d, index) }
    val columnSize = DpSize(size.width / 3, size.height)
    Row {
        WheelTextPicker(
            size = columnSize,
            texts = years.map { it.text },
            rowCount = rowCount,
            style = style,
            color = textColor,
            selectorProperties = selectorProperties,
            startIndex = years.indexOfFirst { it.value == startDate.year }.coerceAtLeast(0),
        ) { index ->
            date = date.withYear(years[index].value)
            // withYear clamps an impossible day, so 29 February 2024 moved to 2023 becomes 28
            // February.
            onSnappedDate(SnappedDate.Year(date, index))
        }
        WheelTextPicker(
            size = columnSize,
            texts = months.map { it.text },
            rowCount = rowCount,
            style = style,
            color = textColor,
            selectorProperties = selectorProperties,
            startIndex = startDate.monthValue - 1,
        ) { index ->
            date = date.withMonth(months[index].value)
            // withMonth clamps the day to the month's end, so 31 January moved to February 2023
            // becomes 28 February.
            onSnappedDate(SnappedDate.Month(date, index))
        }
        WheelTextPicker(
            size = columnSize,
            texts = days.map { it.text },
            rowCount = rowCount,
            style = style,
            color = textColor,
            selectorProperties = selectorProperties,
            startIndex = startDate.dayOfMonth - 1,
        ) { index ->
            date = date.withDayOfMonth(days[index.coerceAtMost(days.size - 1)].value)
            // The index is clamped to the last entry, so a wheel still on 31 after the month
            // shrinks to 30 days reports day 30.
            onSnappedDate(SnappedDate.DayOfMonth(date, index.coerceAtMost(days.size - 1)))
        }
    }
}
