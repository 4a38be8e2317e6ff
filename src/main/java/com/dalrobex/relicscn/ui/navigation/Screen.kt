/*
 * Navigation routes. Detail builds a concrete detail/<id> path, which must match the detail/{id}
 * pattern that MainActivity registers.
 */
package com.dalrobex.relicscn.ui.navigation

sealed class Screen(val route: String) {
    object Main : Screen("main")
    object Settings : Screen("settings")
    object Favorites : Screen("favorites")
    object About : Screen("about")
    object Copyright : Screen("copyright")
    class Detail(id: String) : Screen("detail/$id")
}
