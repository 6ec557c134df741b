/*
 * Caches the fetched private profile as JSON under my_profile_private and records when the cache
 * was written.
 */
package com.velrato.yammypremium.fragments

import android.os.SystemClock
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.models.PrivateProfile
import io.reactivex.functions.Consumer

object PrivateProfileCacheConsumer : Consumer<ModelSimpleResponse<PrivateProfile>> {
    override fun accept(response: ModelSimpleResponse<PrivateProfile>) {
        Prefs.putString("my_profile_private", Gson().toJson(response.data))
        // elapsedRealtime counts from boot, so this stamp can only be compared with other
        // elapsedRealtime values from the same boot.
        Prefs.putLong("time_of_update_private", SystemClock.elapsedRealtime())
    }
}
