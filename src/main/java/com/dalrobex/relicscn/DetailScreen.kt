/*
 * Loads one album's pictures from the picture API and lists them; each picture has a collect
 * button that writes to the favourites database and a save button that downloads the image into
 * the gallery. DetailScreen holds three pieces of state: the list (null until it loads), an error
 * flag and an attempt counter. A LaunchedEffect keyed on attempt does the fetch, and the Retry
 * button bumps attempt to run it again. PictureItem keeps no state apart from a remembered
 * database helper and a coroutine scope for the save.
 */
package com.dalrobex.relicscn

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.dalrobex.relicscn.database.MyCollectDatabaseHelper
import com.dalrobex.relicscn.model.Picture
import com.dalrobex.relicscn.network.PictureRetrofitClient
import com.dalrobex.relicscn.ui.LoadingView
import com.dalrobex.relicscn.utils.UserSettingsManager
import kotlinx.coroutines.launch
import unnamed.albumFolder

/**
 * The pictures of one album, each with a favourite and a save button.
 */
@Composable
fun DetailScreen(navController: NavController, albumId: String) {
    val context = LocalContext.current
    // The language flag is read once when the screen enters composition and is then remembered, so
    // changing the setting while this screen is open does not refetch. The value is true when
    // nothing is stored.
    val jianti = remember { UserSettingsManager(context).getSettingBoolean("jianti", true) }
    // null means the list is still loading. An empty list after a successful load shows an empty
    // LazyColumn, not the spinner.
    var pictures by remember { mutableStateOf<List<Picture>?>(null) }
    var error by remember { mutableStateOf(false) }
    // 每次重试加一，重新请求
    var attempt by remember { mutableIntStateOf(0) }
    // Keyed on attempt: the effect runs on first composition and runs again, cancelling the
    // previous run, each time attempt changes. Starting from 0, one Retry tap makes it 1 and
    // restarts the request.
    LaunchedEffect(attempt) {
        // error is cleared first so that a retry hides the error view. pictures keeps its old
        // value, so after a first failure it is still null and the spinner shows while the retry
        // runs.
        error = false
        try {
            // The folder is jiekou/jianti/ or jiekou/fanti/, built by albumFolder. albumId comes
            // straight from the detail/{id} route and is empty when that argument was missing.
            pictures = PictureRetrofitClient.pictureApiService
                .getPictures("jiekou/${albumFolder(jianti)}/", albumId).pictures
        } catch (e: Exception) {
            println("加载图片失败: ${e.message}")
            error = true
        }
    }
    Scaffold(
        topBar = { BackTopBar(stringResource(R.string.app_name), navController) }
    ) { innerPadding ->
        val list = pictures
        // The local list taken just above can be used as non-null in the else branch; the
        // delegated pictures property cannot be smart-cast that way.
        Box(modifier = Modifier.padding(innerPadding).fillMaxSize(), contentAlignment = Alignment.Center) {
            // Order matters here: error is checked before list, so a failure shows the message and
            // Retry even when an earlier load already filled the list.
            when {
                error -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = stringResource(R.string.networkError),
                        modifier = Modifier.padding(16.dp),
                        color = Color.Gray,
                        style = MaterialTheme.typography.titleMedium
                    )
                    // Incrementing attempt is the only way to re-run the LaunchedEffect above.
                    Button(onClick = { attempt++ }) { Text(stringResource(R.string.error_retry)) }
                }
                // The spinner shows while the first fetch, or a retry after a first failure, is
                // pending.
                list == null -> LoadingView(size = 40.dp)
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(20.dp)
                ) {
                    // Each Picture gets its own PictureItem. No key is given, so rows are
                    // identified by their position.
                    items(list) { picture -> PictureItem(picture) }
                }
            }
        }
    }
}

/**
 * One picture card, top to bottom: the image in a square 1:1 box, scaled to fit; the title strip;
 * and two action buttons.
 */
@Composable
private fun PictureItem(picture: Picture) {
    val context = LocalContext.current
    // remember keeps one helper per card across recompositions. SQLiteOpenHelper opens its
    // database only on the first read or write.
    val collectHelper = remember { MyCollectDatabaseHelper(context) }
    // The scope is tied to this item's composition and is used only to run the suspend save from
    // the click handler.
    val scope = rememberCoroutineScope()
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Coil loads picture.url. The same placeholder drawable covers both loading and failure,
        // so a broken link looks like an image that is still loading.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(picture.url)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .build(),
            contentDescription = picture.title,
            contentScale = ContentScale.Fit,
            modifier = Modifier.fillMaxWidth().aspectRatio(1f)
        )
        // The title strip is drawn across the full width on the onSurface colour.
        Text(
            text = picture.title,
            modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.onSurface).padding(10.dp),
            style = MaterialTheme.typography.titleMedium
        )
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // addCollect runs synchronously in the click handler. Collecting the same URL twice
            // leaves one row, because the insert ignores the unique-URL conflict; the toast
            // appears in both cases.
            Button(onClick = {
                collectHelper.addCollect(picture.title, picture.url)
                Toast.makeText(context, R.string.collected, Toast.LENGTH_SHORT).show()
            }) {
                // contentDescription is null because the button's text already names the action.
                Icon(Icons.Rounded.Favorite, contentDescription = null, tint = MaterialTheme.colorScheme.onPrimary)
                Text(stringResource(R.string.collect))
            }
            // saveButtonContent supplies the button's body.
            Button(
                onClick = {
                    scope.launch {
                        // The download and write run on the IO dispatcher inside
                        // saveImageToGallery; the toast afterwards runs back on the scope's own
                        // dispatcher.
                        val saved = saveImageToGallery(context, picture.url)
                        // The Boolean returned by the save picks between the saved and saveFailed
                        // strings.
                        Toast.makeText(context, if (saved) R.string.saved else R.string.saveFailed, Toast.LENGTH_SHORT).show()
                    }
                },
                content = saveButtonContent
            )
        }
    }
}
