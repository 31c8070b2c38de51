/*
 * Gives view models launchUI, which runs a suspend block in viewModelScope so that it is cancelled
 * when the view model is cleared.
 */
package com.dormevo.scan.move.vm.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class DDBaseViewModel : ViewModel() {

    fun launchUI(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch { block() }
}
