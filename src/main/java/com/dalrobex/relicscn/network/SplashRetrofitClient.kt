/*
 * Builds a Retrofit client with Gson conversion the first time splashApiService is read, and
 * returns the splash ad service from it.
 */
package com.dalrobex.relicscn.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object SplashRetrofitClient {
    private const val BASE_URL = "http://api.example/"

    /**
     * Kotlin's lazy is synchronized by default, so concurrent first reads build only one instance.
     */
    val splashApiService: SplashApiService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(SplashApiService::class.java)
    }
}
