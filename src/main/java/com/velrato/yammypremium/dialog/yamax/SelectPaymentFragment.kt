/*
 * Presents a bottom sheet where the user picks a payment method, credit card or Google Pay. Each
 * button reports its choice through the onSelect lambda given at construction, then dismisses the
 * sheet. getTheme supplies the style that onCreateDialog passes to the BottomSheetDialog. Once the
 * dialog exists, expendDialog raises the peek height to the screen height so the sheet opens
 * fully.
 */
package com.velrato.yammypremium.dialog.yamax

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velrato.yammypremium.R

class SelectPaymentFragment(val onSelect: (paymentMethod: PaymentMethod) -> Unit) : BottomSheetDialogFragment() {
    enum class PaymentMethod {
        CREDIT_CARD,
        GOOGLE_PAY
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_payment, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears the status bar tint so the content behind stays visible above the sheet.
        dialog?.window?.statusBarColor =
            Color.TRANSPARENT


        requireView().findViewById<LinearLayout>(R.id.cardPayBtn).setOnClickListener {
                // onSelect runs before dismiss, so the caller gets the choice while the fragment
                // is still attached.
                onSelect(PaymentMethod.CREDIT_CARD)
                dismiss()
        }

        requireView().findViewById<ImageView>(R.id.gpPaybtn).setOnClickListener {
                onSelect(PaymentMethod.GOOGLE_PAY)
                dismiss()
        }
    }



    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }

    fun expendDialog(activity: FragmentActivity?, logTag: String, performOnError: () -> Unit) {
        try {
            val d = this.dialog
            // design_bottom_sheet is the Material library's container view for the sheet; a null
            // dialog throws a NullPointerException that is caught below.
            val bottomSheetInternal = d!!.findViewById<View>(R.id.design_bottom_sheet) as View
            val behaviour = BottomSheetBehavior.from(bottomSheetInternal)
            val displayMetrics = DisplayMetrics()
            //call requireActivity() from fragement class to get the activity.
            requireActivity().windowManager!!.defaultDisplay!!.getMetrics(displayMetrics)
            val screenHeight = displayMetrics.heightPixels
            // A peek height equal to the full screen height, for example 2340 px, makes the
            // collapsed state show the whole sheet.
            behaviour.setPeekHeight(screenHeight)

        } catch (e: NullPointerException) {
            // Instead of crashing, the error is logged and performOnError runs.
            Log.d(logTag, e.message ?: "NPE in onResume")
            performOnError()
        }
    }


    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }
}
