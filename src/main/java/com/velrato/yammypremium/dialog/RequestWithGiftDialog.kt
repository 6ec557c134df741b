/*
 * Shows a dialog with another user's photo, name and age, and lets the viewer ask that user for
 * private info, either through the gifts screen or directly without a gift. All values come from
 * the fragment arguments, read in onViewCreated. The no-gift path calls the service on a
 * background thread and handles the reply on the main thread. It shows the activity's progress
 * view while the call runs, and onDestroyView cancels the call and hides that view. The
 * paid-balance error opens a second, plain Dialog that leads to billing, and every screen switch
 * goes through replaceFragment.
 */
package com.velrato.yammypremium.dialog

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.amplitude.api.Amplitude
import com.bumptech.glide.Glide
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.dialog.yamax.BaseDialogFragment
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.fragments.gifts.NewBillingServicesFragment
import com.velrato.yammypremium.fragments.gifts.NewGiftsFragment
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.util.FontHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * NAME_SHADOWING covers the inner user and context vals that shadow outer names inside the click
 * listeners.
 */
@Suppress("NAME_SHADOWING", "ANONYMOUS_VALUE_PASSED_AS_FUNCTION_FOR_SAM")
class RequestWithGiftDialog : BaseDialogFragment() {

    companion object {
        const val LOG_TAG = "RequestWithGiftDialog"
        /**
         * Shared across all instances; the gift button writes both right before building
         * NewGiftsFragment, so they hold the last tapped user's values.
         */
        var userId: Long = 0
        var level: Long = 0
        fun dialogDissmis() {
            RequestWithGiftDialog().dismiss()
        }
    }


    /**
     * Timestamp from SystemClock.elapsedRealtime of the last accepted no-gift click; 0 lets the
     * first click through.
     */
    var mLastClickTime: Long = 0

    /**
     * Holds the pending no-gift request so onDestroyView can cancel it.
     */
    private var requestDisposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View? {
        val view = inflater.inflate(R.layout.fragment_request_with_gift, container, false)

        // The window is styled here because requestFeature only works before content is added to
        // the window.
        if (dialog != null && dialog!!.window != null) {
            // remove title
            dialog!!.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            dialog!!.window?.requestFeature(Window.FEATURE_NO_TITLE)
        }

        FontHelper.overrideTypeface(view)

        return view
    }




    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fontNormal = App.fontNormal

        val textBlockId =  requireView().findViewById(R.id.textView9) as TextView
        textBlockId.typeface = fontNormal

        val namePerson = requireView().findViewById(R.id.name_user_dialog) as TextView
        namePerson.typeface = fontNormal

        val textHiden = requireView().findViewById(R.id.text_hidden) as TextView
        textHiden.typeface = fontNormal

        val closeButton = requireView().findViewById(R.id.closeButton) as Button
        closeButton.typeface = fontNormal

        val sendWithOutGift = requireView().findViewById(R.id.send_without_gift) as Button
        sendWithOutGift.typeface = fontNormal




        // Keys read: isBlur, photo, name, age, gender, and later userId and level.
        val user = requireArguments()
        val isPhotoBlur = user.getBoolean("isBlur")
        // The URL is currentApi + photo + a "500?" suffix + Token=accessToken; the blur branch
        // inserts effect=blur& before the token.
        if (isPhotoBlur) {
            Glide.with(context!!)
                .load(apiChanger.currentApi + user.getString("photo")+"500?effect=blur&Token="+LazyKodein(context!!.applicationContext.appKodein).instance<LoginService>().value.accessToken)
                .into(requireView().findViewById<RoundRectCornerImageView>(R.id.imageView13));
        } else {
            Glide.with(context!!)
                .load(apiChanger.currentApi + user.getString("photo")+"500?Token="+LazyKodein(context!!.applicationContext.appKodein).instance<LoginService>().value.accessToken)
                .into(requireView().findViewById<RoundRectCornerImageView> (R.id.imageView13));
        }


        // A missing name becomes empty and a missing age becomes the not_set string, so a missing
        // name with age "25" shows ", 25".
        val name = user.getString("name") ?: ""
        val age = user.getString("age") ?: getString(R.string.not_set)
        val gender = user.getInt("gender")
        // Any gender other than 1 also hides looks_data_hiden, which is the same view used below
        // as the gift button, so only gender 1 gets the gift option.
        if (gender == 1){
             textBlockId.text = resources.getString(R.string.atantion_content_men)
        }else {
             textBlockId.text = resources.getString(R.string.atantion_content_women)

            val looks_data_hiden = requireView().findViewById(R.id.looks_data_hiden) as LinearLayout
            looks_data_hiden.setVisibility(View.GONE)

        }

        namePerson.text = "$name, $age"

        closeButton.setOnClickListener {
            dismiss()
        }

