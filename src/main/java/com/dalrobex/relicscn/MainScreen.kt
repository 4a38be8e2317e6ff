/*
 * Builds the app's main screen in Jetpack Compose: a top bar with a shop link and a settings
 * button, and a pull-to-refresh grid of album cards that loads more albums as the user nears the
 * end. MainScreen tints the navigation bar, starts a one-time background task, reads the jianti
 * setting and runs ShowAdScreen before laying out the scaffold. MainsContent gets albums, loading
 * and error state from AlbumViewModel and passes the same jianti flag to every load, refresh and
 * retry. AlbumItem asks MyDatabaseHelper whether an album was read and records the read when the
 * image is clicked. ShowAdScreen uses a view count from IPageAdViewModel to decide whether to show
 * a randomly chosen ad.
 */
package com.dalrobex.relicscn

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.dalrobex.relicscn.database.MyDatabaseHelper
import com.dalrobex.relicscn.model.Album
import com.dalrobex.relicscn.model.IPageAdViewModel
import com.dalrobex.relicscn.model.IPageAdViewModelFactory
import com.dalrobex.relicscn.ui.LoadingView
import com.dalrobex.relicscn.ui.navigation.Screen
import com.dalrobex.relicscn.utils.UserSettingsManager
import com.dalrobex.relicscn.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AlbumViewModel

