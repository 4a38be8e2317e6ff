/*
 * Holds reusable composable lambdas for the favorites screen's icons, button labels and
 * removal-confirmation text, each a top-level value created once and shared by every caller.
 * Visible text comes from string resources, while the icons' content descriptions are fixed
 * English strings.
 */
package com.dalrobex.relicscn

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.rounded.PlaylistRemove
import androidx.compose.material.icons.rounded.SaveAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

// Shared composable content blocks used by the favorites screen.

internal val backIconContent: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back",
        tint = MaterialTheme.colorScheme.onPrimary
    )
}

/**
 * The RowScope receiver means this can only be passed to a slot that supplies a row scope, such as
 * a Material 3 button's content, where the icon and label sit side by side.
 */
internal val removeButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Rounded.PlaylistRemove,
        contentDescription = "Remove",
        tint = MaterialTheme.colorScheme.onPrimary
    )
    Text(stringResource(R.string.remove))
}

/**
 * Uses a fixed red instead of a theme color, so it stays the same whatever color scheme is active.
 */
internal val removeTextButton: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.remove),
        color = Color.Red,
        style = MaterialTheme.typography.titleMedium
    )
}

/**
 * Shares titleMedium with removeTextButton so the two labels match in size, but its fixed blue
 * likewise ignores the theme.
 */
internal val cancelTextButton: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.cancel),
        color = Color.Blue,
        style = MaterialTheme.typography.titleMedium
    )
}

/**
 * Takes no receiver, so it fits plain composable slots such as a dialog title.
 */
internal val confirmRemovalTitle: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.confirmRemovalTitle),
        style = MaterialTheme.typography.titleLarge
    )
}

internal val confirmRemovalContent: @Composable () -> Unit = {
    Text(stringResource(R.string.confirmRemovalContent))
}

/**
 * Built the same way as removeButtonContent: a theme-tinted icon followed by a resource label,
 * inside a row scope.
 */
internal val saveButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Rounded.SaveAlt,
        contentDescription = "Save",
        tint = MaterialTheme.colorScheme.onPrimary
    )
    Text(stringResource(R.string.save))
}
