/*
 * Keeps the privacy screen's agree-button label as one stored RowScope lambda, so the button's
 * content slot reuses the same instance on each composition.
 */
package com.dalrobex.relicscn

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsPrivacyScreen {
    /**
     * The text colour is fixed to white instead of taken from the theme. The Material Text here
     * uses the Material3 titleMedium style.
     */
    internal val agreeLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.agree),
            modifier =
                Modifier
                    .padding(vertical = 5.dp)
                    .padding(horizontal = 30.dp),
            color = Color.White,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}
