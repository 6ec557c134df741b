/*
 * Builds the settings screen, where each row opens its own fragment. onCreateView inflates
 * fragment_settings, then onViewCreated attaches one click listener per row. onActivityCreated
 * runs after the view exists and sets the toolbar as the action bar and applies the fonts. Every
 * row except billing calls replaceFragment with true. Billing calls addFragment with the tag
 * NewBillServFr and logs the fragment manager's count before and after.
 */
package com.velrato.yammypremium.fragments.settings

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.gifts.NewBillingServicesFragment

/**
 * Fragment of Settings
 */
class SettingsFragment : BaseFragment() {
    /**
     * onStart runs on each start, not only the first, so showTabs(false) is applied again whenever
     * the fragment is started anew.
     */
    override fun onStart() {
        super.onStart()
        showTabs(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // requireView throws if there is no view, but onActivityCreated runs after onCreateView
        // has returned the inflated layout. Each !! turns a missing main activity or action bar
        // into a crash rather than a skipped step.
        getMainActivity()!!.setSupportActionBar(requireView().findViewById(R.id.toolbar))
        // Clearing the action bar title leaves toolbarTitle, a separate text view styled below, as
        // the visible heading.
        getMainActivity()!!.supportActionBar!!.title = null

        requireView().findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener { goBack() }

        changeFontInTextViewBold(requireView().findViewById(R.id.toolbarTitle))

        changeFontInTextView(requireView().findViewById(R.id.text))
        changeFontInTextView(requireView().findViewById(R.id.text2))
        changeFontInTextView(requireView().findViewById(R.id.text3))
        changeFontInTextView(requireView().findViewById(R.id.text4))
        changeFontInTextView(requireView().findViewById(R.id.text5))
        changeFontInTextView(requireView().findViewById(R.id.text6))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.v(TAG, "onCreateView(): open ")
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.account).setOnClickListener { replaceFragment(AccountFragment(), true) }
        requireView().findViewById<LinearLayout>(R.id.accountPreferences).setOnClickListener { replaceFragment(AccountParametersFragment(), true) }
        requireView().findViewById<LinearLayout>(R.id.blocked).setOnClickListener { replaceFragment(BlockedFragment(), true) }
        requireView().findViewById<LinearLayout>(R.id.billing).setOnClickListener {
            // Logging the fragment count on both sides of addFragment makes the two log lines
            // comparable when checking what the add did.
            Log.d("SettingsFragment", "billing ON click : " + getMainActivity()!!.supportFragmentManager.fragments.size)
            addFragment(NewBillingServicesFragment(), true, "NewBillServFr")
            Log.d("SettingsFragment", "billing ON click : " + getMainActivity()!!.supportFragmentManager.fragments.size)
        }
        requireView().findViewById<LinearLayout>(R.id.help).setOnClickListener { replaceFragment(HelpFragment(), true) }
        requireView().findViewById<LinearLayout>(R.id.aboutApp).setOnClickListener { replaceFragment(AboutAppFragment(), true) }
    }

    companion object {
        /**
         * Used by the onCreateView log; the billing logs repeat the same text as a literal.
         */
        const val TAG = "SettingsFragment"
    }
}
