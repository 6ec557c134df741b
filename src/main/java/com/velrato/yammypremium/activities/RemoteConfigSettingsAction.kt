/*
 * Sets the remote config builder's minimum fetch interval to 3600 seconds, so fetches within an
 * hour reuse cached values.
 */
package com.velrato.yammypremium.activities

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

object RemoteConfigSettingsAction: (FirebaseRemoteConfigSettings.Builder) -> Unit {
    override fun invoke(remoteConfigSettings: FirebaseRemoteConfigSettings.Builder) {
        remoteConfigSettings.minimumFetchIntervalInSeconds = 3600 // 1 hour in seconds.
    }
}