/**
 * Reads jianti from UserSettingsManager on every recomposition, with a default of true, and passes
 * it down. MainsContent then uses that one value for loading, refreshing and retrying albums.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
 fun MainScreen(navController: NavController) {
     // SideEffect runs after every successful composition, so the bar color follows theme changes.
     // The background color is applied at 30% alpha, and dark icons are requested only when the
     // system is in light theme.
     val systemUiController = rememberSystemUiController()
     val systemNavigationBarColor = MaterialTheme.colorScheme.background
     val darkIcons = !isSystemInDarkTheme()
     SideEffect {
         systemUiController.setNavigationBarColor(
             color = systemNavigationBarColor.copy(alpha = 0.3f),
             darkIcons = darkIcons,
         )
     }

     //初始化
     val context = LocalContext.current
     // 在 IO 线程中执行初始化操作
     LaunchedEffect(Unit) {
         // LaunchedEffect keyed on Unit runs once each time MainScreen enters composition and is
         // cancelled when it leaves. withContext moves mainScreenLaunchTask onto the IO dispatcher
         // so it runs off the main thread.
         withContext(Dispatchers.IO) {
             mainScreenLaunchTask(context)
         }
     }

     // remember keeps one UserSettingsManager across recompositions instead of building a new one
     // on every pass.
     val userSettingsManager = remember { UserSettingsManager(context) }
     val jianti = userSettingsManager.getSettingBoolean("jianti", true)

     //获取投放
     ShowAdScreen(context)

     val taobaoUrl = if (Utils.getUserCountry() == "CN"){
         "https://shop.example"
     }else {
         "https://shop.example"
     }

     // The scaffold's innerPadding is passed to MainsContent so the grid starts below the top bar
     // instead of under it.
     Scaffold(
         topBar = {
             TopAppBar(
                 title = {
                     ComposableSingletonsMainScreen.appTitle()
                 },
                 navigationIcon = {
                     ComposableSingletonsMainScreen.logo()
                 },
                 actions = {

                     IconButton(onClick = {
                         val intent = Intent(Intent.ACTION_VIEW, Uri.parse(taobaoUrl))
                         if (intent.resolveActivity(context.packageManager) != null) {
                             // Runs only when resolveActivity found an app that can handle
                             // ACTION_VIEW. Calling startActivity with no handler would throw
                             // ActivityNotFoundException, so the other branch only prints a
                             // console message.
                             context.startActivity(intent)
                         } else {
                             println("没有浏览器应用可以打开网页")
                         }}
                     ) {
                         ComposableSingletonsMainScreen.shoppingIcon()
                     }

                     IconButton(
                         onClick = {
                         navController.navigate(Screen.Settings.route)
                         }
                     ) { ComposableSingletonsMainScreen.settingsIcon() }
                 },
                 colors = TopAppBarDefaults.topAppBarColors(
                     containerColor = MaterialTheme.colorScheme.primary.copy(alpha = 1f),
                     titleContentColor = MaterialTheme.colorScheme.onPrimary,
                     actionIconContentColor = MaterialTheme.colorScheme.onPrimary // 设置操作图标的颜色
                 )
             )

         }
     ) { innerPadding ->
         MainsContent(Modifier.padding(innerPadding), navController, context, jianti)
     }

 }



/**
 * Shows one of two layouts. When there are no albums and the error flag is set, it shows a
 * full-screen error with a retry button. Otherwise it shows a fixed-column grid whose last cell is
 * a status footer. Pull-to-refresh wraps both layouts.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
 private fun MainsContent(modifier: Modifier = Modifier, navController: NavController, context: Context, jianti:Boolean ) {
     // ViewModel 初始化
     // The factory lambda runs only when no AlbumViewModel exists yet in the current
     // ViewModelStore, so the context is captured once, at creation.
     val viewModel: AlbumViewModel = viewModel {
         AlbumViewModel(context)
     }
     // collectAsState subscribes to each view model flow, and reading .value makes this composable
     // recompose whenever albums, loading or error changes.
     val albums = viewModel.albums.collectAsState().value
     val loading = viewModel.isLoading.collectAsState().value
     val error = viewModel.isError.collectAsState().value
     // refreshing is tied to the shared loading flag, so the indicator also shows during load-more
     // and retry requests, not only after a pull.
     val pullRefreshState = rememberPullRefreshState(
         refreshing = loading,
         onRefresh = { viewModel.refreshAlbums(jianti) } // 下拉时刷新数据
     )

     val gridState = rememberLazyGridState()
     // derivedStateOf recomputes on layout changes, but readers are notified only when the boolean
     // flips. Example: 9 albums plus the footer gives totalItemsCount 10; with last visible index
     // 8, the test 8 >= 8 is true. With no albums, the footer alone gives 0 >= -1, which is true.
     val isAtBottom by remember {
         derivedStateOf {
             val totalItemsCount = gridState.layoutInfo.totalItemsCount
             val lastVisibleItemIndex = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0

             // 判断最后一项是否是滚动的底部，这里可以灵活调整
             lastVisibleItemIndex >= totalItemsCount - 2
         }
     }
     // snapshotFlow emits only when isAtBottom changes value. If the user stays at the bottom
     // after a load finishes, nothing is emitted again until the value goes false and then true.
     // The isLoading check skips the request while a load is still running.
     LaunchedEffect(gridState) {
         snapshotFlow { isAtBottom }
             .collect { isAtEnd ->
                 println("得到了吧？ isAtEnd: $isAtEnd")
                 // 仅在滚动到底部时触发加载更多数据
                 if (isAtEnd && !viewModel.isLoading.value) {
                     viewModel.loadMoreAlbums(jianti) // 加载更多数据
                 }
             }
     }

     val configuration = LocalConfiguration.current

     val screenWidth = configuration.screenWidthDp.dp
     // Picks the column count from the current screen width in dp. Example: 411dp gives 1 column,
     // 600dp gives 2, 900dp gives 3. A configuration change such as rotation recomposes with a new
     // width.
     val numColumns = when {
         screenWidth < 560.dp -> 1 // 小屏设备，一列
         screenWidth < 840.dp -> 2 // 中屏设备，两列
         else -> 3            // 大屏设备，三列
     }

     Box(
         modifier = modifier
             .fillMaxSize()
             .pullRefresh(pullRefreshState), // 支持下拉刷新
         contentAlignment = Alignment.TopStart
     ) {
         // 显示加载指示器和数据列表
         if (albums.isEmpty() && error) {
             // Shown only when nothing has loaded and the error flag is set. Once albums exist,
             // errors appear in the grid's footer cell instead.
             Column(
                 modifier = Modifier
                     .padding(10.dp)
                     .fillMaxSize(),
                 horizontalAlignment = Alignment.CenterHorizontally,
                 verticalArrangement = Arrangement.Center
             ) {
                 Image(
                     painter = painterResource(R.drawable.connect_error),
                     contentDescription = stringResource(R.string.networkError),
                     modifier = Modifier
                         .height(160.dp)
                         .fillMaxWidth(),
                     contentScale = ContentScale.Fit,
                 )

                 Text(
                     text = stringResource(R.string.networkError),
                     modifier = Modifier.padding(20.dp),
                     color = Color.Gray, // 使用灰色表示禁用状态
                     style = MaterialTheme.typography.titleMedium // 设置字体大小
                 )
                 // Retry calls loadAlbums with the same jianti flag, not refreshAlbums.
                 Button(
                     colors = ButtonDefaults.buttonColors(
                         backgroundColor = MaterialTheme.colorScheme.secondary,
                     ),
                     onClick = { viewModel.loadAlbums(jianti) },
                 ) {
                     ComposableSingletonsMainScreen.retryLabel(this)
                 }
             }

         }else{
             // GridCells.Fixed keeps exactly numColumns columns, and sharing gridState with the
             // isAtBottom check lets scrolling drive load-more.
             LazyVerticalGrid(
                 columns = GridCells.Fixed(numColumns),
                 modifier = Modifier.fillMaxSize(),
                 state = gridState,
                 contentPadding = PaddingValues(16.dp),
                 reverseLayout = false,
                 verticalArrangement = Arrangement.spacedBy(30.dp),
             ) {

                 // The extra index reserves the footer cell. Example: 5 albums give indices 0 to 4
                 // for AlbumItem and index 5 for the footer. It also makes totalItemsCount one
                 // more than albums.size, which the isAtBottom test relies on.
                 items(albums.size+1 ) {  index ->
                     if (index < albums.size) {
                         AlbumItem(albums[index], navController , context) // 显示数据
                     } else {
                         Column(
                             modifier = Modifier
                                 .fillMaxSize()
                                 .padding(16.dp),
                             horizontalAlignment = Alignment.CenterHorizontally,
                             verticalArrangement = Arrangement.Top
                         ) {
                             // loading is checked first, so a running load hides an error. The
                             // last branch appears only when the grid is idle with no error, and
                             // its button calls loadAlbums.
                             when {
                                 loading -> {
                                     LoadingView(size = 20.dp)
                                     Text(text = stringResource(R.string.loading))
                                 }
                                 error -> {
                                     Column(
                                         modifier = Modifier
                                             .padding(10.dp)
                                             .fillMaxSize(),
                                         horizontalAlignment = Alignment.CenterHorizontally,
                                         verticalArrangement = Arrangement.Center
                                     ) {
                                         Image(
                                             painter = painterResource(R.drawable.connect_error),
                                             contentDescription = "connect_error",
                                             modifier = Modifier.size(100.dp)
                                         )

                                         Text(
                                             text = stringResource(R.string.networkError),
                                             modifier = Modifier.padding(16.dp),
                                             color = Color.Gray, // 使用灰色表示禁用状态
                                             style = MaterialTheme.typography.titleMedium // 设置字体大小
                                         )

                                         Button(
                                             colors = ButtonDefaults.buttonColors(
                                                 backgroundColor = MaterialTheme.colorScheme.secondary,
                                             ),
                                             onClick = { viewModel.loadAlbums(jianti) },
                                         ) {
                                             ComposableSingletonsMainScreen.retryLabelSecond(this)
                                         }
                                     }
                                 }
                                 else -> {
                                     // 显示重试按钮
                                     Button(
                                         colors = ButtonDefaults.buttonColors(
                                             backgroundColor= MaterialTheme.colorScheme.secondary,
                                         ),
                                         onClick = { viewModel.loadAlbums(jianti) },
                                     ) {
                                         ComposableSingletonsMainScreen.loadMoreLabel(this)
                                     }

                                 }
                             }

                         }
                     }
                 }
             }
         }



         // Placed last in the Box, so it draws above both the error layout and the grid, centered
         // at the top.
         PullRefreshIndicator(
             refreshing = loading,
             state = pullRefreshState,
             modifier = Modifier.align(Alignment.TopCenter)
         )
     }

 }


/**
 * Draws one album card: a square image with rounded top corners and a title bar with rounded
 * bottom corners. An eye marker shows while the database reports the album as unread, and clicking
 * the image opens the detail route and records the read.
 */