        // Looks up the looks_data_hiden view again, the same one that may have been hidden above.
        val sendButton = requireView().findViewById(R.id.looks_data_hiden) as LinearLayout
        sendButton.setOnClickListener {

            val user = requireArguments()
            userId = user.getLong("userId")
            // level is stored in the arguments as an Int and widened here to Long for
            // NewGiftsFragment.
            level = user.getInt("level").toLong()
            dialogDissmis()
            replaceFragment(NewGiftsFragment.newInstance(userId, "GIFT_REQUEST_PRIVATE",0,level), true)


        }


        // The request needs to outlive a quick double tap, so the listener keeps its own time gate
        // instead of disabling the button.
        sendWithOutGift.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // Preventing multiple clicks, using threshold of 2 seconds
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return
                }
                mLastClickTime = SystemClock.elapsedRealtime()

                Amplitude.getInstance().logEvent("Private info request")

                val context = context as MainActivity
                // The progress view must be hidden again in both subscribe callbacks or in
                // onDestroyView, or it stays on screen.
                context.progressView!!.setVisibility(View.VISIBLE)
                requestDisposable = yammyService2.value.sendRequestWithOutGift(id = requireArguments().getLong("userId"), level = requireArguments().getInt("level"))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ message ->
                        if (message.isStatus) {

                            dialogDissmis()
                            Toast.makeText(getContext()!!.applicationContext, getString(R.string.request_sended), Toast.LENGTH_SHORT).show()
                        }
                        else {


                            // On failure, data is cast to a map twice, once for the numeric code
                            // and once for the localized text; codes compare as Doubles, so 530.0
                            // and 531.0 are the keys. Any other code toasts the localized text, or
                            // the string "null" if it is missing.
                            val code = (message.data as Map<String, Double?>)["code"]
                            val messageValue = (message.data as Map<String, String?>)["localized"]
                            when (code) {
                                // Code 530 offers a top-up; its "low_balance" action is passed on
                                // to NewBillingServicesFragment.
                                530.0 ->
                                    showDialogAction(getString(R.string.match_no_credit), getString(R.string.cancel_action2), getString(R.string.balans_add_2), "low_balance")
                                531.0 ->
                                    replaceFragment(GetYamaxFragment(), true)
                                else ->
                                    App.toast(messageValue.toString())
                            }
                        }

                        (getContext() as MainActivity).progressView!!.setVisibility(View.GONE)
                    }, { e ->
                        Log.d(this@RequestWithGiftDialog.javaClass.name, "Can't sendRequestWithOutGift" + e.message)
                        (getContext() as MainActivity).progressView!!.setVisibility(View.GONE)
                    })
            }
        })


    }



    /**
     * Builds a full-screen Dialog with a transparent background and a 0.2 dim over the layout. The
     * first button only closes it, and the second closes it and opens billing with the given
     * action.
     */
    fun showDialogAction(dialogTitle: String, firstBtn: String, secondBtn: String, action: String ) {
        val fontNormal = App.fontNormal
        var editDialog = Dialog(context!!)
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        editDialog.setCancelable(true)
        editDialog.setContentView(R.layout.dialog_with_action)
        // The background is made transparent so only the layout's own shapes show over the dim.
        if (editDialog.window != null) editDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        editDialog.window?.setDimAmount(0.2f)
        editDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT)

        val title = editDialog.findViewById(R.id.title) as TextView
        title.typeface = fontNormal
        title.text = dialogTitle

        val firstButtonText = editDialog.findViewById(R.id.firstButtonText) as TextView
        firstButtonText.typeface = fontNormal
        firstButtonText.text = firstBtn

        val secondButtonText = editDialog.findViewById(R.id.secondButtonText) as TextView
        secondButtonText.typeface = fontNormal
        secondButtonText.text = secondBtn


        firstButtonText.setOnClickListener { editDialog.dismiss() }
        secondButtonText.setOnClickListener {
            editDialog.dismiss()
            replaceFragment(NewBillingServicesFragment.newInstance(action), true)
        }


        editDialog.show()
    }



    @JvmOverloads
    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean = true) {
        val activity = getActivity()
        // Uses the activity's fragment manager, so the new fragment fills the activity's
        // placeholder container rather than this dialog.
        val transaction = activity!!.supportFragmentManager.beginTransaction()
        // The four animations are enter, exit, pop-enter and pop-exit, so back navigation slides
        // the opposite way.
        transaction.setCustomAnimations(
            R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
        transaction.replace(R.id.placeholder, fragment)
        if (addToBackStack)
            transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * Disposing stops the subscribe callbacks from ever running, so the progress view they would
     * hide is hidden here instead.
     */
    override fun onDestroyView() {
        if (requestDisposable?.isDisposed == false) {
            requestDisposable?.dispose()
            (activity as? MainActivity)?.progressView?.setVisibility(View.GONE)
        }
        requestDisposable = null
        super.onDestroyView()
    }

    /**
     * The instance version, which dismisses this dialog itself.
     */
    fun dialogDissmis() {
        dismiss()
    }




}
