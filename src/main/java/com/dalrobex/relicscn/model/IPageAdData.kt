/*
 * The interstitial ad list response and its entries, each with a numeric id, an image URL and a
 * target link.
 */
package com.dalrobex.relicscn.model

data class IPageAdData(
    val ads: List<IPageAd> = emptyList()
)

data class IPageAd(
    val id: Int,
    val imgUrl: String,
    val link: String
)
