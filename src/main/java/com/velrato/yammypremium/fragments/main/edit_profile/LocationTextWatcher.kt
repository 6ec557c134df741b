package com.velrato.yammypremium.fragments.main.edit_profile

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.velrato.yammypremium.adapters.LocationNamesAdapter

/**
 * Searches places for the text typed in the location dialog of FragmentMyNameAge2: the spinner
 * shows while a query runs, then the list shows what was found.
 */
internal class LocationTextWatcher(
    private val fragment: FragmentMyNameAge2,
    private val progressBar: ProgressBar,
    private val recyclerView: RecyclerView,
    private val adapter: LocationNamesAdapter
) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s == null) return
        fragment.getLocationByQuery(s, {
            progressBar.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        }, { locations ->
            progressBar.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            adapter.updateData(locations)
        })
    }
}
