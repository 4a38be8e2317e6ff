/*
 * One album from the album list API: the id used in detail routes, its title and its url.
 */
package com.dalrobex.relicscn.model

data class Album(
    val id: String,
    val title: String,
    val url: String
)
