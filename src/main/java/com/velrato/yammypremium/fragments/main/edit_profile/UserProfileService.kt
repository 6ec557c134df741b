/*
 * Answers two checks: whether the current user sent a gift to the profile held in App.viewProfile,
 * and whether a user counts as inactive.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import com.velrato.yammypremium.App

object UserProfileService {
    fun giftWasSend(): Boolean {
        var sent = false
        // A missing profile, a null gift list or an empty gift list returns false; the loop stops
        // at the first gift from App.myUserId().
        if (App.viewProfile != null && App.viewProfile?.gifts != null && App.viewProfile?.gifts!!.isNotEmpty()) {
            for (gift in App.viewProfile?.gifts!!) {
                if (gift.fromUserId != null && gift.fromUserId == App.myUserId()) {
                    sent = true
                    break
                }
            }
        }
        return sent
    }

    fun giftWasNotSend(): Boolean {
        return !giftWasSend()
    }

    fun isInactiveUser(userSexId: Int?, userIsPassive: Boolean?): Boolean {
        // The passive flag decides only when YaMax is off and the sex id is 2; then userIsPassive
        // must be non-null. For example, (2, true) returns true and (1, true) returns false.
        if (App.isYaMaxEnabled() || userSexId == null || userSexId != 2) return false

        if (userIsPassive!!) {
            return true
        }

        return false
    }
}
