package com.dalrobex.relicscn.network

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Holds one shared instance per web view toolbar icon, so each composable block is built once
 * rather than on every recomposition.
 */
object ComposableSingletonsWebViewScreen {
    // Lambda 缓存
    internal val closeIconLambda: @Composable () -> Unit = {
        // All four icons share the 30 dp size and onPrimary tint; change them together to keep
        // the bar uniform.
        Icon(
            Icons.Outlined.Close,
            contentDescription = "Close",
            modifier = Modifier.size(30.dp),
            tint = MaterialTheme.colorScheme.onPrimary // 适配主题的颜色
        )
    }

    internal val backIconLambda: @Composable () -> Unit = {
        Icon(
            Icons.Outlined.ChevronLeft, // Back 图标
            contentDescription = "Back",
            modifier = Modifier.size(30.dp),
            tint = MaterialTheme.colorScheme.onPrimary
        )
    }

    internal val forwardIconLambda: @Composable () -> Unit = {
        Icon(
            Icons.Outlined.ChevronRight, // Forward 图标
            contentDescription = "Forward",
            modifier = Modifier.size(30.dp),
            tint = MaterialTheme.colorScheme.onPrimary
        )
    }

    internal val refreshIconLambda: @Composable () -> Unit = {
        Icon(
            Icons.Outlined.Refresh, // Refresh 图标
            contentDescription = "Refresh",
            modifier = Modifier.size(30.dp),
            tint = MaterialTheme.colorScheme.onPrimary
        )
    }
}
