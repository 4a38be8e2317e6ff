/*
 * Draws one interstitial ad in a Dialog: the image fills the width, and a close icon sits over its
 * top-right corner. The close icon and any dismiss request, such as a back press or a tap outside,
 * all call the same onClose, so the caller decides when the ad goes away.
 */
package com.dalrobex.relicscn

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import com.dalrobex.relicscn.model.IPageAd

/**
 * The interstitial ad over the screen: tapping the image opens its address, the close button calls onClose.
 */
@Composable
fun IPageAD(ad: IPageAd, onClose: () -> Unit) {
    // Context used to start the link's activity, taken from the composition.
    val context = LocalContext.current
    Dialog(onDismissRequest = onClose) {
        Box {
            // FillWidth scales the image to the dialog's width and lets its height follow the
            // aspect ratio. The placeholder shows until Coil has the image.
            AsyncImage(
                model = ad.imgUrl,
                contentDescription = "AD",
                placeholder = painterResource(R.drawable.placeholder),
                contentScale = ContentScale.FillWidth,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // ad.link is parsed exactly as given.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(ad.link))
                        // resolveActivity returns null when no installed activity handles the
                        // intent; the tap then does nothing. The dialog stays open in either case.
                        if (intent.resolveActivity(context.packageManager) != null) {
                            context.startActivity(intent)
                        }
                    }
            )
            // Aligned to the Box's top end so that it overlays the image's corner.
            IconButton(onClick = onClose, modifier = Modifier.align(Alignment.TopEnd)) {
                Icon(Icons.Filled.Close, contentDescription = "Close", tint = MaterialTheme.colorScheme.onPrimary)
            }
        }
    }
}
