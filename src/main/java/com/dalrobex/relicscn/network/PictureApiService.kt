/*
 * Declares a Retrofit endpoint whose relative path is built from two caller-supplied segments and
 * parsed into PictureResponse.
 */
package com.dalrobex.relicscn.network

import com.dalrobex.relicscn.model.PictureResponse
import retrofit2.http.GET
import retrofit2.http.Path

interface PictureApiService {
    /**
     * For picture "x" and albumId "5", the requested path is "xa5.html".
     */
    @GET("{picture}a{albumId}.html")
    suspend fun getPictures(@Path("picture") picture: String,
                            @Path("albumId") albumId: String): PictureResponse
}
