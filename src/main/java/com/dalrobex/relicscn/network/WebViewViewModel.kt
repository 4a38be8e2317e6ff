/*
 * Keeps a saved Bundle in a StateFlow owned by the ViewModel, so it outlives configuration
 * changes; saveState writes it and restoreState reads the current value.
 */
package com.dalrobex.relicscn.network

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class WebViewViewModel : ViewModel() {
    private val _webViewState = MutableStateFlow<Bundle?>(null)
    val webViewState: StateFlow<Bundle?> = _webViewState

    // 保存状态
    fun saveState(state: Bundle?) {
        viewModelScope.launch {
            // StateFlow skips a value equal to the current one, so re-saving the same Bundle
            // instance does not notify collectors.
            _webViewState.emit(state)
        }
    }

    // 恢复状态
    fun restoreState(): Bundle? {
        // Returns null until a state has been saved.
        return _webViewState.value
    }
}