@Composable
fun AlbumItem(album: Album, navController: NavController, context: Context) {

    // remember keeps one MyDatabaseHelper for as long as this card stays in composition, instead
    // of creating one on each recomposition.
    val dbHelper = remember {
        MyDatabaseHelper(context)
    }
    val coroutineScope = rememberCoroutineScope() // 创建协程作用域
    // Starts false, so the eye marker shows until the database query returns. The LaunchedEffect
    // keyed on album.id runs the query again when this card is shown for a different album.
    val isAlbumRead = remember{ mutableStateOf(false) }
    // 使用 LaunchedEffect 在 composition 中只执行一次
    LaunchedEffect(album.id) {
        // 查询相册状态
        isAlbumRead.value = dbHelper.isAlbumRead(album.id)
    }
    val imageUrl = album.url

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .background(
                    color = MaterialTheme.colorScheme.onSurface,
                    shape = RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp, bottomStart = 0.dp, bottomEnd = 0.dp),

                    ),
            contentAlignment = Alignment.TopStart
        ) {
            // Coil loads the URL with a crossfade and shows the local placeholder both while
            // loading and when loading fails. Crop fills the square box without changing the
            // image's proportions.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(imageUrl)
                    .crossfade(true)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder) // Load placeholder from local drawable resources
                    .build(),
                contentDescription = album.title,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp, bottomStart = 0.dp, bottomEnd = 0.dp))
                    .background(MaterialTheme.colorScheme.background.copy(alpha = 0.5f)) // Use theme background with alpha
                    .clickable {
                        // Navigation happens first; the read mark is written in a coroutine from
                        // rememberCoroutineScope. isAlbumRead is not changed here, so the marker
                        // reflects the database only when the LaunchedEffect query runs again.
                        navController.navigate(Screen.Detail(album.id).route)
                        // 记录阅读状态到数据库
                        coroutineScope.launch { // 使用协程调用暂停函数
                            dbHelper.markAlbumAsRead(album.id)
                        }
                    },
                contentScale = ContentScale.Crop
            )
            // The eye overlay is pinned to the top-end corner, and its clip matches the image's
            // 8dp top-end rounding.
            if (!isAlbumRead.value){
                Box(
                    modifier = Modifier.fillMaxSize()
                        .clip(RoundedCornerShape(topStart = 0.dp, topEnd = 8.dp, bottomStart = 0.dp, bottomEnd = 0.dp)),
                    contentAlignment = Alignment.TopEnd
                ) {
                    // 眼睛图标
                    Image(
                        painter = painterResource(id = R.drawable.eye),
                        contentDescription = "Eye Icon",
                        modifier = Modifier
                            .size(26.dp), // 图标大小
                        contentScale = ContentScale.Fit
                    )
                }
            }
        }

        // The bottom-rounded background matches the image box's top-rounded shape, so the two read
        // as one card. The 68dp minimum height and 2-line limit keep title bars the same height.
        Row(
            modifier = Modifier
                .padding(vertical = 0.dp)
                .background(
                    color = MaterialTheme.colorScheme.onSurface,
                    shape = RoundedCornerShape(
                        topStart = 0.dp,
                        topEnd = 0.dp,
                        bottomStart = 8.dp,
                        bottomEnd = 8.dp,
                    )

                )
                .padding(10.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = album.title,
                modifier = Modifier
                    .heightIn(min = 68.dp) // 设置最小高度
                    .wrapContentSize(Alignment.Center), // 居中对齐
                style = MaterialTheme.typography.titleMedium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
    }
}



