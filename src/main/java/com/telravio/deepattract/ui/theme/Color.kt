/*
 * Defines the fixed color palette used by LightColorScheme in Theme.kt; each value is an ARGB hex
 * literal with full alpha.
 */
package com.telravio.deepattract.ui.theme

import androidx.compose.ui.graphics.Color

// 主色调
val PrimaryMedium = Color(0xFF252366)    // 次要操作
val PrimaryLight = Color(0xFF8879FF)
val PrimarySurface = Color(0xFFAEAAFD)

// 背景与容器
val BackgroundLight = Color(0xFFF8F9FE)  // 页面背景
val SurfaceLight = Color(0xFF72B1FE)
val CardBackground = Color(0xFFFFFFFF)   // 卡片背景

// 文字颜色
val TextWhite = Color.White
/**
 * Same value as PrimaryMedium, so primary text and the secondary color match.
 */
val TextPrimary = Color(0xFF252366)
val TextSecondary = Color(0xFF666666)
val TextHint = Color(0xFF999999)

// 边框与分隔
val DividerColor = Color(0xFFF5F5F5)
