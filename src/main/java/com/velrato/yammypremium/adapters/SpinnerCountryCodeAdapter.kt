/*
 * Backs a spinner of CountryPhone entries. The closed spinner shows only the phone from
 * spinner_view_selected, while open dropdown rows show both country and phone from spinner_item.
 * Both views reuse the recycled view when one is given and inflate a new one otherwise. The
 * ArrayAdapter gets resource 0 because both views are built here.
 */
package com.velrato.yammypremium.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.CountryPhone

class SpinnerCountryCodeAdapter(context_: Context, private val countryPhoneList: List<CountryPhone>)
    : ArrayAdapter<CountryPhone>(context_, 0, countryPhoneList) {

    /**
     * Draws the currently selected entry that the closed spinner shows.
     */
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        var newView = view
        if (newView == null) {
            newView = LayoutInflater.from(parent.context).inflate(R.layout.spinner_view_selected, parent, false)
        }

        // Reads from the constructor list directly rather than through getItem.
        val countryPhone = countryPhoneList[position]

        val tvPhoneSelected = newView?.findViewById<TextView>(R.id.phone)


        tvPhoneSelected?.text = countryPhone.phone

        // newView is non-null here, because a null input was replaced by the inflated layout
        // above.
        return newView!!
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return initView(position, convertView, parent)
    }

    /**
     * Used only for dropdown rows; it fills both the country name and the phone code.
     */
    private fun initView(position: Int, view: View?, parent: ViewGroup): View {

        var newView = view
        if (newView == null) {
            newView = LayoutInflater.from(parent.context).inflate(R.layout.spinner_item, parent, false)
        }

        val tvCountryDropDown = newView?.findViewById<TextView>(R.id.country)
        val tvPhoneDropDown = newView?.findViewById<TextView>(R.id.code)
        val countryPhone = countryPhoneList[position]

        tvCountryDropDown?.text = countryPhone.country
        tvPhoneDropDown?.text = countryPhone.phone

        return newView!!
    }


}
