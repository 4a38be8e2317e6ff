/*
 * One favourites row as read from the collect table: its id, title and image URL.
 */
package com.dalrobex.relicscn.database

data class Collect(
    val id: Int,
    val title: String,
    val imgUrl: String
)
