/*
 * A dialog fragment that shows one offer and lets the user close it or go on to payment. When its
 * view is created it sets HotPageFragment.dialogShown, fetches the service list off the main
 * thread and keeps fields of the first entry in local variables that the click listeners capture.
 * Closing clears the flag and sends a cancel reply, while tapping the offer hands the stored id,
 * status and whole-number price to the activity's payment chooser. onDismiss clears the flag
 * again.
 */
package com.velrato.yammypremium.dialog

import android.graphics.Color
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.velrato.yammypremium.R
import com.velrato.yammypremium.dialog.yamax.BaseDialogFragment
import com.velrato.yammypremium.fragments.HotPageFragment
import com.velrato.yammypremium.network.quick_pay.PaymentType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class YaStarDialog : BaseDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_ya_star, container, false)


        // Set background to transparent & hide header
        dialog?.apply {
            // Window.requestFeature is only accepted before the window's content is added, so it
            // is called while the view is being built.
            if (window != null) {
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.requestFeature(Window.FEATURE_NO_TITLE)
            }

        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        HotPageFragment.dialogShown = true

        // These locals stay null or false until the service list arrives, so taps before then see
        // the empty values.
        var title: String? = null
        var description: String? = null
        var price: String? = null
        var image: String? = null
        var details: String? = null
        var status: Boolean = false
        var itemId: String? = null

            // The work runs on a new thread, but results come back on the main thread, where the
            // click listeners also read these variables.
            yammyService.value.serviceListObservable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->

                    val firstPackage = result.data!![0]
                    // toString() turns a null field into the text "null", so a missing
                    // priceFormatted later fails toIntOrNull; a price of "499" gives 499.
                    title = firstPackage.title.toString()
                    description = firstPackage.description.toString()
                    price = firstPackage.priceFormatted.toString()
                    image = firstPackage.image?.url.toString()
                    details = firstPackage.details.toString()
                    status = firstPackage.isActive
                    itemId = firstPackage.productId.toString()
                    status = firstPackage.isTiralAvailable


                },{
                    throwable ->
                    Log.d(javaClass.name, "Can't serviceListObservable" + throwable.message)
                })


        requireView().findViewById<Button>(R.id.closeButton).setOnClickListener {
            dismiss()
            HotPageFragment.dialogShown = false
            // The cancel reply is sent after the dialog is already dismissed, and its result is
            // only logged.
            yammyService.value.replyCancelAdWithoutMatch(5, false)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result->
                    Log.e("result", "canceled")
                    dismiss()
                }, { throwable ->
                    Log.d(javaClass.name, "Can't replyCancelAdWithoutMatch" + throwable.message)
                })
        }


        requireView().findViewById<LinearLayout>(R.id.looks_data_hiden).setOnClickListener {
            // itemId and price are filled only by the service result above; the tap is ignored
            // until both are present and price parses as a whole number.
            val id = itemId ?: return@setOnClickListener
            val amount = price?.toIntOrNull() ?: return@setOnClickListener
            dismiss()
            HotPageFragment.dialogShown = false
            // The callback passed here dismisses the dialog once more when the payment chooser
            // finishes.
            mainActivity.showSelectPaymentMethod(PaymentType.CUSTOM,id,status,amount){
                dismiss()
            }

        }

    }

    /**
     * Resetting here covers every way the dialog closes, including back press and touches outside
     * it.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        HotPageFragment.dialogShown = false
    }

    /**
     * Swaps the activity's R.id.placeholder container with slide animations in enter, exit,
     * pop-enter, pop-exit order. An unnamed back stack entry lets Back undo the swap, and
     * activity!! throws if the fragment is detached.
     */
    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean = true) {
        val fragmentManager = activity!!.supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.enter_from_right,
            R.anim.exit_to_left,
            R.anim.enter_from_left,
            R.anim.exit_to_right
        )
        transaction.replace(R.id.placeholder, fragment)
        if (addToBackStack)
            transaction.addToBackStack(null)
        transaction.commit()
    }


}
