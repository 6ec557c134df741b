/*
 * Shows a transparent, title-less dialog offering invisibility. It styles its text with the app
 * fonts, then loads the service list on a new thread and keeps the third entry's product id, price
 * and flags in local variables. The close button dismisses the dialog and sends a cancel reply.
 * Tapping the offer area passes the stored values to the activity's payment-method picker.
 * HotPageFragment's dialog-shown flag is set when the view is created and cleared by either tap
 * handler.
 */
package com.velrato.yammypremium.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.dialog.yamax.BaseDialogFragment
import com.velrato.yammypremium.fragments.HotPageFragment
import com.velrato.yammypremium.network.quick_pay.PaymentType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class InvisibilityDialog : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_invisibility, container, false)
        // The window is set up here, before the dialog receives its content, because
        // Window.requestFeature is rejected once content has been set.
        if (dialog != null && dialog!!.window != null) {
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fontNormal = App.fontNormal
        val fontBold = App.fontBold

        requireView().findViewById<TextView>(R.id.textView6).typeface = fontBold
        requireView().findViewById<TextView>(R.id.textView9).typeface = fontNormal
        requireView().findViewById<Button>(R.id.closeButton).typeface = fontNormal

        requireView().findViewById<TextView>(R.id.text_hidden).typeface = fontNormal
        // Only the close and payment handlers below clear this flag again, so other ways of
        // dismissing leave it set.
        HotPageFragment.setDialogShown(true)


        // These locals are captured by both the subscription and the click listener, so the
        // listener reads whatever the last result assigned. Until a result arrives they stay at
        // null and false.
        var title:String?=null
        var description:String?=null
        var price:Int?=null
        var image:String?=null
        var details:String?=null
        var status=false
        var itemId:String?=null

        // The third entry of the service list is the invisibility offer
        yammyService.value.serviceListObservable.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->

                title = result.data!![2].title.toString()
                // RxJava 2 turns an exception thrown here into an error event. So if data is null
                // or has fewer than three entries, the failure is only logged and the later fields
                // stay unset.
                description = result.data!![2].description.toString()
                price = result.data!![2].price?.toInt()
                image = result.data!![2].image?.url.toString()
                details = result.data!![2].details.toString()
                status = result.data!![2].isActive
                itemId = result.data!![2].productId.toString()
                // This second assignment overwrites isActive, so the value later passed as status
                // is the trial-availability flag.
                status = result.data!![2].isTiralAvailable
            }, { throwable ->
                Log.d(javaClass.name, "Can't serviceListObservable" + throwable.message)
            })


        requireView().findViewById<Button>(R.id.closeButton).setOnClickListener {
            dismiss()
            HotPageFragment.setDialogShown(false)
            // The dialog is dismissed before the request starts, and the reply's outcome is only
            // logged. ModeratorDialog makes the same call with a different first argument.
            yammyService.value.replyCancelAdWithoutMatch(6, false)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ _ ->
                    Log.e("result", "canceled")
                }, { throwable ->
                    Log.d(javaClass.name, "Can't replyCancelAdWithoutMatch" + throwable.message)
                })
        }
        requireView().findViewById<LinearLayout>(R.id.looks_data_hiden).setOnClickListener(View.OnClickListener {
            val id = itemId ?: return@OnClickListener
            dismiss()
            HotPageFragment.setDialogShown(false)
            // The tap is ignored until the service list has loaded; a missing price is
            // sent as 0.
            mainActivity.showSelectPaymentMethod(PaymentType.CUSTOM, id, status, price ?: 0, applySelectedPlan = {
                dismiss()
            })
        })
    }

    @JvmOverloads
    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean = true) {
        // activity!! throws if this fragment is not attached to an activity.
        val transaction = activity!!.supportFragmentManager.beginTransaction()

        // The last two animations run when the transaction is popped from the back stack.
        transaction.setCustomAnimations(
            R.anim.enter_from_right,
            R.anim.exit_to_left,
            R.anim.enter_from_left,
            R.anim.exit_to_right
        )
        // The new fragment goes into the activity's placeholder container, not into this dialog's
        // view. With addToBackStack false, pressing back cannot restore the previous fragment.
        transaction.replace(R.id.placeholder, fragment)
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }
}
