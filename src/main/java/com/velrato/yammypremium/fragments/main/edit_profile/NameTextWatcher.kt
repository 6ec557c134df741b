package com.velrato.yammypremium.fragments.main.edit_profile

import android.text.Editable
import android.text.TextWatcher

/**
 * Keeps the typed name in FragmentMyNameAge2's store, where validate() and OkClick read it.
 */
internal class NameTextWatcher : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        FragmentMyNameAge2.setName(s?.toString() ?: "")
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
