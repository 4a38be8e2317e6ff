/*
 * Pages albums from the API into one StateFlow list and exposes loading and error flags for the
 * UI. loadAlbums appends the next page, or restarts at page 1 when the language has changed.
 * refreshAlbums always restarts at page 1. Both return at once while a load is running. page,
 * isEnd and loadedJianti change only after a successful response, so after a failure the next call
 * asks for the same page again.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalrobex.relicscn.model.Album
import com.dalrobex.relicscn.network.RetrofitClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class AlbumViewModel(context: Context) : ViewModel() {
    private val _albums = MutableStateFlow<List<Album>>(emptyList())
    val albums: StateFlow<List<Album>> = _albums

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _isError = MutableStateFlow(false)
    val isError: StateFlow<Boolean> = _isError

    // 已加载的最后一页、是否已经没有更多，以及列表的简繁体
    private var page = 0
    private var isEnd = false
    private var loadedJianti: Boolean? = null

    init {
        // Hands the application context to RetrofitClient before any request is made.
        RetrofitClient.context = context.applicationContext
    }

    // 加载下一页，失败时重试同一页；简繁体变了就从第一页重新加载
    fun loadAlbums(jianti: Boolean) {
        // load sets _isLoading synchronously, so a second call made before the first finishes is
        // dropped here.
        if (_isLoading.value) return
        // Example: jianti pages are loaded up to page 3 and the call passes false, so fanti page 1
        // loads and replaces the list. With the same language, page 4 is requested unless the last
        // response was empty.
        if (loadedJianti != null && loadedJianti != jianti) load(jianti, 1, replace = true)
        else if (!isEnd) load(jianti, page + 1, replace = false)
    }

    fun loadMoreAlbums(jianti: Boolean) = loadAlbums(jianti)

    // 从第一页重新加载并替换列表
    fun refreshAlbums(jianti: Boolean) {
        if (_isLoading.value) return
        // Replace mode; isEnd is then recomputed from page 1's result.
        load(jianti, 1, replace = true)
    }

    private fun load(jianti: Boolean, target: Int, replace: Boolean) {
        _isLoading.value = true
        _isError.value = false
        viewModelScope.launch {
            try {
                val result = RetrofitClient.apiService.getAlbums(albumFolder(jianti), target)
                page = target
                loadedJianti = jianti
                // Only an empty page marks the end; a short page that is not empty does not.
                isEnd = result.isEmpty()
                // Replace mode is used for a refresh or a language change; otherwise the new page
                // goes after the current list.
                _albums.value = if (replace) result else _albums.value + result
            } catch (e: Exception) {
                println("加载相册失败: ${e.message}")
                _isError.value = true
            } finally {
                _isLoading.value = false
            }
        }
    }
}
