/*
 * The picture list response for one album; each Picture has a title and an image URL.
 */
package com.dalrobex.relicscn.model

data class PictureResponse(
    val pictures: List<Picture> = emptyList()
)

data class Picture(
    val title: String,
    val url: String
)
