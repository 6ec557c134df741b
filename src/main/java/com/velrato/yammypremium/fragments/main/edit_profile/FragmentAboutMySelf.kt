/*
 * Edits the signed-in user's descriptive profile details: height and weight sliders,
 * dictionary-backed single- and multi-choice blocks, free-text answers and two hide/open toggles.
 * Each onStart reloads the profile from the service, sets up the choice blocks and starts an empty
 * changes map. The load callback then fills the views and the visibility labels. Slider moves
 * write into the changes map as they happen, but block selections and text fields are copied into
 * it only when the toolbar OK action calls saveInfo. saveInfo sends the whole map in one update
 * and pops the back stack on success, while a visibility toggle sends its single flag at once and
 * reloads with reloadKeepsEdits set so unsaved edits on screen survive.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.helper.DictionaryHelper
import com.velrato.yammypremium.helper.ResponseHandler
import com.velrato.yammypremium.models.Message
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.models.Relationship
import com.velrato.yammypremium.models.Smoking
import com.velrato.yammypremium.models.dictionary.Alcohol
import com.velrato.yammypremium.models.dictionary.BodyType
import com.velrato.yammypremium.models.dictionary.Gender
import com.velrato.yammypremium.models.dictionary.Job
import com.velrato.yammypremium.models.dictionary.Kid
import com.velrato.yammypremium.models.dictionary.LiveWith
import com.velrato.yammypremium.models.dictionary.Sex
import com.velrato.yammypremium.models.dictionary.Trait
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.service.ProfileService
import com.velrato.yammypremium.util.convertStringToProfile
import com.velrato.yammypremium.view.ProfileBlockMultipleView
import com.velrato.yammypremium.view.ProfileBlockMultipleView2
import com.velrato.yammypremium.view.ProfileBlockView
import com.velrato.yammypremium.view.ProfileBlockView2
import kotlinx.android.synthetic.main.fragment_about_myself.*
import java.util.HashMap

class FragmentAboutMySelf : BaseFragment() {
    /**
     * Pending update fields keyed by the server's field names. It stays null until the first
     * onStart, which replaces it with a fresh map each time, so the seek bar listeners' ?. writes
     * are dropped before then.
     */
    private var changes: HashMap<String, Any>? = null
    /**
     * Last profile loaded by getInfo; the two visibility click handlers do nothing while it is
     * still null.
     */
    private var profile: PublicProfile? = null
    /**
     * One-shot flag that getInfo reads and clears. When set, the next load refreshes only the
     * hide/open labels and leaves the edited views untouched.
     */
    private var reloadKeepsEdits = false

    companion object {
        val LOG_TAG = "FragmentAboutMySelf"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_about_myself, container, false)

        return view

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment's options menu callbacks below, and with them the OK save
        // action, are not invoked.
        setHasOptionsMenu(true)
        // Keeps this instance, and with it changes, profile and reloadKeepsEdits, across
        // configuration changes.
        retainInstance = true

    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        heightTextView.text = "${heightSeekBar.progress}"
        weightTextView.text = "${weightSeekBar.progress}"
        // height seek bar progress is the height minus 100
        heightSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Maps progress to height by adding 100, with a floor of 40 so the lowest recorded
            // height is 140. Progress 75 shows and records 175, while progress 30 briefly shows
            // 130, is pushed back to 40 (which fires this listener again and shows 140) and
            // records 140 either way.
            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                heightTextView.text = (100 + progress).toString()
                if (progress < 40) {
                    seek.progress = 40
                }
                changes?.put("Height", 100 + maxOf(progress, 40))
            }

            override fun onStartTrackingTouch(seek: SeekBar) {

            }

            override fun onStopTrackingTouch(seek: SeekBar) {

            }
        })
        weightSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Weight equals progress, with the same floor of 40: progress 25 is reset to 40 and
            // Weight is recorded as 40.
            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                weightTextView.text = progress.toString()
                if (progress < 40) {
                    seek.progress = 40
                }
                changes?.put("Weight", maxOf(progress, 40))
            }

            override fun onStartTrackingTouch(seek: SeekBar) {

            }

            override fun onStopTrackingTouch(seek: SeekBar) {

            }
        })
        text.changeFontInTextViewBold()
        text3.changeFontInTextViewBold()
        text4.changeFontInTextViewBold()
        text5.changeFontInTextViewBold()
        text6.changeFontInTextViewBold()
        text7.changeFontInTextViewBold()
        aboutMeTextView.changeFontInTextView()
        text9.changeFontInTextView()
        text10.changeFontInTextView()
        weightTextView.changeFontInTextView()
        heightTextView.changeFontInTextView()
        general_text.changeFontInTextView()
        general_text_gender.changeFontInTextView()

        action.setOnClickListener {
            // The toggle sends the opposite of the last loaded flag, so it needs a loaded profile;
            // taps made before the load finishes are ignored.
            val current = profile ?: return@setOnClickListener
            updatePrivateBlockVisibility(
                "IsInterestedGendersHidden",
                !current.isInterestedGendersHidden
            )
        }

        actionGender.setOnClickListener {
            val current = profile ?: return@setOnClickListener
            updatePrivateBlockVisibility("IsGenderHidden", !current.isGenderHidden)
        }
    }


    override fun onStart() {
        super.onStart()
        hideKeyboard()
        showTabs(false)
        // The load is only requested for a logged-in user; otherwise the views keep their layout
        // defaults.
        if (loginService.value.isLoggedIn)
            getInfo()

        (ralationShipBlock as ProfileBlockView<Relationship>).initialize(Relationship::class.java, dictionaryHelper.value as DictionaryHelper)
        (sexBlock as ProfileBlockView<Sex>).initialize(Sex::class.java, dictionaryHelper.value as DictionaryHelper)
        (genderBlock as ProfileBlockView2<Gender>).initialize(Gender::class.java, dictionaryHelper.value as DictionaryHelper)
        (liveWithBlock as ProfileBlockView<LiveWith>).initialize(LiveWith::class.java, dictionaryHelper.value as DictionaryHelper)
        (childrenBlock as ProfileBlockView<Kid>).initialize(Kid::class.java, dictionaryHelper.value as DictionaryHelper)
        (bodyTypeBlock as ProfileBlockView<BodyType>).initialize(BodyType::class.java, dictionaryHelper.value as DictionaryHelper)
        (smokingBlock as ProfileBlockView<Smoking>).initialize(Smoking::class.java, dictionaryHelper.value as DictionaryHelper)
        (alcoholBlock as ProfileBlockView<Alcohol>).initialize(Alcohol::class.java, dictionaryHelper.value as DictionaryHelper)
        (jobBlock as ProfileBlockView<Job>).initialize(Job::class.java, dictionaryHelper.value as DictionaryHelper)
        (characterBlock as ProfileBlockMultipleView<Trait>).initialize(Trait::class.java, dictionaryHelper.value as DictionaryHelper)
        (interestedInGenderBlock as ProfileBlockMultipleView2<Gender>).initialize(Gender::class.java, dictionaryHelper.value as DictionaryHelper)

        // Each start begins with an empty change set; saveInfo later reads the block and text
        // values straight from the views.
        changes = HashMap()

        // Installs the fragment's toolbar as the activity's action bar with a back arrow and no
        // title.
        toolbar.navigationIcon = ContextCompat.getDrawable(context!!, R.drawable.arrow_back_icon)
        mainActivity!!.setSupportActionBar(toolbar)
        mainActivity!!.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        mainActivity!!.supportActionBar!!.title = null
        toolbar.setNavigationOnClickListener {
            switchToMyPublicProfile()
        }


    }


    private fun getInfo() {
        // The flag is copied and cleared before the request, so only this one reload keeps edits
        // and any later reload restores the server values again.
        val keepEdits = reloadKeepsEdits
        reloadKeepsEdits = false
        val responseHandler = handler@{ success: Boolean, response: ModelSimpleResponse<String>?, errorMessage: String ->
            if (view == null || context == null) return@handler
            if (!success) {
                showProgress(false)
                Toast.makeText(
                    context!!.applicationContext,
                    errorMessage,
                    Toast.LENGTH_SHORT
                ).show()

            } else {
                // A successful response without data is treated as an error by throwing.
                val profileStr = response!!.data ?: throw NullPointerException()
                // Dictionary titles are translated to the device locale's language before the
                // views show them.
                profile = ProfileService.translate(convertStringToProfile(profileStr), App.applicationContext!!.resources.configuration.locale.language)
                // Skipped after a visibility toggle so unsaved block, slider and text edits stay;
                // the hide/open labels below are refreshed in both cases.
                if (!keepEdits) {
                updateHeight(profile!!.height)
                updateWeight(profile!!.weight)

                ralationShipBlock.setItem(profile!!.relationshipId)
                sexBlock.setItem(profile!!.sexId.toLong())
                genderBlock.setItem(profile!!.genderId.toLong())
                smokingBlock.setItem(profile!!.smokingId)
                childrenBlock.setItem(profile!!.kidId)
                bodyTypeBlock.setItem(profile!!.bodyTypeId)
                alcoholBlock.setItem(profile!!.alcoholId)
                jobBlock.setItem(profile!!.jobId)
                liveWithBlock.setItem(profile!!.liveWithId)
                (characterBlock as ProfileBlockMultipleView<Trait>).setItems(profile!!.traits ?: listOf())
                (interestedInGenderBlock as ProfileBlockMultipleView2<Gender>).setItems(profile!!.interestedGenders ?: listOf())

                // A null answer leaves the current text in place instead of clearing it.
                profile!!.infoAboutLove?.also {
                    loveEditText.setText(it)
                }
                profile!!.infoAboutFamily?.also {
                    familyEditText.setText(it)
                }
                profile!!.infoAboutSex?.also {
                    sexEditText.setText(it)
                }

                updateTraitText(profile!!.traits)
                updateInterestedGenders(profile!!.interestedGenders)
                }

                // A hidden field shows the open action with the invisible icon; a visible one
                // shows hide with the visible icon.
                if (profile!!.isGenderHidden) {
                    general_text_gender.text = getString(R.string.open)
                    general_image_gender.setImageResource(R.drawable.ic_icon_invisible)
                } else {
                    general_text_gender.text = getString(R.string.hide)
                    general_image_gender.setImageResource(R.drawable.ic_icon_visible)
                }

                if (profile!!.isInterestedGendersHidden) {
                    general_text.text = getString(R.string.open)
                    general_image.setImageResource(R.drawable.ic_icon_invisible)
                } else {
                    general_text.text = getString(R.string.hide)
                    general_image.setImageResource(R.drawable.ic_icon_visible)
                }

                showProgress(false)

            }

        }
        yammyService.value.getPublicProfileInfo(0).enqueue(ResponseHandler(responseHandler))

    }

    private fun updatePrivateBlockVisibility(field: String, visibility: Boolean) {
        val requestHandler = { success: Boolean, message: Message?, errorMessage: String ->
            if (!success) {
                showProgress(false)
                Toast.makeText(
                    context!!.applicationContext,
                    errorMessage,
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // Reloading the profile refreshes the hide/open labels; the blocks and text
                // fields keep their unsaved edits.
                reloadKeepsEdits = true
                getInfo()
            }
        }

        // Sends only the single flag, for example IsGenderHidden set to true, separately from the
        // pending changes map.
        yammyService.value.updateMyPublicProfile(mapOf(Pair(field, visibility))).enqueue(
            ResponseHandler(requestHandler)
        )

    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.toolbar_ok, menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The OK item saves and consumes the event; any other item goes to the default handling.
        if (item.itemId == R.id.ic_action_ok) {
            saveInfo()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun updateTraitText(traits: List<Trait>?) {
        if (traits != null && traits.isNotEmpty()) {
            val sb = StringBuilder()
            traits.joinToString(", ")
            traits.forEach {
                sb.append("${it.title}, ")
            }
        } else {
            // Null or empty traits put the no-content placeholder into the character block.
            characterBlock
                    .value = getString(R.string.no_content)
        }
    }

    private fun updateInterestedGenders(genders: List<Gender>?){
        genders?.let {
            if (it.isNotEmpty()) {
                val sb = StringBuilder()
                genders.joinToString(", ")
                genders.forEach {
                    sb.append("${it.title}, ")
                }
            }
        }
    }

    private fun updateWeight(weight: Int) {
        // Weight is applied directly as progress. The text is then read back from the bar so it
        // matches any clamp the listener applied.
        weightSeekBar.progress = weight
        weightTextView.text = "${weightSeekBar.progress}"
    }

    private fun updateHeight(height: Int) {
        @SuppressLint("SetTextI18n")
        fun Int.setInitialHeight(): Int {
            return if (height != 0) height else 140
        }
        heightSeekBar.progress = height.setInitialHeight() - 100
        heightTextView.text = "${height.setInitialHeight()}"
    }

    private fun saveInfo() {
        // A single-choice block adds its id only when something is selected, so an empty block
        // leaves that field out of the update.
        ralationShipBlock.item?.also { changes?.put("RelationshipId", (it as Relationship).id) }
        sexBlock.item?.also { changes?.put("SexId", (it as Sex).id) }
        genderBlock.item?.also { changes?.put("GenderId", (it as Gender).id) }
        liveWithBlock.item?.also { changes?.put("LiveWithId", (it as LiveWith).id) }
        childrenBlock.item?.also { changes?.put("KidId", (it as Kid).id) }
        bodyTypeBlock.item?.also { changes?.put("BodyTypeId", (it as BodyType).id) }
        smokingBlock.item?.also { changes?.put("SmokingId", (it as Smoking).id) }
        alcoholBlock.item?.also { changes?.put("AlcoholId", (it as Alcohol).id) }
        jobBlock.item?.also { changes?.put("JobId", (it as Job).id) }
        // Multi-choice ids are sent as one string joined with the default comma-and-space
        // separator. Traits 3 and 7 become 3, 7, and nothing checked becomes an empty string.
        changes?.put("Traits", characterBlock
                .checkedItems
                .map { (it as Trait).id }
                .joinToString())
        changes?.put("InterestedGenderIds", interestedInGenderBlock
                        .checkedItems
                        .map{ (it as Gender).id }
                        .joinToString())

        // Text answers are always put into the map, empty ones included.
        changes?.put("InfoAboutLove", loveEditText.text.toString())
        changes?.put("InfoAboutFamily", familyEditText.text.toString())
        changes?.put("InfoAboutSex", sexEditText.text.toString())

        if (changes!!.size > 0) {
            val requestHandler = { success: Boolean, message: Message?, errorMessage: String ->
                if (!success) {
                    showProgress(false)
                    Toast.makeText(
                        context!!.applicationContext,
                        errorMessage,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    showProgress(false)
                    // On success the editor closes by popping back to the previous screen; on
                    // failure it stays open with its edits so the user can try again.
                    fragmentManager!!.popBackStack()

                }

            }

            yammyService.value.updateMyPublicProfile(changes!!).enqueue(
                ResponseHandler(requestHandler)
            )
        } else
            replaceFragment(NewMyProfileFragment(), false)
    }


    private fun switchToMyPublicProfile() {
        // Back navigation shows the profile screen without sending the pending changes.
        replaceFragment(NewMyProfileFragment(), false)
    }

}
