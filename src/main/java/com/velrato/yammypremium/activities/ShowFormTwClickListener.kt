/*
 * On click, passes the stored token, session secret and social name to the activity's showFormTW2
 * with the fixed value 2, then dismisses the dialog.
 */
package com.velrato.yammypremium.activities

import android.app.Dialog
import android.view.View

internal class ShowFormTwClickListener(private val activity: RegistrationActivity, private val socialToken: String, private val sessionSecretKey: String, private val socialName: String, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.showFormTW2(socialToken, sessionSecretKey, 2, socialName)
        dialog.dismiss()
    }
}
