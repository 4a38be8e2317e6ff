/*
 * Fetches the interstitial ad list once, when the ViewModel is created, and exposes it as a
 * StateFlow that stays null until the request succeeds. Ids of shown ads are stored in
 * SharedPreferences, so getRandomAd picks only among ads never marked, across app launches. It
 * returns null once every ad has been used or while the list has not arrived. The factory builds
 * the ViewModel with the application context, so it holds no Activity.
 */
package com.dalrobex.relicscn.model

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.dalrobex.relicscn.network.IPageAdApiService
import com.dalrobex.relicscn.network.IPageAdRetrofitClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class IPageAdViewModel(context: Context) : ViewModel() {
    // 已显示过的广告 id 保存在 SharedPreferences 中
    private val prefs = context.getSharedPreferences("ipage_ad", Context.MODE_PRIVATE)

    private val _adData = MutableStateFlow<IPageAdData?>(null)
    val adData: StateFlow<IPageAdData?> = _adData

    /**
     * viewCount holds whatever value incrementViewCount last set.
     */
    private val _viewCount = MutableStateFlow(0)
    val viewCount: StateFlow<Int> = _viewCount

    init {
        // A failed fetch is only logged; adData then stays null and getRandomAd returns null.
        viewModelScope.launch {
            try {
                _adData.value = IPageAdRetrofitClient.retrofit
                    .create(IPageAdApiService::class.java)
                    .fetchIPageAds()
            } catch (e: Exception) {
                println("获取广告失败: ${e.message}")
            }
        }
    }

    // 随机选择一个未显示过的广告
    fun getRandomAd(): IPageAd? {
        // The emptySet default means a first run, with nothing stored yet, gets an empty set.
        val shown = prefs.getStringSet("shown", emptySet())!!
        // Example: with ads 1 and 2 and a shown set of {1}, the filter leaves ad 2. Once both ids
        // are marked, the filter is empty and randomOrNull returns null.
        return _adData.value?.ads?.filter { it.id.toString() !in shown }?.randomOrNull()
    }

    fun markAdAsShown(id: Int) {
        // plus builds a new set instead of changing the one SharedPreferences returned, since that
        // returned set must not be modified. Marking an id twice leaves the set unchanged.
        val shown = prefs.getStringSet("shown", emptySet())!! + id.toString()
        prefs.edit().putStringSet("shown", shown).apply()
    }

    fun incrementViewCount(count: Int) {
        // The new value is count + 1, not the stored value + 1, so callers must pass the count
        // they last read.
        _viewCount.value = count + 1
    }
}

class IPageAdViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored and an IPageAdViewModel is always returned, so this factory serves
        // only that type.
        return IPageAdViewModel(context.applicationContext) as T
    }
}
