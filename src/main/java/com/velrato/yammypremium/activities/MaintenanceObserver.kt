/*
 * Watches a Boolean for MainActivity: a true value shows MaintenanceDialog and then calls
 * completeMaintenance on the activity's view model, while false does nothing.
 */
package com.velrato.yammypremium.activities

import androidx.lifecycle.Observer
import com.velrato.yammypremium.dialog.yamax.MaintenanceDialog

class MaintenanceObserver(private val activity: MainActivity) : Observer<Boolean> {
    override fun onChanged(enabled: Boolean) {
        if (enabled) {
            MaintenanceDialog().show(activity.supportFragmentManager, "MaintenanceDialog")
            activity.viewModel.completeMaintenance()
        }
    }
}
