/*
 * The splash ad response: an image URL and a target link.
 */
package com.dalrobex.relicscn.model

data class SplashAdData(
    val imgUrl: String,
    val link: String
)
