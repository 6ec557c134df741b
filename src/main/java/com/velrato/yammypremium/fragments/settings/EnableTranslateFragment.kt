/*
 * A static screen for the translator option that inflates its layout and hides the tabs on start.
 * It installs the layout's toolbar as the action bar and applies the bold or regular font to its
 * text views. The toolbar back row is its only handler and calls goBack. Nothing is loaded or
 * saved.
 */
package com.velrato.yammypremium.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.BaseFragment

class EnableTranslateFragment : BaseFragment() {

    override fun onStart() {
        super.onStart()
        // Runs on every start, so tabs are hidden again when returning to this screen.
        showTabs(false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The toolbar comes from this fragment's own layout. Clearing the title leaves
        // toolbarTitle as the only visible heading.
        mainActivity!!.setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar))
        mainActivity!!.supportActionBar!!.title = null
        // Back only navigates. No state on this screen needs saving first.
        requireView().findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener { goBack() }
        val _toolbarTitle = requireView().findViewById<TextView>(R.id.toolbarTitle)
        changeFontInTextViewBold(_toolbarTitle)
        val _text = requireView().findViewById<TextView>(R.id.text)
        // Only toolbarTitle gets the bold font; every other text view here gets the regular one.
        changeFontInTextView(_text)
        val _choosenLanguage = requireView().findViewById<TextView>(R.id.choosenLanguage)
        changeFontInTextView(_choosenLanguage)
        val _text3 = requireView().findViewById<TextView>(R.id.text3)
        changeFontInTextView(_text3)
        val _text4 = requireView().findViewById<TextView>(R.id.text4)
        changeFontInTextView(_text4)
        val _text5 = requireView().findViewById<TextView>(R.id.text5)
        changeFontInTextView(_text5)
        val _text6 = requireView().findViewById<TextView>(R.id.text6)
        changeFontInTextView(_text6)
        val _changeLanguage = requireView().findViewById<TextView>(R.id.changeLanguage)
        changeFontInTextView(_changeLanguage)
        val _activateTranslator = requireView().findViewById<TextView>(R.id.activateTranslator)
        changeFontInTextView(_activateTranslator)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_enable_translator, container, false)
    }

}
