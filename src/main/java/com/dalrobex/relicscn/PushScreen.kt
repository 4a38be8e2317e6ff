/*
 * Asks the user to turn on notifications in a dialog, and on confirm opens the system notification
 * settings page for this app. Whether the dialog shows is kept in remembered state that starts
 * true. Either button sets that state to false, and the confirm button also starts the settings
 * screen. On Android 13 and newer, an effect sets the state to true again when the screen enters
 * composition.
 */
package com.dalrobex.relicscn

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext

@Composable
fun PushScreen() {
    // Starts true, so the dialog appears on every Android version; remember keeps a false value
    // across recompositions while PushScreen stays in composition.
    var showDialog by remember { mutableStateOf(true) }
    val context = LocalContext.current  // 获取 Context

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // Android 13+：显示通知提示对话框
        LaunchedEffect(Unit) {
            // LaunchedEffect(Unit) runs once each time PushScreen enters composition, not on
            // recomposition, so a dialog closed by a button stays closed.
            showDialog = true
        }
    }

    if (showDialog) {
        // onDismissRequest does nothing, so the back key or a tap outside leaves the dialog open;
        // only the two buttons clear showDialog.
        AlertDialog(
            onDismissRequest = { },
            confirmButton = {
                TextButton(colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onPrimary), onClick = {
                    println("确认按钮被点击")
                    showDialog = false
                    // 打开通知设置页面
                    openNotificationSettings(context)
                }) {
                    Text("确认")
                }
            },
            dismissButton = {
                TextButton(colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onPrimary), onClick = {
                    println("取消按钮被点击")
                    showDialog = false
                }) {
                    Text("取消")
                }
            },
            title = {
                Text("请确保已打开通知 以便我们实时发送答题结果")
            },
            text = {
                Text("跳转后请前往:\n应用/设置>通知中心>远古遗物答题君")
            },
            containerColor = MaterialTheme.colorScheme.primary,
            titleContentColor = MaterialTheme.colorScheme.onPrimary,
            textContentColor = MaterialTheme.colorScheme.onPrimary
        )
    }
}
private fun openNotificationSettings(context: Context) {
    val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
    // The target app is named by Settings.EXTRA_APP_PACKAGE, and the "app_uid" extra carries its
    // uid as well.
    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
    intent.putExtra("app_uid", context.applicationInfo.uid)
    context.startActivity(intent)
}
