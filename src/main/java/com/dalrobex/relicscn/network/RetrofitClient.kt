/*
 * Provides a lazily built ApiService whose OkHttp client keeps a disk cache of HTTP responses
 * under the app's cache directory.
 */
package com.dalrobex.relicscn.network

import android.content.Context
import java.io.File
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import unnamed.ApiService

object RetrofitClient {
    private const val CACHE_SIZE = 10 * 1024 * 1024L // 10 MB

    /**
     * Must be assigned before apiService is first read, or the lateinit access throws.
     */
    lateinit var context: Context
    private val cacheDirectory get() = File(context.cacheDir, "http-cache")

    /**
     * Built once on first access; assigning context afterwards does not change the cache location.
     */
    val apiService: ApiService by lazy {
        val cache = Cache(cacheDirectory, CACHE_SIZE)

        val okHttpClient = OkHttpClient.Builder()
            .cache(cache)
            .build()

        Retrofit.Builder()
            .baseUrl("http://api.example/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
