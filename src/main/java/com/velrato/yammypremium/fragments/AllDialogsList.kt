/*
 * Builds a test screen of buttons that open the app's dialogs and screens, using the user's public
 * profile stored in Prefs. onViewCreated parses the profile JSON saved under "my_profile_public"
 * once. The gift dialog handler and the trial checkbox listener both capture that same object.
 * Most buttons push GetYamaxFragment, others show dialog fragments, and the match button builds a
 * plain Dialog inline. initApiChanger labels a button with the current base URL and opens the API
 * changer dialog, which is kept in a field and reused on every click.
 */
package com.velrato.yammypremium.fragments

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.dialog.ApiChangerDialogFragment
import com.velrato.yammypremium.dialog.RequestWithGiftDialog
import com.velrato.yammypremium.dialog.yamax.NotificationOnDialog
import com.velrato.yammypremium.dialog.yamax.YaMaxBeInTopDialog
import com.velrato.yammypremium.models.PublicProfile
import java.util.Date
import org.joda.time.LocalDate
import org.joda.time.Years

class AllDialogsList : BaseFragment() {
    companion object {
        fun newInstance(): AllDialogsList {
            return AllDialogsList()
        }
    }
    /**
     * Created once per fragment instance, so each click on the change API button shows this same
     * dialog object.
     */
    private val apiChangerDialogFragment = ApiChangerDialogFragment()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_all_dialogs_list, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The profile is stored as JSON text and parsed only here; the gift dialog and the
        // checkbox listener below share the parsed object.
        val json = Prefs.getString("my_profile_public", null)
        val userProfile = Gson().fromJson(json, PublicProfile::class.java)
        // A missing photo URL becomes an empty string and a missing first name becomes "test", so
        // the gift dialog always receives non-null strings for these two keys.
        val photo = userProfile.primaryPhoto?.url ?: ""
        val name = userProfile.firstName ?: "test"
        requireView().findViewById<TextView>(R.id.tvSex).text =
            if (App.isMale()) "Male" else "Female"

        requireView().findViewById<Button>(R.id.btnYaMaxSliderDialog)?.setOnClickListener {
            // Many of the buttons below have this same handler, so each of them leads to
            // GetYamaxFragment.
            replaceFragment(GetYamaxFragment(), true)
        }
        // This needs only the inflated view, which already exists at this point in onViewCreated.
        initApiChanger()
        requireView().findViewById<Button>(R.id.btnBomg)?.setOnClickListener {
            replaceFragment(GetYamaxFragment(), true)
        }

        requireView().findViewById<Button>(R.id.btnYaMaxDialog)?.setOnClickListener {
            replaceFragment(GetYamaxFragment(), true)
        }

        requireView().findViewById<Button>(R.id.btnYaMaxRequiredDialogFalse)?.setOnClickListener {
            replaceFragment(GetYamaxFragment(), true)
        }

        requireView().findViewById<Button>(R.id.btnYaMaxBeInTopDialog)?.setOnClickListener {
            YaMaxBeInTopDialog.show(fragmentManager, "YaMaxBeInTopDialog")
        }

        requireView().findViewById<Button>(R.id.btnGirlNoActiveDialogTrue)?.setOnClickListener {
            replaceFragment(GetYamaxFragment(), true)
        }

        requireView().findViewById<Button>(R.id.btnGirlNoActiveDialogFalse)?.setOnClickListener {
            replaceFragment(GetYamaxFragment(), true)
        }

        requireView().findViewById<Button>(R.id.btnGirlNoActiveNew)?.setOnClickListener {
            replaceFragment(GetYamaxFragment(), true)
        }

        requireView().findViewById<Button>(R.id.btnPhotoRequired)?.setOnClickListener {
            replaceFragment(GetYamaxFragment(), true)
        }

        requireView().findViewById<Button>(R.id.btnAllOpportunities)?.setOnClickListener {
            replaceFragment(GetYamaxFragment(), true)
        }


        requireView().findViewById<Button>(R.id.btnYaMaxRequiredForChatsDialog)?.setOnClickListener {
            replaceFragment(GetYamaxFragment(), true)
        }
        requireView().findViewById<Button>(R.id.btnWebviewFragment)?.setOnClickListener {
            replaceFragment(GetYamaxFragment(), true)
        }

