/*
 * Declares the splash ad endpoint, wrapping SplashAdData in Response so callers can check the HTTP
 * status.
 */
package com.dalrobex.relicscn.network

import com.dalrobex.relicscn.model.SplashAdData
import retrofit2.Response
import retrofit2.http.GET

interface SplashApiService {
    @GET("jiekou/ad/ad.html")
    suspend fun getSplashAdData(): Response<SplashAdData>
}
