/*
 * Shows a menu of account settings in which each row opens its own settings fragment through
 * replaceFragment, passing true as the second argument. Only the verification row also passes a
 * name, "VerifyFragment". Tabs are hidden whenever the screen starts, and the toolbar and row
 * labels are styled once the activity exists.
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

class AccountParametersFragment : BaseFragment() {

    /**
     * Hides the tabs on every start, so returning here from a child screen keeps them hidden.
     */
    override fun onStart() {
        super.onStart()
        showTabs(false)
    }

    /**
     * The view already exists at this point, so the toolbar, back row and fonts of the five text
     * labels can be set up here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mainActivity!!.setSupportActionBar(view!!.findViewById<Toolbar>(R.id.toolbar))
        mainActivity!!.supportActionBar!!.title = null
        view!!.findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener { goBack() }
        changeFontInTextViewBold(view!!.findViewById<TextView>(R.id.toolbarTitle))

        changeFontInTextView(view!!.findViewById<TextView>(R.id.text2))
        changeFontInTextView(view!!.findViewById<TextView>(R.id.text3))
        changeFontInTextView(view!!.findViewById<TextView>(R.id.text4))
        changeFontInTextView(view!!.findViewById<TextView>(R.id.text5))
        changeFontInTextView(view!!.findViewById<TextView>(R.id.text6))

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_account_parameters, container, false)
    }


    /**
     * Each click creates a new fragment instance rather than reusing one.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<LinearLayout>(R.id.accountConfidential).setOnClickListener {
            replaceFragment(ConfidentialFragment(),true)
        }

        view.findViewById<LinearLayout>(R.id.notifications).setOnClickListener{
            replaceFragment(NotificationsFragment(),true)
        }

        view.findViewById<LinearLayout>(R.id.translator).setOnClickListener{
            replaceFragment(LanguageFragment(),true)
        }

        view.findViewById<LinearLayout>(R.id.verification).setOnClickListener {
            // This is the only row that passes a third argument, the name "VerifyFragment".
            replaceFragment(VerificationFragment(),true, "VerifyFragment")
        }

        view.findViewById<LinearLayout>(R.id.delete).setOnClickListener{
            replaceFragment(DeleteAccountFragment(),true)
        }

    }

}
