/*
 * Shows the saved collection entries as a list of cards. FavoritesScreen creates the database
 * helper and a snapshot state list, fills the list from the helper when it enters composition, and
 * hands both to FavoritesContent, so the title count and the list redraw whenever the list
 * changes. Each card keeps its own dialog flag: ButtonRemove_ receives that flag, and when
 * DeleteConfirmationDialog is confirmed it deletes the row by id and then drops the entry from the
 * list at its index. ButtonDownload_F saves an entry's image to the gallery, asking for storage
 * write permission first below Android 10.
 */
package com.dalrobex.relicscn

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.dalrobex.relicscn.database.Collect
import com.dalrobex.relicscn.database.MyCollectDatabaseHelper
import kotlinx.coroutines.launch

@Composable
fun FavoritesScreen(
    navController: NavController
) {
    val context = LocalContext.current
    // The helper is remembered so recompositions reuse one instance, and the same instance is
    // passed down for deletes.
    val myCollectDatabaseHelper = remember { MyCollectDatabaseHelper(context) }
    // A snapshot state list makes every add, clear or remove trigger recomposition of the readers,
    // here the title count and FavoritesContent.
    val collectsList = remember { mutableStateListOf<Collect>() }

    // With the Unit key the load runs only when the screen enters composition. Clearing first
    // keeps the list an exact copy of the stored rows rather than appending a second copy.
    LaunchedEffect(Unit) {
        collectsList.clear()
        collectsList.addAll(myCollectDatabaseHelper.allCollects)//在LaunchedEffect中异步加载数据。LaunchedEffect 是一个在组合期间启动协程的函数。它在组件第一次进入组合或其键值发生变化时启动协程。
    }
    // The title appends the live list size, so with three saved entries it reads as the title
    // string followed by "(3)", and it drops to "(2)" right after a confirmed delete.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        stringResource(R.string.title_activity_favorites_screen)+ "(" + collectsList.size + ")",
                        color = MaterialTheme.colorScheme.onPrimary
                    )
                },
                navigationIcon = {
                    IconButton(onClick = {
                        navController.popBackStack()
                    }) {
                        Icon(Icons.Default.ArrowBack, contentDescription = stringResource(R.string.back))
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                    actionIconContentColor = MaterialTheme.colorScheme.onPrimary
                )
            )
        }
    ) { innerPadding ->
        FavoritesContent(
            modifier = Modifier.padding(innerPadding),
            navController = navController,
            collectsList = collectsList,
            dbHelper = myCollectDatabaseHelper
        )
    }
}

/**
 * Chooses between an empty placeholder and a lazy list of cards, and wires each card's remove and
 * download buttons to the shared list and helper.
 */
