/*
 * Array adapter that shows each Location by its title in one TextView, reusing the recycled row
 * view when the list passes one in.
 */
package com.velrato.yammypremium.adapters.signup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.velrato.yammypremium.models.Location

class LocationAdapter(context: Context, private val resource: Int, list: Array<Location>) : ArrayAdapter<Location>(context, resource, list){


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        if (view == null){
            view  = LayoutInflater.from(context).inflate(resource, parent, false)
        }
        // The layout passed as resource must contain a TextView with id android.R.id.text1.
        val item = view!!.findViewById(android.R.id.text1) as TextView
        getItem(position)?.let {
            item.text = it.title
        }
        return view
    }

    /**
     * Returns the layout resource given to the constructor.
     */
    fun getResource() = resource
}
