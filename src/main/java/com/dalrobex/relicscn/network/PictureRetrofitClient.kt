/*
 * Builds a private Retrofit instance with Gson conversion and exposes only the PictureApiService
 * created from it.
 */
package com.dalrobex.relicscn.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object PictureRetrofitClient {
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl("http://api.example/")
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * Created when the object is initialized, so every caller shares this one service.
     */
    val pictureApiService: PictureApiService = retrofit.create(PictureApiService::class.java)
}
