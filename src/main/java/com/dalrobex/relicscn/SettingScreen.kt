/*
 * Draws the app's "more" settings page: a top bar with a back arrow over a scrolling list of rows
 * for favorites, cache clearing, the simplified/traditional switch, notification settings, app
 * rating, about, and two shop links. SettingsScreen owns the Scaffold and passes its content
 * padding to SettingsContent, which holds the screen's state. That state is the saved
 * simplified/traditional flag, read from and written back through UserSettingsManager, and a
 * cache-size string filled in once off the main thread. The clear-cache row and
 * ClearCacheConfirmationDialog share one MutableState flag, so either side can open or close the
 * dialog. Taps on the other rows navigate through the NavController or start Android intents.
 */
package com.dalrobex.relicscn

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.AdsClick
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.dalrobex.relicscn.ui.navigation.Screen
import com.dalrobex.relicscn.utils.AppMarketLauncher
import com.dalrobex.relicscn.utils.CacheUtils
import com.dalrobex.relicscn.utils.UserSettingsManager
import com.dalrobex.relicscn.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Entry composable for the settings route: builds the top bar and delegates the list to
 * SettingsContent.
 */
@Composable
fun SettingsScreen(
    navController: NavController
) {
    // The innerPadding given to the content lambda is applied to the list, so the first rows are
    // not drawn under the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(
                    text = stringResource(R.string.more)) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        // The back arrow pops one entry off the navigation back stack, returning
                        // to whichever screen opened this one.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                    actionIconContentColor = MaterialTheme.colorScheme.onPrimary
                )
            )
        }
    ){ innerPadding ->
        SettingsContent(Modifier.padding(innerPadding),navController)
    }
}


/**
 * Builds every row of the list and owns the state they share: the simplified/traditional flag and
 * the cache size text.
 */
