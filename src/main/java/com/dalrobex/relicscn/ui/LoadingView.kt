/*
 * An indeterminate circular spinner at the given size; DetailScreen passes 40 dp while its list
 * loads.
 */
package com.dalrobex.relicscn.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

@Composable
fun LoadingView(size: Dp) {
    CircularProgressIndicator(modifier = Modifier.size(size))
}