/**
 * Decides once per entry into composition whether to show an ad. It shows the ad when the stored
 * view count is at least 1 and getRandomAd returned one. Dismissing the ad hides it and marks that
 * ad id as shown. On disposal it passes the current view count to incrementViewCount.
 */
@Composable
fun ShowAdScreen(
    context: Context,
    viewModel: IPageAdViewModel = viewModel(factory = IPageAdViewModelFactory(context))
) {
    val viewCount = viewModel.viewCount.collectAsState()
    val adDataState = viewModel.adData.collectAsState()
    // Starts false and is set to true only inside the DisposableEffect. Example: on an entry where
    // the count reads 0, no ad is shown; a later entry shows one if the count read then is 1 or
    // more.
    var showAdState = remember { mutableStateOf(false) }
    // 使用 adDataState.value 作为 adData
    val adData = adDataState.value

    // 随机选择一个未显示的广告
    val selectedAd = remember(adData) {
        // remember(adData) calls getRandomAd again only when adData changes. A null result means
        // nothing is drawn even when showAdState is true, because of the ?.let below.
        viewModel.getRandomAd()
    }

    if (showAdState.value) {
        selectedAd?.let { ad ->
            IPageAD(ad = ad) {
                showAdState.value = false
                // The flag is cleared first to remove the ad from the screen, then its id is
                // passed to markAdAsShown.
                viewModel.markAdAsShown(ad.id)
            }
        }
    }

    // 处理生命周期
    DisposableEffect(Unit) {
        // The effect is keyed on Unit, so this reads viewCount once, when the screen enters
        // composition. Later changes to the count do not re-run this check.
        println("Effect started: ${viewCount.value}")

        if (viewCount.value >= 1) {
            showAdState.value = true
        }

        onDispose {
            println("Effect disposed: ${viewCount.value}")
            // Sends the count as read at disposal time, which may differ from the value logged
            // when the effect started.
            viewModel.incrementViewCount(viewCount.value)
        }
    }
}