@Composable
fun FavoritesContent(
    modifier: Modifier = Modifier,
    navController: NavController,
    collectsList: SnapshotStateList<Collect>,
    dbHelper: MyCollectDatabaseHelper,
) {
    val context = LocalContext.current
    // An empty list shows the placeholder, including the moment after the last entry is deleted,
    // since removal empties the same state list.
    if (collectsList.isEmpty()) {
        Column(
            modifier = modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The 1f and 2f weights split the free height one to two around the image and text, so
            // with 300dp spare there is 100dp above and 200dp below.
            Spacer(modifier = Modifier.weight(1f))
            Image(
                painter = painterResource(id = R.drawable.empty_folder),
                contentDescription = stringResource(R.string.empty),
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .height(160.dp)
                    .fillMaxWidth()
            )
            Spacer(modifier = Modifier.height(20.dp))
            Text(
                text =  stringResource(R.string.empty),
                color = Color.Gray,
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(modifier = Modifier.weight(2f))
        }
    }
    else {
        LazyColumn(modifier = modifier.fillMaxSize()) {
            // No key is given, so items and their remembered state are tied to their position, and
            // index is the live position used for removal.
            itemsIndexed(collectsList) { index, collect ->
                val selectImg = collect.imgUrl
                // Each card has its own dialog flag. The remove button and the dialog below share
                // it, so opening one card's dialog leaves the others closed.
                val openDialog = remember { mutableStateOf(false) }
                Card(
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                    shape = MaterialTheme.shapes.medium,
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.onPrimary),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = MaterialTheme.colorScheme.onPrimary
                    )
                ) {
                    ConstraintLayout(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(5.dp)
                    ) {
                        // These three references let the constraint blocks below position the
                        // image, the name row and the button row relative to each other.
                        val (imgUrl, imgName, imgBtn) = createRefs()
                        // The image is pinned to the top start corner and takes up to 80 percent
                        // of the available height.
                        AsyncImage(
                                model = selectImg, contentDescription = collect.title,
                                contentScale = ContentScale.Fit,
                                modifier = Modifier
                                    .constrainAs(imgUrl) {//将该组件放置到指定位置
                                        top.linkTo(parent.top, 8.dp)
                                        start.linkTo(parent.start, 8.dp)
                                    }
                                    .fillMaxHeight(0.8f)
                        )
                        // The name row hangs 6dp below the button row rather than below the image,
                        // so it sits in the column to the right of the picture's top.
                        Row(
                            modifier = Modifier
                                .constrainAs(imgName) {//将该组件放置到指定位置
                                    top.linkTo(imgBtn.bottom, 6.dp)
                                    start.linkTo(parent.start, 8.dp)
                                }
                        ) {
                            myText(text = stringResource(R.string.name) + stringResource(R.string.colon) + stringResource(R.string.blank), desText = collect.title)
                        }
                        // The button row starts 8dp after the image and ends 8dp before the
                        // parent's end, with its buttons pushed to the right.
                        Row(
                            modifier = Modifier
                                .constrainAs(imgBtn) {//将该组件放置到指定位置
                                    top.linkTo(parent.top)
                                    start.linkTo(imgUrl.end, 8.dp)
                                    end.linkTo(parent.end, 8.dp)
                                },
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.Bottom
                        ){
                            // The remove button gets the list, index and helper together with the
                            // card's dialog flag.
                            ButtonRemove_(
                                openDialog = openDialog,
                                list = collectsList,
                                index = index,
                                helper = dbHelper,
                            )

                            // The empty callback discards the save result, so no success or
                            // failure is shown here.
                            ButtonDownload_F(context = context, imageUrl = selectImg, onImageSaved = {})
                        }
                    }
                }

                // Deleting the database row by id comes before removing the list entry at index.
                // Entries after it shift down by one, so removing index 1 of three makes the old
                // index 2 become index 1 on the next composition.
                DeleteConfirmationDialog(
                    openDialog = openDialog,
                    onConfirm = {
                        dbHelper.removeCollect(collect.id)
                        collectsList.removeAt(index)
                    },
                    onDismiss = {}
                )
            }
        }
    }
}

/**
 * Draws nothing unless the flag is true, and every way of leaving the dialog sets the flag back to
 * false.
 */
@Composable
fun DeleteConfirmationDialog(
    openDialog: MutableState<Boolean>,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    if (openDialog.value) {
        // Tapping outside or pressing back only clears the flag and does not call onDismiss, while
        // the two buttons run their callback before closing.
        AlertDialog(
            onDismissRequest = { openDialog.value = false },
            confirmButton = {
                TextButton(
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onPrimary),
                    onClick = {
                        onConfirm()
                        openDialog.value = false
                    }
                ){
                    Text(text = stringResource(R.string.yes))
                }
            },
            dismissButton = {
                TextButton(
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onPrimary),
                    onClick = {
                        onDismiss()
                        openDialog.value = false
                    }
                ) {
                    Text(text = stringResource(R.string.no))
                }
            },
            title = { Text(text = stringResource(R.string.tips)) },
            text = { Text(text = stringResource(R.string.delete)) },
            containerColor = MaterialTheme.colorScheme.primary,
            titleContentColor = MaterialTheme.colorScheme.onPrimary,
            textContentColor = MaterialTheme.colorScheme.onPrimary
        )
    }
}

/**
 * Saves the image at imageUrl to the gallery in a coroutine, passing true or false from
 * saveImageToGallery, or false when permission is refused, to onImageSaved.
 */
@Composable
fun ButtonDownload_F(
    context: Context,
    imageUrl: String,
    onImageSaved: (Boolean) -> Unit = {}
) {
    // The scope is tied to this button's composition, so a save still running is cancelled if the
    // card leaves the screen.
    val scope = rememberCoroutineScope()
    // Runs after the system permission prompt returns. Only a granted answer starts the save, and
    // a refusal reports false without trying.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            scope.launch {
                onImageSaved(saveImageToGallery(context, imageUrl))
            }
        } else {
            onImageSaved(false)
        }
    }

    Button(
        onClick = {
            // Before Android 10, saving to shared storage needs the write permission
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // The prompt is shown only when the permission is not already held; otherwise the
                // save starts at once.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                } else {
                    scope.launch {
                        onImageSaved(saveImageToGallery(context, imageUrl))
                    }
                }
            } else {
                // On Android 10 and newer no runtime permission is requested before saving.
                scope.launch {
                    onImageSaved(saveImageToGallery(context, imageUrl))
                }
            }
        },
        colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent)
    ) {
        // The null description leaves the icon unlabeled for accessibility services.
        Icon(Icons.Default.KeyboardArrowDown, contentDescription = null)
    }
}
