package unnamed

import com.dalrobex.relicscn.model.Album
import retrofit2.http.GET
import retrofit2.http.Path

interface ApiService {
    /**
     * One page of albums; lang is "jianti" (simplified) or "fanti" (traditional), pages start at 1.
     */
    @GET("jiekou/{lang}/{page}.html")
    suspend fun getAlbums(@Path("lang") lang: String, @Path("page") page: Int): List<Album>
}

// 简繁体对应的目录
fun albumFolder(jianti: Boolean): String = if (jianti) "jianti" else "fanti"
