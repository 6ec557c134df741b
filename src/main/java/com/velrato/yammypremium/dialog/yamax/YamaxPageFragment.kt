/*
 * Subclasses pass a string id and a drawable id through the constructor, and onViewCreated puts
 * them into one shared page layout. The app font is then applied over the whole page.
 */
package com.velrato.yammypremium.dialog.yamax

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.velrato.yammypremium.R
import com.velrato.yammypremium.util.FontHelper

/**
 * One page of the YaMax offer pager (ScreenSlidePagerAdapter2): a picture and the title of one
 * YaMax feature.
 */
abstract class YamaxPageFragment(private val titleRes: Int, private val imageRes: Int) : Fragment() {

    /**
     * Every page inflates the same layout; only the resources set in onViewCreated differ between
     * subclasses.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_yamax_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.ivYamaxPage).setImageResource(imageRes)
        view.findViewById<TextView>(R.id.tvYamaxPageTitle).setText(titleRes)
        // Called last, on the root view, after both child views are filled.
        FontHelper.overrideTypeface(view)
    }
}