        requireView().findViewById<Button>(R.id.btnWithGift)?.setOnClickListener {
            val diallog = RequestWithGiftDialog()
            val args = Bundle()

            // RequestWithGiftDialog gets its data only through this Bundle, under the keys userId,
            // level, tag, name, age, photo and gender.
            args.putLong("userId", userProfile.userId)
            args.putInt("level", 0)
            args.putString("tag", "profile")
            args.putString("name", name)
            // birthDate holds seconds and Date expects milliseconds, so it is scaled by 1000; for
            // example, 1000000000 becomes 1000000000000.
            val milliSeconds = userProfile.birthDate!!.toLong() * 1000


            val d = Date(milliSeconds)
            // Years.yearsBetween counts only completed years up to today, so a birthday not yet
            // reached this year gives one year less; the count is passed on as a string.
            val age = Years.yearsBetween(LocalDate(d), LocalDate())
            args.putString("age", age.years.toString())
            args.putString("photo", photo)
            args.putInt("gender", userProfile.sexId)

            diallog.arguments = args
            // fragmentManager is nullable, and when it is null the let block is skipped and no
            // dialog appears.
            fragmentManager?.let { diallog.show(it, "RequestWithGiftDialog") }
        }

        requireView().findViewById<Button>(R.id.btnRating)?.setOnClickListener {
            NotificationOnDialog.show(fragmentManager, "NotificationOnDialog")
        }

        requireView().findViewById<Button>(R.id.btnMatch).setOnClickListener {
            val dialog = Dialog(requireContext(), R.style.CustomDialog)
            // Back presses and outside taps cannot close this dialog, so only the close and start
            // texts dismiss it.
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.dialog_match)
            // setContentView must run before these lookups, because the casts to non-null view
            // types fail if dialog_match lacks the id.
            val matchImage = dialog.findViewById(R.id.background_match_man) as ImageView
            Log.d("MATCHED_DIALOG", "showDialogWithMatch: $dialog")
            val fontNormal: Typeface = App.getFontNormal()
            val fontBold: Typeface = App.getFontBold()
            val titleText = dialog.findViewById(R.id.title) as TextView
            val subTitleText = dialog.findViewById(R.id.subTitle) as TextView
            val textStart = dialog.findViewById(R.id.textStart) as TextView
            val closeText = dialog.findViewById(R.id.closeText) as TextView
            titleText?.typeface = fontBold
            subTitleText?.typeface = fontNormal
            textStart?.typeface = fontNormal
            closeText?.typeface = fontNormal
            val myImg = dialog.findViewById(R.id.myImg) as ImageView
            val userImg = dialog.findViewById(R.id.userImg) as ImageView

            val subTitle = "subTtl"
            val ttl ="ttl"
            titleText.text = ttl
            subTitleText.text = subTitle
            // Glide loads two app drawables into the two avatar slots; context is force-unwrapped
            // here, unlike requireContext used elsewhere.
            Glide.with(context!!).load(R.drawable.app_icon_transparent).into(myImg)
            Glide.with(context!!).load(R.drawable.app_icon).into(userImg)
            // A sex id of 2 swaps in the women background and relabels the start text; any other
            // value keeps the layout defaults. Both branches give the start text the same
            // toast-and-dismiss action.
            if (App.mySexId() == 2) {
                matchImage.setImageResource(R.drawable.background_match_women)
                textStart.setText("Начать общение")
                textStart.setOnClickListener {
                    Toast.makeText(requireContext(), "start", Toast.LENGTH_SHORT).show()
                    dialog.dismiss()

                }

            } else {

                textStart.setOnClickListener {
                    Toast.makeText(requireContext(), "start", Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                }

            }
            closeText.setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }

        // The checked state is set before the listener is attached, so this initial value does not
        // trigger a write back to Prefs.
        requireView().findViewById<CheckBox>(R.id.checkboxTrialAvailable).isChecked =
            App.isYaMaxTrialAvailable()
        requireView().findViewById<CheckBox>(R.id.checkboxTrialAvailable)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                userProfile.yaMaxTrialAllowed = isChecked
                // The whole profile is serialized again under the same key, so later reads of
                // my_profile_public see the new yaMaxTrialAllowed value.
                Prefs.putString("my_profile_public", Gson().toJson(userProfile))
            }

    }

    private fun initApiChanger(){
        requireActivity().intent.extras

        requireView().findViewById<Button>(R.id.changeApi).apply {
            // The label shows the base URL currently returned by getApiChanger(), so the active
            // endpoint is visible before it is changed.
            text = "BASE URL: ${getApiChanger().currentApi}"
        }

        requireView().findViewById<Button>(R.id.changeApi).setOnClickListener {
            // requireFragmentManager throws if the fragment is not attached; the same field
            // instance is shown on each click.
            apiChangerDialogFragment.show(requireFragmentManager(), "ChangeApiDialog")
        }
    }
}
