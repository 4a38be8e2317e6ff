/*
 * One fixed light colour scheme, applied to the whole app through AppTheme. There is no dark
 * variant and no dynamic colour, so every screen takes its colours from AppColorScheme.
 */
package com.dalrobex.relicscn.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// 橙色的栏和对话框配深色文字，栏上的返回图标用浅色 onSurface；相册标题的底色 onSurface 浅、文字 onBackground 深
private val AppColorScheme = lightColorScheme(
    primary = Color(0xFFC87000),
    onPrimary = Color(0xFF1F1B16),
    secondary = Color(0xFFFFE082),
    onSecondary = Color(0xFF1F1B16),
    background = Color(0xFFFFFBF5),
    onBackground = Color(0xFF1F1B16),
    surface = Color(0xFF4E3B2A),
    onSurface = Color(0xFFFFF3E0)
)

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = AppColorScheme, content = content)
}
