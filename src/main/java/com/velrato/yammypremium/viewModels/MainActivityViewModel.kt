/*
 * Exposes maintenance mode as read-only LiveData and keeps a flag so the maintenance dialog is
 * requested only once.
 */
package com.velrato.yammypremium.viewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MainActivityViewModel : ViewModel() {

    private val _isMaintenanceGoing = MutableLiveData(false)
    val isMaintenanceGoing: LiveData<Boolean> = _isMaintenanceGoing

    var isDialogShowing = false
    @set:JvmName("setDialogShowingValue") var dialogShowing by this::isDialogShowing


    fun setOnMaintenance() {
        // Repeated calls are ignored until isDialogShowing is set false again.
        if (!isDialogShowing) {
            isDialogShowing = true
            _isMaintenanceGoing.postValue(true)
        }
    }

    /**
     * Leaves isDialogShowing unchanged, so it must be cleared before setOnMaintenance can post
     * again.
     */
    fun completeMaintenance() {
        _isMaintenanceGoing.postValue(false)
    }
}
