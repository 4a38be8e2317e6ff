/*
 * Holds the main screen's reusable composable lambdas: the app title, the logo, two top-bar icons
 * and the labels for the retry and load-more buttons. Each lambda is built once and kept in a
 * field of the object, so callers pass the same instance instead of creating a new one on each
 * composition. The labels are RowScope extensions, so they fit a button's row content slot. All
 * text comes from string resources when it is composed, so it follows the current locale.
 */
package com.dalrobex.relicscn

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsMainScreen {
    /**
     * Keeps the title to one line: with softWrap off and maxLines at 1, a name that is too long
     * ends in an ellipsis instead of wrapping. It uses the onPrimary colour and a bold copy of
     * titleLarge.
     */
    internal val appTitle: @Composable (() -> Unit) = {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.app_name),
                color = MaterialTheme.colorScheme.onPrimary,
                style =
                    MaterialTheme.typography.titleLarge
                        .copy(
                            fontWeight = FontWeight.Bold,
                        ),
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
            )
        }
    }

    /**
     * The 10dp start padding comes after the fixed 38dp height, so it moves the logo right without
     * changing its height.
     */
    internal val logo: @Composable (() -> Unit) = {
        Image(
            painter = painterResource(id = R.drawable.logot),
            contentDescription = "Logo",
            modifier =
                Modifier
                    .height(38.dp)
                    .padding(start = 10.dp),
        )
    }

    /**
     * ContentScale.Fit scales the drawable to fit inside the fixed 30dp square and keeps its
     * aspect ratio.
     */
    internal val shoppingIcon: @Composable (() -> Unit) = {
        Image(
            painter = painterResource(id = R.drawable.shopping),
            contentDescription = "Download Icon",
            modifier = Modifier.size(30.dp),
            contentScale = ContentScale.Fit,
        )
    }

    /**
     * The MoreHoriz icon is tinted onPrimary so it matches the title colour.
     */
    internal val settingsIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Outlined.MoreHoriz,
            contentDescription = "Settings",
            modifier =
                Modifier
                    .size(30.dp),
            tint = MaterialTheme.colorScheme.onPrimary,
        )
    }

    // Button labels below use the Material (not Material3) Text.
    internal val retryLabel: @Composable RowScope.() -> Unit = {
        androidx.compose.material.Text(
            text = stringResource(R.string.error_retry),
            modifier =
                Modifier
                    .padding(vertical = 0.dp)
                    .padding(horizontal = 20.dp),
            style = MaterialTheme.typography.titleMedium,
        )
    }

    /**
     * Shows the same text, padding and style as retryLabel, but as its own stored instance.
     */
    internal val retryLabelSecond: @Composable RowScope.() -> Unit = {
        androidx.compose.material.Text(
            text = stringResource(R.string.error_retry),
            modifier =
                Modifier
                    .padding(vertical = 0.dp)
                    .padding(horizontal = 20.dp),
            style = MaterialTheme.typography.titleMedium,
        )
    }

    /**
     * Has more padding than the retry labels, 5dp vertical and 30dp horizontal instead of 0dp and
     * 20dp, which makes this button's content wider and taller.
     */
    internal val loadMoreLabel: @Composable RowScope.() -> Unit = {
        androidx.compose.material.Text(
            text = stringResource(R.string.loadMore),
            modifier =
                Modifier
                    .padding(vertical = 5.dp)
                    .padding(horizontal = 30.dp),
            style = MaterialTheme.typography.titleMedium,
        )
    }
}
