/*
 * Single activity hosting the whole Compose UI. AppTheme wraps a NavHost that maps each route to
 * its screen, starting at Main, and PushScreen is drawn after the NavHost inside the same theme.
 */
package com.dalrobex.relicscn

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.dalrobex.relicscn.network.WebViewScreen
import com.dalrobex.relicscn.ui.navigation.Screen
import com.dalrobex.relicscn.ui.theme.AppTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The NavController is remembered, so recomposition keeps the same back stack.
        setContent {
            AppTheme {
                val navController = rememberNavController()
                // The fixed routes come from Screen. The detail and webview routes are literal
                // patterns, so detail/{id} must keep matching the path that Screen.Detail builds.
                NavHost(navController = navController, startDestination = Screen.Main.route) {
                    composable(Screen.Main.route) { MainScreen(navController) }
                    composable(Screen.Settings.route) { SettingsScreen(navController) }
                    composable(Screen.Favorites.route) { FavoritesScreen(navController) }
                    composable(Screen.About.route) { AboutScreen(navController) }
                    composable(Screen.Copyright.route) { CopyrightScreen(navController) }
                    // The id argument is read as a string; a missing argument becomes an empty id
                    // rather than a crash.
                    composable("detail/{id}") { entry ->
                        DetailScreen(navController, entry.arguments?.getString("id").orEmpty())
                    }
                    // The url travels as a single path segment, so any slashes in it must be
                    // encoded for the route to match.
                    composable("webview/{url}") { entry ->
                        WebViewScreen(navController, entry.arguments?.getString("url").orEmpty())
                    }
                }
                // 启动时提示打开通知
                PushScreen()
            }
        }
    }
}
