/*
 * Shows a thank-you screen whose main text depends on one boolean. newInstance stores the boolean
 * in the arguments under EXTRA_0. onViewCreated reads it back, using the saved state first when
 * that bundle holds the key. True selects text_thanks_credit, and false or missing selects
 * text_thanks. Both text views get an emoji appended.
 */
package com.velrato.yammypremium.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.BaseFragment

class ThanksFragment : BaseFragment() {
    private lateinit var tex1 : TextView
    private lateinit var tex2 : TextView

    override fun onStart() {
        super.onStart()
        showTabs(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_thanks_google_pay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tex1 = view.findViewById<TextView>(R.id.text_1)
        tex2 = view.findViewById<TextView>(R.id.text_2)
        tex2.append(getEmojiByUnicode(0x1F60C))

        // isCredit is null when neither bundle holds the key, hence the comparison with true
        // below.
        val isCredit = (savedInstanceState?.takeIf { it.containsKey(EXTRA_0) } ?: arguments)?.getBoolean(EXTRA_0)
        tex1.text = getString(if(isCredit == true) R.string.text_thanks_credit else R.string.text_thanks)
        tex1.append(getEmojiByUnicode(0x1F680))
        requireView().findViewById<LinearLayout>(R.id.toolbarPublicLeft).setOnClickListener { goBack() }
    }

    /**
     * Character.toChars turns a code point above 0xFFFF, such as 0x1F680, into two UTF-16 chars
     * that String joins into one character.
     */
    private fun getEmojiByUnicode(unicode: Int): String {
        return String(Character.toChars(unicode))
    }

    companion object {
        private const val EXTRA_0 = "tf.EXTRA_0"

        fun newInstance(isCredit: Boolean): ThanksFragment {
            val args = Bundle().apply {
                putBoolean(EXTRA_0, isCredit)
            }
            return ThanksFragment().apply { arguments = args }
        }
    }
}