@Composable
private fun SettingsContent(modifier: Modifier = Modifier, navController: NavController) {
    // The composition's Context is used for settings storage, cache work, the market launcher and
    // every startActivity call below.
    val mContext = LocalContext.current
    // remember keeps one UserSettingsManager for as long as this composable stays in composition,
    // instead of building a new one on each recomposition.
    val userSettingsManager = remember { UserSettingsManager(mContext) }
    // The saved value is read only once, at first composition, and true (simplified, as on the
    // main screen) is used when "jianti" was never saved. Later changes come only through
    // onJiantiChange.
    val jianti = remember { mutableStateOf(userSettingsManager.getSettingBoolean("jianti",true)) }
    // Sets the in-memory state first, so the Switch redraws at once, then persists the same value
    // under "jianti" so the next visit reads it back.
    val onJiantiChange: (Boolean) -> Unit = {
        jianti.value = it
        userSettingsManager.saveSettingBoolean("jianti",it)
    }
    // Placeholder text shown until the effect below replaces it; it is a literal English string,
    // not a string resource.
    val cacheSizeState = remember { mutableStateOf("Calculating...") }
    // 在IO线程计算缓存大小
    LaunchedEffect(Unit) {
        // cacheSize runs on the IO dispatcher. The result is assigned back in the effect's
        // own coroutine, so the state write happens off the IO pool.
        cacheSizeState.value = withContext(Dispatchers.IO) {
            // With the Unit key, the effect runs once per entry into composition, and leaving the
            // screen before the call finishes cancels the coroutine, so the state is never
            // written.
            cacheSize(mContext)
        }
    }
    // Each item block below is composed lazily, so state remembered inside an item lives only
    // while that item stays composed.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,    )
    {
        // When BuildConfig.IS_GOOGLE_PLAY is true the item still exists but emits nothing, so the
        // banner is absent and no extra space is drawn.
        item{
            // AD广告
            if (!BuildConfig.IS_GOOGLE_PLAY) AdBanner(modifier = Modifier.fillMaxWidth())
        }

        //我的收藏
        item{
            // clickable comes before the padding modifiers, so the tap and ripple area includes
            // the padding around the icon and text; the other tappable rows use the same order.
            Row(
                modifier = Modifier
                    .clickable { navController.navigate(Screen.Favorites.route) }
                    .padding(horizontal = 10.dp)
                    .padding(vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ){
                Image(
                    painterResource(R.drawable.heart),
                    contentDescription = "",
                    modifier = Modifier
                        .size(30.dp),
                )
                Text(
                    text = stringResource(R.string.myFavorites),
                    modifier = Modifier.padding(start = 10.dp),
                    style = MaterialTheme.typography.titleMedium
                )
                // The weighted spacer takes all free width, pushing the trailing arrow to the
                // right edge of the row.
                Spacer(Modifier.weight(1f))
                Icon(
                    Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = "",
                    tint = Color.Gray
                )
            }
            HorizontalDivider(thickness = 0.2.dp, color = Color.Gray)
            // The 50dp gap after this divider separates the favorites row from the next group of
            // rows.
            Spacer(Modifier.height(50.dp))
        }

        //清除缓存
        item{
            // openDialog is shared with ClearCacheConfirmationDialog: this row only sets it to
            // true, and the dialog sets it back to false however it closes.
            val openDialog = remember { mutableStateOf(false) }
            Row(
                modifier = Modifier
                    .clickable { openDialog.value = true }
                    .padding(horizontal = 10.dp)
                    .padding(vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ){
                Image(
                    painterResource(R.drawable.file),
                    contentDescription = "",
                    modifier = Modifier
                        .size(30.dp),
                )
                Text(
                    text = stringResource(R.string.clearCache),
                    modifier = Modifier.padding(start = 10.dp),
                    style = MaterialTheme.typography.titleMedium
                )
                Spacer(Modifier.weight(1f))
                // Shows the current cacheSizeState, which is first the placeholder, then the
                // effect's result, or "0 Bytes" after a confirmed clear.
                Text(
                    text = cacheSizeState.value,
                    color = Color.Gray,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            HorizontalDivider(thickness = 0.2.dp, color = Color.Gray)
            // The dialog is composed in this item but draws nothing until openDialog is true.
            // onConfirm runs inside the click handler on the main thread and writes a fixed "0
            // Bytes" rather than measuring the cache again, so the label keeps that text until the
            // screen is composed anew.
            ClearCacheConfirmationDialog(
                openDialog = openDialog,
                onConfirm = {
                    CacheUtils.clearCache(mContext)
                    cacheSizeState.value = "0 Bytes"
                },
                onDismiss = {}
            )
        }

        // 简繁体
        item{
            // This row has no clickable modifier; only the Switch itself changes the setting.
            Row(
                modifier = Modifier
                    .padding(horizontal = 10.dp)
                    .padding(vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ){
                Image(
                    painterResource(R.drawable.quote),
                    contentDescription = "",
                    modifier = Modifier
                        .size(30.dp),
                )
                // The weighted Column fills the width between the icon and the Switch, so long
                // title or subtitle text wraps instead of pushing the Switch off screen.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = stringResource(R.string.traditionalSimplified),
                        modifier = Modifier.padding(start = 10.dp),
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        text = stringResource(R.string.图说简繁体切换),
                        modifier = Modifier.padding(start = 10.dp),
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                // Both track colours are the primary colour, so the on and off states differ only
                // by thumb colour: secondary when checked, gray when not.
                Switch(
                    checked = jianti.value,
                    onCheckedChange = onJiantiChange,
                    colors = SwitchDefaults.colors(
                        checkedThumbColor =MaterialTheme.colorScheme.secondary, // 开关打开时的滑块颜色
                        checkedTrackColor = MaterialTheme.colorScheme.primary, // 开关打开时的轨道颜色
                        uncheckedThumbColor = Color.Gray, // 开关关闭时的滑块颜色
                        uncheckedTrackColor = MaterialTheme.colorScheme.primary // 开关关闭时的轨道颜色
                    )
                )
            }
            HorizontalDivider(thickness = 0.2.dp, color = Color.Gray)
        }
        //安卓13 打开通知服务
        if (Utils.isAndroid13OrHigher()){
            // This item is added to the list only when Utils.isAndroid13OrHigher() returns true;
            // otherwise the list simply has one fewer row.
            item{
                Row(
                    modifier = Modifier
                        .clickable {  mContext.openNotificationSettings() }
                        .padding(horizontal = 10.dp)
                        .padding(vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ){
                    Image(
                        painterResource(R.drawable.push_closed),
                        contentDescription = "",
                        modifier = Modifier
                            .size(30.dp),
                    )
                    Text(
                        text = stringResource(R.string.notificationService),
                        modifier = Modifier.padding(start = 10.dp),
                        style = MaterialTheme.typography.titleMedium
                    )
                    Spacer(Modifier.weight(1f))
                    Icon(
                        Icons.AutoMirrored.Filled.KeyboardArrowRight,
                        contentDescription = "",
                        tint = Color.Gray
                    )
                }
                HorizontalDivider(thickness = 0.2.dp, color = Color.Gray)
            }
        }



        //给个好评
        item{
            // The 50dp spacer sits above the rating row, giving the last group of rows its own
            // visual block.
            Spacer(Modifier.height(50.dp))
            Row(
                modifier = Modifier
                    .clickable {
                        // The market launcher receives the package id as a literal string, not
                        // mContext.packageName, so this value does not follow a change of the
                        // app's id.
                        AppMarketLauncher.openAppMarketPage(mContext, "com.dalrobex.relicscn")
                    }
                    .padding(horizontal = 10.dp)
                    .padding(vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ){
                Image(
                    painterResource(R.drawable.star),
                    contentDescription = "",
                    modifier = Modifier
                        .size(30.dp),
                )
                Text(
                    text = stringResource(R.string.appRating),
                    modifier = Modifier.padding(start = 10.dp),
                    style = MaterialTheme.typography.titleMedium
                )
                Spacer(Modifier.weight(1f))
                Icon(
                    Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = "",
                    tint = Color.Gray
                )
            }
            HorizontalDivider(thickness = 0.2.dp, color = Color.Gray)
        }

        //关于我们
        item{
            Row(
                modifier = Modifier
                    .clickable { navController.navigate(Screen.About.route) }
                    .padding(horizontal = 10.dp)
                    .padding(vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ){
                Image(
                    painterResource(R.drawable.circle_info),
                    contentDescription = "",
                    modifier = Modifier
                        .size(30.dp),
                )
                Text(
                    text = stringResource(R.string.aboutUs),
                    modifier = Modifier.padding(start = 10.dp),
                    style = MaterialTheme.typography.titleMedium
                )
                Spacer(Modifier.weight(1f))
                Icon(
                    Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = "",
                    tint = Color.Gray
                )
            }
            HorizontalDivider(thickness = 0.2.dp, color = Color.Gray)
            Spacer(Modifier.height(50.dp))
        }


        //官方网址
        item{
            // Only an exact match of "CN" from Utils.getUserCountry() sets isCN; the value is
            // computed each time this item composes.
            val isCN = Utils.getUserCountry() == "CN"
            // 国内外使用同一个店铺地址
            val url = if (isCN){"https://shop.example"} else {"https://shop.example"}
            Row(
                modifier = Modifier
                    .clickable {
                        // ACTION_VIEW with an https URI lets the system choose a browser or
                        // another app registered for that link.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)) // 创建网页跳转的Intent
                        // When no activity can handle the intent, the else branch only prints to
                        // standard output, which on Android goes to logcat, so the tap shows
                        // nothing to the user.
                        if (intent.resolveActivity(mContext.packageManager) != null) { // 检查是否有应用可以处理这个Intent
                            mContext.startActivity(intent) // 启动浏览器或应用打开网页
                        } else {
                            // 可以在这里显示一个提示信息，比如Toast或者Snackbar
                            println("没有浏览器应用可以打开网页")

                        }
                    }
                    .padding(horizontal = 10.dp)
                    .padding(vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ){
                Image(
                    painterResource(R.drawable.shopping),
                    contentDescription = "",
                    modifier = Modifier
                        .size(30.dp),
                )
                Text(
                    text = stringResource(R.string.officialOnlineStore),
                    modifier = Modifier.padding(start = 10.dp),
                    style = MaterialTheme.typography.titleMedium
                )
                Spacer(Modifier.weight(1f))
                Icon(
                    Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = "",
                    tint = Color.Gray
                )
            }
            HorizontalDivider(thickness = 0.2.dp, color = Color.Gray)
        }

        //微店页面
        item{
            // The link for this row is a fixed string held in the item and rebuilt on each
            // composition of the item.
            val urlWeiDian5 = "https://store.example/mini"
            //小程序
            Row(
                modifier = Modifier
                    .clickable {
                        // The same resolve-then-start pattern as the store row: startActivity is
                        // called only when some activity matches the intent.
                        val intent =
                            Intent(Intent.ACTION_VIEW, Uri.parse(urlWeiDian5)) // 创建网页跳转的Intent
                        if (intent.resolveActivity(mContext.packageManager) != null) { // 检查是否有应用可以处理这个Intent
                            mContext.startActivity(intent) // 启动浏览器或应用打开网页
                        } else {
                            // 可以在这里显示一个提示信息，比如Toast或者Snackbar
                            println("没有浏览器应用可以打开网页")
                        }
                    }
                    .padding(horizontal = 10.dp)
                    .padding(vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Unlike the other rows, which draw drawable images, this row uses a vector icon
                // tinted with onPrimary and given a string resource as its content description.
                Icon(
                    Icons.Outlined.AdsClick,
                    contentDescription = stringResource(R.string.push),
                    modifier = Modifier
                        .size(30.dp),
                    tint = MaterialTheme.colorScheme.onPrimary
                )
                // This Column has no weight, so the spacer after it absorbs the free width and
                // keeps the arrow at the right edge.
                Column {
                    Text(
                        text = stringResource(R.string.mini_Program_Shopping),
                        modifier = Modifier.padding(start = 10.dp),
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        text = stringResource(R.string.mini_Program_Description),
                        modifier = Modifier.padding(start = 10.dp),
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                // As in the other rows, the weighted spacer pushes the arrow icon to the far
                // right.
                Spacer(Modifier.weight(1f))
                Icon(
                    Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = "",
                    tint = Color.Gray
                )

            }
            HorizontalDivider(thickness = 0.2.dp, color = Color.Gray)
        }

    }

}

// 弹窗实现
@Composable
fun ClearCacheConfirmationDialog(
    openDialog: MutableState<Boolean>,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit) {

    // The dialog exists only while openDialog is true; setting the flag to false from any path
    // removes it on the next recomposition.
    if (openDialog.value) {
        // A tap outside the dialog or the back button runs only onDismissRequest, which closes the
        // dialog without calling onDismiss, so onDismiss runs only through the cancel button.
        AlertDialog(onDismissRequest = { openDialog.value = false },
            title = { Text(stringResource(R.string.clearCache)) },
            text = { Text(stringResource(R.string.confirmClearCache)) },
            confirmButton = {
                TextButton(
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onPrimary),
                    onClick = {
                        onConfirm()
                        openDialog.value = false
                    }
                ) {
                    // The confirm button runs onConfirm before clearing the flag, so the caller's
                    // work starts while the dialog is still shown in that frame.
                    Text(stringResource(R.string.ok))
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
                    // The cancel button calls onDismiss and then closes the dialog; the caller
                    // here passes an empty lambda, so cancelling only closes it.
                    Text(stringResource(R.string.cancel))
                }
            },
            containerColor = MaterialTheme.colorScheme.primary,
            titleContentColor = MaterialTheme.colorScheme.onPrimary,
            textContentColor = MaterialTheme.colorScheme.onPrimary ,
        )
    }
}

/**
 * Extension on Context, so any composable holding a Context can open this app's system
 * notification settings page.
 */
fun Context.openNotificationSettings() {
    // ACTION_APP_NOTIFICATION_SETTINGS needs the target package in EXTRA_APP_PACKAGE to know which
    // app's notification page to show.
    val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
    // packageName is the receiver Context's own package, so the page opened is always the one for
    // this app.
    intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
    // The intent is started directly from the receiver Context without checking for a handler
    // first, unlike the URL rows.
    startActivity(intent)
}
