/*
 * Keeps the main screen's profile queue, home adapter and match-dialog state in a ViewModel, so
 * they survive configuration changes.
 */
package com.velrato.yammypremium.viewModels

import androidx.lifecycle.ViewModel

import com.velrato.yammypremium.adapters.FacesGroupAdapter
import com.velrato.yammypremium.models.MatchDialogData
import com.velrato.yammypremium.models.PublicProfile

class MainActivityVM: ViewModel() {
    val profilesQueue = mutableListOf<PublicProfile>()
    var homeAdapter: FacesGroupAdapter? = null
    var shouldShowMatchDialog = false
    // The call form ReplyCancelAdClickListener uses.
    @JvmName("setShouldShowMatchDialogValue") fun setShouldShowMatchDialog(show: Boolean) { shouldShowMatchDialog = show }
    var matchDialogData: MatchDialogData? = null


    /**
     * Clears and refills in place, so the queue holds exactly the new list in order, and anyone
     * holding profilesQueue sees the new contents.
     */
    fun updateProfilesList(newProfilesList: List<PublicProfile>) {
        profilesQueue.clear()
        profilesQueue.addAll(newProfilesList)
    }
}
