/*
 * Shows a dialog without a title and with a transparent background, holding a cancel button and a
 * buy button. Both buttons dismiss it. Buy then opens a WebviewFragment in card mode for the promo
 * product through replaceFragment, under the tag "WebviewFragment".
 */
package com.velrato.yammypremium.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import androidx.fragment.app.FragmentManager
import com.velrato.yammypremium.R
import com.velrato.yammypremium.dialog.yamax.BaseDialogFragment
import com.velrato.yammypremium.fragments.WebviewFragment
import com.velrato.yammypremium.util.FontHelper

/**
 * The promo credits offer of the billing list (shown while App.isPromoCoinsAvailable()). Buying
 * opens the card payment page for the promo credits product; the credits come only from the
 * server once the payment is done.
 */
class PromoCoinsDialog : BaseDialogFragment() {

    fun showMe(manager: FragmentManager) {
        show(manager, TAG)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_promo_coins, container, false)
        // requestFeature must run before the dialog's content is set, which is why it is called
        // here in onCreateView. The transparent background lets the layout's own shape show.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.promoCoinsCancel).setOnClickListener {
            dismiss()
        }
        view.findViewById<Button>(R.id.promoCoinsBuy).setOnClickListener {
            dismiss()
            // The dialog is dismissed first, so it is already gone when the webview screen
            // replaces the current one. The dialog's simple class name goes along as the second
            // argument.
            replaceFragment(
                WebviewFragment.newInstance(
                    "card",
                    javaClass.simpleName,
                    productId = WebviewFragment.PRODUCT_ID_PROMO,
                    productTypeIsService = false
                ), true, "WebviewFragment"
            )
        }
        // Runs after both listeners are attached and applies FontHelper's typeface override to the
        // inflated view tree.
        FontHelper.overrideTypeface(view)
    }

    companion object {
        /**
         * showMe shows the dialog under this tag, so it can be found by this name in the
         * FragmentManager.
         */
        const val TAG = "PromoCoinsDialog"
    }
}
