/*
 * Shows a match popup that pairs the current user's photo with another user's, fills in up to
 * three preference images, and lets the viewer close it or act on the match. onCreateView copies
 * the argument Bundle into fields, and onViewCreated later reads those fields, so arguments must
 * be set before the dialog is shown. What the action button does depends on the sexId stored as
 * JSON in preferences. One path sends a request through a reactive backend call and reacts to its
 * status and error code. The other path opens a profile or Yamax screen. Every screen change goes
 * through replaceFragment, which swaps the host activity's placeholder container.
 */
package com.velrato.yammypremium.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.dialog.yamax.BaseDialogFragment
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.fragments.gifts.NewBillingServicesFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewUserProfileFragment
import com.velrato.yammypremium.models.PublicProfile
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * All state lives in the fields below, filled once from arguments. The dialog reports outcomes
 * only by navigating, showing toasts or calling the backend, never back to its caller.
 */
class PreferencesMatchDialog : BaseDialogFragment() {
    private var myImage: String? = null

    private var userImage: String? = null
    /**
     * Stays 0 if the argument is missing, because Bundle.getLong returns 0 for an absent key. That
     * 0 is then passed to both backend calls and to the profile screen.
     */
    private var userId: Long = 0
    private var titleText: String? = null
    private var subTitleText: String? = null
    private var myGender: Int = 0
    /**
     * Values 1 to 4 pick a branch in onViewCreated. Any other value, including the default 0 when
     * the key is absent, leaves the preference images and count text as the layout defines them.
     */
    private var prCount: Int = 0

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_match_by_preferences, container, false)
        // The transparent background lets the layout's own shape show instead of the default
        // dialog frame. The no-title feature is requested here, before the dialog's content is
        // installed.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        // If arguments is null, every field keeps its default, so the titles are set to null and
        // the images load from null.
        arguments?.let {
            myImage = it.getString("myImage")
            userImage = it.getString("usImage")
            titleText = it.getString("titl")
            subTitleText = it.getString("subTitl")
            userId = it.getLong("usId")
            prCount = it.getInt("prCount")
        }

        return view
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val typeFaceNormal = App.fontNormal
        requireView().findViewById<TextView>(R.id.title).typeface = App.fontBold
        requireView().findViewById<TextView>(R.id.subTitle).typeface = typeFaceNormal
        requireView().findViewById<TextView>(R.id.text).typeface = typeFaceNormal
        requireView().findViewById<TextView>(R.id.title).text = titleText
        requireView().findViewById<TextView>(R.id.subTitle).text = subTitleText
        requireView().findViewById<TextView>(R.id.closeText).typeface = typeFaceNormal
        requireView().findViewById<TextView>(R.id.textStart).typeface = typeFaceNormal

        Glide.with(requireContext()).load(myImage)
            .into(requireView().findViewById(R.id.myImg))
        Glide.with(requireContext()).load(userImage)
            .into(requireView().findViewById(R.id.userImg))
        // Each branch loads images from the argument keys first, second and third. Case 4 loads
        // the same three images as case 3 but labels the count 3+. For example, prCount 2 loads
        // two images and sets the text to 2.
        when (prCount) {
            1 -> {
                Glide.with(requireContext()).load(arguments!!.getString("first"))
                    .into(requireView().findViewById(R.id.onePrefs))

                requireView().findViewById<TextView>(R.id.text).text = "1"
            }
            2 -> {
                Glide.with(requireContext()).load(arguments!!.getString("first"))
                    .into(requireView().findViewById(R.id.onePrefs))
                Glide.with(requireContext()).load(arguments!!.getString("second"))
                    .into(requireView().findViewById(R.id.twoPrefs))
                requireView().findViewById<TextView>(R.id.text).text = "2"
            }
            3 -> {
                Glide.with(requireContext()).load(arguments!!.getString("first"))
                    .into(requireView().findViewById(R.id.onePrefs))
                Glide.with(requireContext()).load(arguments!!.getString("second"))
                    .into(requireView().findViewById(R.id.twoPrefs))
                Glide.with(requireContext()).load(arguments!!.getString("third"))
                    .into(requireView().findViewById(R.id.threePrefs))
                requireView().findViewById<CardView>(R.id.cardSecond).visibility = View.VISIBLE
                requireView().findViewById<CardView>(R.id.cardThird).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.text).text = "3"
            }
            4 -> {
                Glide.with(requireContext()).load(arguments!!.getString("first"))
                    .into(requireView().findViewById(R.id.onePrefs))
                Glide.with(requireContext()).load(arguments!!.getString("second"))
                    .into(requireView().findViewById(R.id.twoPrefs))
                Glide.with(requireContext()).load(arguments!!.getString("third"))
                    .into(requireView().findViewById(R.id.threePrefs))
                requireView().findViewById<CardView>(R.id.cardSecond).visibility = View.VISIBLE
                requireView().findViewById<CardView>(R.id.cardThird).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.text).text = "3+"
            }
        }
        // The profile is parsed with Gson from the JSON string saved under my_profile_public, each
        // time the view is created. It therefore reflects whatever was last stored there.
        val sexId =
            Gson().fromJson(Prefs.getString("my_profile_public", null), PublicProfile::class.java).sexId
        Log.e("sss1", sexId.toString())
        // Only the values 1 and 2 change the button text and the extra subtitle. Any other sexId
        // keeps the layout's defaults.
        when (sexId) {
            1 -> {
                requireView().findViewById<TextView>(R.id.textStart)
                    .text = getString(R.string.look_at_user)
                requireView().findViewById<TextView>(R.id.subTitleFroWoman).visibility = View.GONE
            }
            2 -> {
                requireView().findViewById<TextView>(R.id.textStart).text = getString(R.string.send)
                requireView().findViewById<TextView>(R.id.subTitleFroWoman).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.subTitleFroWoman).text =
                    getString(R.string.atantion_content_women)
            }
            else -> {
            }
        }

        // Closing dismisses the dialog first and then reports the cancel to the backend. The
        // success handler is empty and errors are only logged, so the user never sees a failure.
        requireView().findViewById<TextView>(R.id.closeText).setOnClickListener {
            dismiss()
            yammyService.value.replyCancelAdForMatch(10,userId,false).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                },
                    { error ->
                        Log.d(
                            javaClass.name,
                            "Can't replyCancelAdForMatch" + error.message
                        )
                    })

        }
        requireView().findViewById<TextView>(R.id.textStart).setOnClickListener {
            dismiss()
            // The test is != 1, so every sexId other than 1 takes the request path, including 2
            // and unexpected values. Only 1 navigates.
            if (sexId != 1) {
                // The request runs on a new thread, and the reply is handled on the main thread
                // because the handlers show toasts and dialogs.
                yammyService2.value.sendRequestWithOutGift(userId, 0).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (it.isStatus) {
                            dialogDissmis()
                            App.toast(view.context.getString(R.string.request_sended))
                        } else {
                            // When status is false, the data payload is read as a map parsed by
                            // Gson, which turns JSON numbers into Double. That is why the code is
                            // compared as 530.0 rather than 530. A missing code gives null and
                            // falls through to the toast of the localized message.
                            val back =
                                (it.data as Map<*, *>)["code"] as Double?
                            val message =
                                (it.data as Map<*, *>)["localized"] as String?
                            // 530 offers a balance top-up, 531 opens the Yamax screen
                            if (back == 530.0) {
                                // The last argument, low_balance, is passed on to the billing
                                // screen if the user picks the second button.
                                showDialogAction(
                                    view.context.getString(R.string.match_no_credit),
                                    view.context.getString(R.string.cancel_action2),
                                    view.context.getString(R.string.balans_add_2), "low_balance"
                                )
                            } else if (back == 531.0) {
                                replaceFragment(GetYamaxFragment())
                            } else {
                                App.toast(message.toString())
                            }
                        }
                    },
                        { error ->
                            Log.d(
                                javaClass.name,
                                "Can't sendRequestWithOutGift" + error.message
                            )
                        })
            } else {
                // App.primaryPhotoRequired decides between sending the viewer to the Yamax screen
                // and opening the other user's profile with the tag dialog.
                if (App.primaryPhotoRequired()) {
                    replaceFragment(GetYamaxFragment())
                } else {
                    replaceFragment(
                        NewUserProfileFragment.newInstance(
                            userId,
                            "dialog",
                            true
                        )
                    )
                }
            }
        }
    }

    /**
     * Builds a plain Dialog rather than a fragment, so it is not recreated after a configuration
     * change. The first button only closes it. The second button closes it and opens
     * NewBillingServicesFragment with the action string.
     */
    @SuppressLint("ObsoleteSdkInt")
    private fun showDialogAction(
        dialogTitle: String,
        firstBtn: String,
        secondBtn: String,
        action: String,
    ) {
        val typeFaceNormal = App.fontNormal
        val dialogEditChat = Dialog(requireContext())
        dialogEditChat.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogEditChat.setCancelable(true)
        dialogEditChat.setContentView(R.layout.dialog_with_action)
        dialogEditChat.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // A light dim of 0.2 combined with a full-screen layout lets the layout cover the screen
        // while the content behind stays mostly visible.
        dialogEditChat.window?.setDimAmount(0.2f)
        dialogEditChat.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val txtTitle = dialogEditChat.findViewById<TextView>(com.facebook.R.id.title)
        txtTitle.typeface = typeFaceNormal
        txtTitle.text = dialogTitle
        val txtFirst = dialogEditChat.findViewById<TextView>(R.id.firstButtonText)
        txtFirst.typeface = typeFaceNormal
        txtFirst.text = firstBtn
        val txtSecond = dialogEditChat.findViewById<TextView>(R.id.secondButtonText)
        txtSecond.typeface = typeFaceNormal
        txtSecond.text = secondBtn
        txtFirst.setOnClickListener { dialogEditChat.dismiss() }
        txtSecond.setOnClickListener {
            dialogEditChat.dismiss()
            replaceFragment(NewBillingServicesFragment.newInstance(action))
        }
        dialogEditChat.show()
    }

    /**
     * Public wrapper so the Rx success callback can close the dialog through a named method.
     */
    fun dialogDissmis() {
        dismiss()
    }

    @JvmOverloads
    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean = true) {
        val transaction = activity!!.supportFragmentManager.beginTransaction()
        // Animations are given in the order enter, exit, pop enter, pop exit, so going back plays
        // the mirrored slide.
        transaction.setCustomAnimations(
            R.anim.enter_from_right,
            R.anim.exit_to_left,
            R.anim.enter_from_left,
            R.anim.exit_to_right
        )
        // The fragment replaces whatever sits in R.id.placeholder of the host activity. With
        // addToBackStack true, the back button restores the previous fragment.
        transaction.replace(R.id.placeholder, fragment)
        if (addToBackStack) {
            transaction.addToBackStack(null)
        }
        // commit runs asynchronously and throws if it is called after the activity has saved its
        // state.
        transaction.commit()
    }
}
