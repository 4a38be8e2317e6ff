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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Holds one shared instance per web view toolbar icon, so each composable block is built once
 * rather than on every recomposition.
 */
object ComposableSingletonsWebViewScreenKt {
    // Lambda 缓存
    @Suppress("UNCHECKED_CAST")
    internal val closeIconLambda: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 158059501,
        tracked = false,
        block = @Composable {
            // All four icons share the 30 dp size and onPrimary tint; change them together to keep
            // the bar uniform.
            Icon(
                Icons.Outlined.Close,
                contentDescription = "Close",
                modifier = Modifier.size(30.dp),
                tint = MaterialTheme.colorScheme.onPrimary // 适配主题的颜色
            )
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Each lambda has its own fixed key for the Compose runtime, so keys must stay unique here.
     */
    @Suppress("UNCHECKED_CAST")
    internal val backIconLambda: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -1690853030,
        tracked = false,
        block = @Composable {
            // tracked is false because the block captures nothing and never needs invalidating.
            Icon(
                Icons.Outlined.ChevronLeft, // Back 图标
                contentDescription = "Back",
                modifier = Modifier.size(30.dp),
                tint = MaterialTheme.colorScheme.onPrimary
            )
        }
    ) as Function2<Composer, Int, Unit>

    @Suppress("UNCHECKED_CAST")
    internal val forwardIconLambda: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1551626243,
        tracked = false,
        block = @Composable {
            Icon(
                Icons.Outlined.ChevronRight, // Forward 图标
                contentDescription = "Forward",
                modifier = Modifier.size(30.dp),
                tint = MaterialTheme.colorScheme.onPrimary
            )
        }
    ) as Function2<Composer, Int, Unit>

    @Suppress("UNCHECKED_CAST")
    internal val refreshIconLambda: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1417043554,
        tracked = false,
        block = @Composable {
            Icon(
                Icons.Outlined.Refresh, // Refresh 图标
                contentDescription = "Refresh",
                modifier = Modifier.size(30.dp),
                tint = MaterialTheme.colorScheme.onPrimary
            )
        }
    ) as Function2<Composer, Int, Unit>
}
