// Stands in for the ad network's banner (not rebuilt): a grey placeholder box labelled "广告".
package com.dalrobex.relicscn

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun AdBanner(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .height(50.dp)
            .background(Color(0xFFBDBDBD)),
        contentAlignment = Alignment.Center
    ) {
        Text(text = "广告", color = Color(0xFF212121))
    }
}
