/*
 * Two Compose text inputs built on BasicTextField. Each takes a nullable value, shown as empty
 * text, and reports every edit through changeValue, so the caller holds the text state and must
 * pass the new value back in. BasicInput is a bare field whose decoration box lays a grey
 * placeholder under the editable text and aligns both to textAlign. TextInput adds a white rounded
 * background, an optional border and inner padding, and when maxLength is given it shows a
 * "length/max" counter beside or below the text.
 */
package com.telravio.deepattract.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A maxLine of 1 makes the field single-line. Any other value goes to maxLines with singleLine
 * false.
 */
@Composable
fun BasicInput(
    modifier: Modifier = Modifier,
    placeholderText: String? = "",
    fontSize: TextUnit = 14.sp,
    maxLine:Int = 1,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    value: String?,
    enable: Boolean = true,
    textAlign:TextAlign = TextAlign.Start,
    changeValue: (String) -> Unit
) {
    // Color, fontSize, textAlign and lineBreak override the ambient text style, so the theme still
    // supplies every other attribute.
    val style = LocalTextStyle.current.copy(color = Color(0xFF252366), fontSize = fontSize, textAlign = textAlign, lineBreak = LineBreak.Unspecified)
    BasicTextField(
        value = value ?: "",
        onValueChange = changeValue,
        modifier = modifier,
        enabled = enable,
        textStyle = style,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = maxLine == 1,
        maxLines = maxLine,
        decorationBox = { innerTextField ->
            val alignment = if (textAlign == TextAlign.End) Alignment.CenterEnd else if (textAlign == TextAlign.Center) Alignment.Center else Alignment.CenterStart
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(color = Color.Transparent)
            ) {
                // isNullOrBlank shows the placeholder for a null, empty or whitespace-only value,
                // so "   " still shows it behind the spaces.
                if (value.isNullOrBlank()) {
                    // The placeholder uses the field's fontSize, alignment and maxLine so that it
                    // sits where typed text will appear.
                    Text(
                        text = placeholderText ?: "",
                        modifier = Modifier
                            .fillMaxWidth(),
                        color = Color(0xFFACAEB7),
                        fontSize = fontSize,
                        textAlign = textAlign,
                        maxLines = maxLine
                    )
                }
                // The alignment chosen above maps End to CenterEnd and Center to Center. Any other
                // TextAlign falls back to CenterStart.
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = alignment) {
                    innerTextField()
                }
            }
        }
    )
}

/**
 * Font size is fixed at 14.sp here, and keyboard actions are left at their defaults.
 */
@Composable
fun TextInput(
    modifier: Modifier = Modifier,
    placeholderText: String? = "",
    value: String?,
    maxLine:Int = 1,
    maxLength:Int? = null,
    border:Boolean = true,
    enable:Boolean = true,
    textAlign: TextAlign = TextAlign.Start,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    changeValue: (String) -> Unit
){
    // Unlike BasicInput, this style keeps the ambient lineBreak.
    val style = LocalTextStyle.current.copy(color = Color(0xFF252366), fontSize = 14.sp, textAlign = textAlign)
    BasicTextField(
        value = value ?: "",
        onValueChange = changeValue,
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(Color.White)
            .drawBehind {
                // The border is drawn after the clip with the same 8dp corner radius, so it
                // follows the rounded shape. The padding comes later in the chain, so the border
                // spans the whole box while the text is inset by 16dp horizontally and 10dp
                // vertically.
                if (border)
                    drawRoundRect(
                        color = Color(0xFFE9E5FF),
                        cornerRadius = CornerRadius(8.dp.toPx()),
                        style = Stroke(width = 1.dp.toPx()),
                    )
            }
            .padding(horizontal = 16.dp,vertical = 10.dp),
        enabled = enable,
        textStyle = style,
        keyboardOptions = keyboardOptions,
        singleLine = maxLine == 1,
        maxLines = maxLine,
        decorationBox = { innerTextField ->
            if (maxLength == null) {
                // With no maxLength, the placeholder and the text share one box at top-start and
                // no counter is drawn.
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .background(color = Color.Transparent)
                ) {
                    if (value.isNullOrBlank()) Text(text = placeholderText ?: "", color = Color(0xFFACAEB7), fontSize = 14.sp)
                    innerTextField()
                }
            } else {
                // A maxLine of 0 or 1 puts the counter to the right of the text; larger values put
                // it below. For example, value "abc" with maxLength 20 shows "3/20", and a null
                // value shows "0/20".
                if (maxLine <= 1) {
                    Row (modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        Box(modifier = Modifier
                            .weight(1f)
                            .background(color = Color.Transparent)) {
                            if (value.isNullOrBlank()) Text(text = placeholderText ?: "", color = Color(0xFFACAEB7), fontSize = 14.sp)
                            innerTextField()
                        }
                        Spacer(modifier = Modifier.width(5.dp))
                        // Bottom alignment keeps the counter level with the last line of the row.
                        Text(text = "${value?.length ?: 0}/${maxLength}", color = Color(0xFFACAEB7), fontSize = 14.sp, modifier = Modifier.align(Alignment.Bottom))
                    }
                } else {
                    Column (modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        // weight(1f) gives the text box the column's remaining height, which
                        // pushes the counter to the bottom of the field.
                        Box(modifier = Modifier
                            .weight(1f)
                            .background(color = Color.Transparent)) {
                            if (value.isNullOrBlank()) Text(text = placeholderText ?: "", color = Color(0xFFACAEB7), fontSize = 14.sp)
                            innerTextField()
                        }
                        Spacer(modifier = Modifier.height(5.dp))
                        // The counter is right-aligned under the text.
                        Text(text = "${value?.length ?: 0}/$maxLength", color = Color(0xFFACAEB7), fontSize = 14.sp, modifier = Modifier.align(Alignment.End))
                    }
                }
            }
        }
    )
}
