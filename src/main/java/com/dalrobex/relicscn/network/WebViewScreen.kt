/*
 * Shows a web page for a given URL inside a Compose screen, with a top bar for close, back,
 * forward and refresh, and routes the system back button into the page history before leaving the
 * screen. The WebView is made once in the AndroidView factory and kept in Compose state, so the
 * back callback and the top-bar buttons all act on that same instance. Its client hands mailto and
 * tel links to other apps, falling back to a dialog or the clipboard, and copies title and history
 * flags into state after each page finishes. The factory restores any saved Bundle from the view
 * model before deciding whether to load the URL, and the update block writes the WebView's state
 * back to the view model.
 */
package com.dalrobex.relicscn.network

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.net.toUri
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.dalrobex.relicscn.R

@Composable
fun WebViewScreen(
    navController: NavController,
    url: String,
    viewModel: WebViewViewModel = viewModel()
) {
    val context = LocalContext.current
    // Remembered, so the probe WebView is built once when the screen enters composition and not on
    // every recomposition.
    val isWebViewAvailable = remember { isWebViewAvailable(context) }

    // Returns before any other state is remembered, so without a WebView the screen is only this
    // message, with no top bar.
    if (!isWebViewAvailable) {
        Text(text = "WebView is not available. Please install or update Google Chrome.")
        return
    }

    // Null until the AndroidView factory runs; every use goes through ?., so a button press before
    // then does nothing.
    var webView by remember { mutableStateOf<WebView?>(null) }
    // These four values are changed only in onPageFinished; the top bar reads them to enable
    // buttons and pick its title.
    var canGoBack by remember { mutableStateOf(false) }
    var canGoForward by remember { mutableStateOf(false) }
    var pageTitle by remember { mutableStateOf("") }
    // Starts true so the title shows the loading string until the first page finishes; it is not
    // set back to true in this screen.
    var isLoading by remember { mutableStateOf(true) }

    // Can be null when no dispatcher owner is provided; then no callback is added and system back
    // keeps its default handling.
    val backDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher

    // Remembered so the same callback object is added and later removed; it reads webView at press
    // time, not at creation.
    val backCallback = remember {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // If the user went from page A to page B, back returns to A; pressed again on A,
                // the history is empty and the screen is popped from navigation.
                if (webView?.canGoBack() == true) {
                    webView?.goBack()
                } else {
                    navController.popBackStack()
                }
            }
        }
    }

    // 添加 Callback
    if (backDispatcher != null) {
        // Re-enabled on each recomposition while the dispatcher exists.
        backCallback.isEnabled = true
        // Removed when the screen leaves, so back works again on the other screens.
        DisposableEffect(backDispatcher) {
            // Keyed on the dispatcher: if it changes, onDispose removes the callback and the
            // effect adds it to the new dispatcher.
            backDispatcher.addCallback(backCallback)
            onDispose { backCallback.remove() }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = if (isLoading) stringResource(R.string.loading) else pageTitle,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                },
                navigationIcon = {
                    // 返回按钮
                    IconButton(
                        onClick = { navController.popBackStack() }
                    ) {
                        // Unlike system back, this close button pops the screen at once, whatever
                        // the page history.
                        ComposableSingletonsWebViewScreen.closeIconLambda()
                    }
                },
                actions = {
                    // 后退按钮
                    IconButton(
                        onClick = { webView?.goBack() },
                        enabled = canGoBack
                    ) {
                        ComposableSingletonsWebViewScreen.backIconLambda()
                    }
                    // 前进按钮
                    IconButton(
                        onClick = { webView?.goForward() },
                        enabled = canGoForward
                    ) {
                        ComposableSingletonsWebViewScreen.forwardIconLambda()
                    }
                    // 刷新按钮
                    IconButton(
                        onClick = { webView?.reload() }
                    ) {
                        ComposableSingletonsWebViewScreen.refreshIconLambda()
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary.copy(alpha = 1f),
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                    actionIconContentColor = MaterialTheme.colorScheme.onPrimary
                )
            )
        }
    ) { innerPadding ->
        AndroidView(
            factory = { context ->
                webView ?: WebView(context).apply {
                    // 设置WebView
                    settings.javaScriptEnabled = true
                    // Lets pages use DOM storage such as localStorage.
                    settings.domStorageEnabled = true

                    // 设置WebView客户端
                    webViewClient = object : WebViewClient() {
                        // Returning true stops the WebView from loading the link itself. Only
                        // lowercase "mailto:" and "tel:" prefixes match, since startsWith is
                        // case-sensitive here; all other links load in the WebView.
                        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                            // 检查URL是否是mailTo链接
                            if (url.startsWith("mailto:")) {
                                handleMailTo(url)
                                return true // 表示WebView不再需要处理该URL
                            } else if (url.startsWith("tel:")) {
                                handleTel(url)
                                return true // 表示WebView不再需要处理该URL
                            }
                            return false // 表示让WebView处理其他URL
                        }

                        // 处理电话链接
                        private fun handleTel(telUrl: String) {
                            // Any exception from parsing or starting the activity ends in a short
                            // toast with its message, so a bad link does not crash the screen.
                            try {
                                // 提取电话号码
                                val phoneNumber = telUrl.removePrefix("tel:")

                                // A bare "tel:" leaves an empty string here, so the user gets a
                                // toast and no intent is built.
                                if (phoneNumber.isBlank()) {
                                    Toast.makeText(
                                        context,
                                        "無效的電話號碼",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    return
                                }

                                // ACTION_DIAL opens a dialer with the number filled in rather than
                                // placing the call; the full "tel:" URL is kept as the data so the
                                // dialer gets the scheme.
                                val intent = Intent(Intent.ACTION_DIAL).apply {
                                    data = Uri.parse(telUrl)
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                }

                                // The chooser has an empty title; the check below is made on the
                                // plain intent, and the chooser is started only when it passes.
                                val chooser = Intent.createChooser(intent, "")

                                // If no dialer resolves the number, it is copied to the clipboard so
                                // the user can still dial it by hand.
                                if (intent.resolveActivity(context.packageManager) != null) {
                                    // Starts the chooser built above.
                                    context.startActivity(chooser)
                                } else {
                                    // 如果没有拨号应用，复制电话号码
                                    copyToClipboard(phoneNumber, "電話號碼")
                                    Toast.makeText(
                                        context,
                                        "未找到撥號應用，已複製電話號碼",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }

                            } catch (e: Exception) {
                                Toast.makeText(
                                    context,
                                    "無法撥打電話: ${e.localizedMessage}",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }

                        // 处理mailTo链接，使用选择器
                        private fun handleMailTo(mailToUrl: String) {
                            try {
                                // The whole URL, query included, becomes the intent data, so
                                // recipients, subject and body written into it reach the mail app.
                                val uri = Uri.parse(mailToUrl)

                                // 创建邮件意图
                                val emailIntent = Intent(Intent.ACTION_SENDTO, uri).apply {
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK

                                    // 如果URL中没有包含主题和正文，添加默认值
                                    if (!mailToUrl.contains("subject=") && !mailToUrl.contains("body=")) {
                                        putExtra(Intent.EXTRA_SUBJECT, "")
                                        putExtra(Intent.EXTRA_TEXT, "")
                                    }
                                }

                                // 创建选择器
                                val chooser = Intent.createChooser(emailIntent, "")

                                // 检查是否有应用可以处理邮件
                                if (emailIntent.resolveActivity(context.packageManager) != null) {
                                    // If no app resolves the SENDTO intent, nothing is started and
                                    // the dialog offers the store or a copy of the address.
                                    context.startActivity(chooser)
                                } else {
                                    // 如果没有可用的邮件应用，提供替代方案
                                    showNoEmailClientDialog(mailToUrl)
                                }

                            } catch (e: Exception) {
                                Toast.makeText(
                                    context,
                                    "無法啟動郵件客戶端: ${e.localizedMessage}",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }

                        // 显示无邮件客户端对话框
                        private fun showNoEmailClientDialog(mailToUrl: String) {
                            val email = mailToUrl.removePrefix("mailto:").substringBefore('?')

                            // Three buttons: the positive one opens a store search, the negative
                            // one copies the address, and the neutral cancel has no listener, so
                            // it only closes the dialog.
                            AlertDialog.Builder(context)
                                .setTitle("未找到郵件應用")
                                .setMessage("您想要：")
                                .setPositiveButton("前往應用程式商店") { _, _ ->
                                    // 打开应用商店搜索邮件应用
                                    openAppStoreForEmailClient()
                                }
                                .setNegativeButton("複製郵件地址") { _, _ ->
                                    // 复制邮件地址到剪贴板
                                    copyToClipboard(email, "郵件地址")
                                    Toast.makeText(context, "郵件地址已複製", Toast.LENGTH_SHORT).show()
                                }
                                .setNeutralButton(R.string.cancel, null)
                                .show()
                        }

                        // 打开应用商店搜索邮件客户端
                        private fun openAppStoreForEmailClient() {
                            // Only ActivityNotFoundException is caught, and only around the market
                            // link.
                            try {
                                // 尝试在应用商店搜索

                                val playStoreIntent = Intent(Intent.ACTION_VIEW).apply {
                                    // The market scheme opens a store app's search; with no app
                                    // for it, the catch opens the same search as a web page.
                                    data = "market://search?q=email".toUri()
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                }

                                context.startActivity(playStoreIntent)

                            } catch (e: ActivityNotFoundException) {
                                // 如果没有应用商店，使用浏览器打开
                                val browserIntent = Intent(Intent.ACTION_VIEW).apply {
                                    data = "https://play.google.com/store/search?q=email".toUri()
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                }
                                // This fallback start is outside any try block.
                                context.startActivity(browserIntent)
                            }
                        }

                        // 复制文本到剪贴板
                        private fun copyToClipboard(text: String, label: String) {
                            // Both the phone and the email paths copy through this helper; the
                            // label goes on the clip and the text is what gets pasted.
                            val clipboard =
                                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            val clip = ClipData.newPlainText(label, text)
                            clipboard.setPrimaryClip(clip)
                        }

                        override fun onPageFinished(view: WebView?, url: String?) {
                            super.onPageFinished(view, url)
                            // Runs after each finished page, so the title and the back and forward
                            // buttons track the current history entry.
                            isLoading = false
                            // Falls back to "Web Page" when the WebView has no title.
                            pageTitle = view?.title ?: "Web Page"
                            canGoBack = view?.canGoBack() ?: false
                            canGoForward = view?.canGoForward() ?: false

                            // Writes each finished URL to standard output.
                            println("onPageFinished: $url")
                        }
                    }

                    // 恢复状态
                    viewModel.restoreState()?.let { bundle ->
                        restoreState(bundle)
                    }

                    // 仅当没有历史记录时才加载新 URL
                    if (copyBackForwardList().size == 0) {
                        // After a restore the history list has entries, so the restored page is
                        // kept and the url argument is not loaded; it loads only on first
                        // creation.
                        loadUrl(url)
                    }

                    // Storing the instance here lets the back callback and the top-bar buttons
                    // reach it.
                    webView = this
                }
            },
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),

            update = { newWebView ->
                webView = newWebView
                val bundle = Bundle()
                webView?.saveState(bundle)
                viewModel.saveState(bundle)
            }
        )
    }
}

/**
 * Constructing a WebView throws when the system WebView provider cannot be loaded; any Exception
 * is read as unavailable. The probe instance is not kept.
 */
fun isWebViewAvailable(context: Context): Boolean {
    return try {
        WebView(context)
        true
    } catch (e: Exception) {
        false
    }
}
