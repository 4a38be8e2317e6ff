/*
 * Declares a Retrofit endpoint that fetches end-page ad data as IPageAdData.
 */
package com.dalrobex.relicscn.network

import com.dalrobex.relicscn.model.IPageAdData
import retrofit2.http.GET

interface IPageAdApiService {
    @GET("jiekou/endpage/ad1.html")
    suspend fun fetchIPageAds(): IPageAdData
}
