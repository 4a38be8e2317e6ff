/*
 * Holds one shared Retrofit instance with Gson conversion; callers create their own service
 * interfaces from it.
 */
package com.dalrobex.relicscn.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object IPageAdRetrofitClient {
    private const val BASE_URL = "http://api.example/"

    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}
