/*
 * Edits one section of the user's public profile, picked by the type string given to newInstance.
 * onViewCreated reads the stored profile from Prefs and builds one list adapter per section. It
 * also attaches listeners that record edits into the changes map under the field names sent to the
 * server. onStart then, for a logged-in user, shows the requested section, loads its options when
 * it has a list, and marks the profile's current choice. Leaving through back or the toolbar's
 * left button runs saveInfo, which adds each adapter's selected item to changes and sends the
 * whole map in one profile update, or just goes back when nothing was recorded.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import com.amplitude.api.Amplitude
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.my_public_profile.AlcogolAdapter
import com.velrato.yammypremium.adapters.my_public_profile.BodyTypeAdapter
import com.velrato.yammypremium.adapters.my_public_profile.GenderAdapter
import com.velrato.yammypremium.adapters.my_public_profile.InterestedInGendersAdapter
import com.velrato.yammypremium.adapters.my_public_profile.JobAdapter
import com.velrato.yammypremium.adapters.my_public_profile.KidsAdapter
import com.velrato.yammypremium.adapters.my_public_profile.LivingAdapter
import com.velrato.yammypremium.adapters.my_public_profile.RelationshipAdapter
import com.velrato.yammypremium.adapters.my_public_profile.SexAdapter
import com.velrato.yammypremium.adapters.my_public_profile.SmockingAdapter
import com.velrato.yammypremium.adapters.my_public_profile.TraitsAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.models.dictionary.Gender
import com.velrato.yammypremium.service.ProfileService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_edit_about_myself_variants.*
import kotlinx.android.synthetic.main.fragment_edit_about_myself_variants.view.*

import org.json.JSONException
import org.json.JSONObject

class FragmentEditAboutMyselfVariants : BaseFragment() {

    /**
     * Single-choice adapter for the sex options. Unlike the other single-choice adapters, it is
     * selected by id through setActive and read back in saveInfo through activeSexId.
     */
    private lateinit var adapter: SexAdapter
    private lateinit var genderAdapter: GenderAdapter
    /**
     * Multi-choice adapter. Its callback stores the ids of the whole current selection under
     * InterestedGenderIds.
     */
    private lateinit var interestedInGendersAdapter: InterestedInGendersAdapter
    /**
     * Living, kids, body type, smoking, alcohol, job and relationship adapters take no callback.
     * Their selections reach changes only when saveInfo reads them.
     */
    private lateinit var livingAdapter: LivingAdapter
    private lateinit var kidsAdapter: KidsAdapter
    private lateinit var bodyTypeAdapter: BodyTypeAdapter
    private lateinit var smockingAdapter: SmockingAdapter
    private lateinit var alcoAdapter: AlcogolAdapter
    private lateinit var jobAdapter: JobAdapter
    private lateinit var relationshipAdapter: RelationshipAdapter
    /**
     * Multi-choice adapter. Its callback stores the selected trait ids under Traits.
     */
    private lateinit var traitsAdapter: TraitsAdapter

    /**
     * Holds the running request, either one of the list loaders or the save request. Each loader
     * disposes the previous one before replacing it, and onDestroy disposes whatever is held last.
     */
    private var disposable: Disposable? = null
    /**
     * Pending edits, keyed by the field names sent in the update request. It is null from
     * onViewCreated until the next onStart creates it, so listeners that use changes?. drop any
     * event fired in that window.
     */
    private var changes: HashMap<String, Any>? = null

    /**
     * Stored public profile, read in onViewCreated and translated to the device language. Every
     * loader reads the current selections from it, and most assert that it and the field they read
     * are non-null.
     */
    private var profile: PublicProfile? = null

    companion object {

        private val ARG_TYPE = "arg_type"

        val LOG_TAG = "FragmentEditAboutMyselfVariants"

        /**
         * onStart matches the type against a fixed set of strings. Any other string loads nothing
         * and makes no section visible.
         */
        fun newInstance(type:String) =
                FragmentEditAboutMyselfVariants().apply {
                    arguments = Bundle().apply {
                        putString(ARG_TYPE, type)
                    }
                }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, before the early return below.
        showTabs(false)
        // Requires arguments, as set by newInstance. A missing key gives null, and then no loader
        // runs although changes is still created.
        val type = arguments!!.getString(ARG_TYPE)
        // changes is created on the first start of each view. Later starts keep the recorded
        // edits and the sections already loaded, so nothing is reloaded over them.
        if (changes != null) return
        // Created before any loader runs. Values the loaders push into the views (seek bar
        // progress, EditText text, switch state) therefore fire listeners that already record into
        // this map.
        changes = HashMap()
        // Если пользователь авторизирован
        if (loginService.value.isLoggedIn()) {
                if (type!=null) {
                    // Each key must match the string passed to newInstance exactly. Height, weight
                    // and the three free-text types fill their section from the stored profile at
                    // once. The rest wait for a network list.
                    when (type) {
                        "family" -> {
                            getFamilyInfo()
                        }
                        "gender" -> {
                            getGenderList()
                        }
                        "height" -> {
                            getHeight()
                        }
                        "living"->{
                            getLivingWithList()
                        }
                        "weight"->{
                            getWeight()
                        }
                        "relationship"->{
                            getRelationshipList()
                        }
                        "smocking"->{
                            getSmockingList()
                        }
                        "job"->{
                            getJobslist()
                        }
                        "sex"->{
                            getSexList()
                        }
                        "alco"->{
                            getAlcoList()
                        }
                        "body"->{
                            getBodyTypeList()
                        }
                        "char"->{
                            getCharackterlist()
                        }
                        "kids"->{
                            getKidsList()
                        }
                        "love"->{
                            getLoveInfo()
                        }
                        "sexxx"->{
                            getSexInfo()
                        }
                        "interestedIn"->{
                            getInterestedInGenderList()
                        }
                    }
                }
            }
        // Reached only on the first start of each view, because later starts return above. Fonts
        // are therefore applied once per inflated view.
        changeFontInTextViewBold(view!!.toolbarTitle)
        changeFontInTextView(view!!.whatIsSexForYouText)
        changeFontInTextView(view!!.whatIsFamilyForYouText)
        changeFontInTextView(view!!.whatIsLoveForYouText)
        changeFontInTextView(view!!.jobText)
        changeFontInTextView(view!!.characterText)
        changeFontInTextView(view!!.alckoholText)
        changeFontInTextView(view!!.smockingText)
        changeFontInTextView(view!!.bodyTypeText)
        changeFontInTextView(view!!.kidsText)
        changeFontInTextView(view!!.livingText)
        changeFontInTextView(view!!.text4)
        changeFontInTextView(view!!.text10)
        changeFontInTextView(view!!.text3)
        changeFontInTextView(view!!.text9)
        changeFontInTextView(view!!.orientationText)
        changeFontInTextView(view!!.genderText)
        changeFontInTextView(view!!.relationshipText)
        changeFontInTextView(view!!.weightTextView)
        changeFontInTextView(view!!.heightTextView)
        changeFontInTextView(view!!.text7)
        changeFontInTextView(view!!.text8)
        changeFontInTextView(view!!.text3)
        changeFontInTextView(view!!.text5)
        changeFontInTextView(view!!.text6)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_about_myself_variants, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Resetting to null makes the next onStart treat this freshly inflated view as a first
        // start. Its section is then loaded again and its fonts applied.
        changes = null
        // Parses the JSON saved under my_profile_public with Gson and translates it for the
        // language of the app's configured locale. The loaders below take the profile's current
        // selections from this object.
        profile = ProfileService.translate(Gson().fromJson(Prefs.getString("my_profile_public", null), PublicProfile::class.java), App.applicationContext!!.resources.configuration.locale.language)
        view.rvSex.layoutManager = LinearLayoutManager(context)
        adapter = SexAdapter()
        view.rvSex.adapter = adapter

        view.rvOrientation.layoutManager = LinearLayoutManager(context)
        // Single choice: the picked entry's id is recorded under GenderId, but only once onStart
        // has created changes.
        genderAdapter = GenderAdapter {gender ->
            changes?.put("GenderId", gender.id)
        }
        view.rvOrientation.adapter = genderAdapter


        view.rvInterestedIn.layoutManager = LinearLayoutManager(context)
        // Records the full selection, not a delta. The ids are joined with joinToString's default
        // ", " separator, so selecting ids 1 and 3 stores "1, 3".
        interestedInGendersAdapter = InterestedInGendersAdapter {list ->
            changes?.put("InterestedGenderIds", list.map { it.id }.joinToString())
        }
        view.rvInterestedIn.adapter = interestedInGendersAdapter

        view.rvLiving.layoutManager = LinearLayoutManager(context)
        livingAdapter = LivingAdapter()
        view.rvLiving.adapter = livingAdapter

        view.rvKids.layoutManager = LinearLayoutManager(context)
        kidsAdapter = KidsAdapter()
        view.rvKids.adapter = kidsAdapter

        view.rvBodyType.layoutManager = LinearLayoutManager(context)
        bodyTypeAdapter = BodyTypeAdapter()
        view.rvBodyType.adapter = bodyTypeAdapter

        view.rvSmocking.layoutManager = LinearLayoutManager(context)
        smockingAdapter = SmockingAdapter()
        view.rvSmocking.adapter = smockingAdapter


        view.rvAlckohol.layoutManager = LinearLayoutManager(context)
        alcoAdapter = AlcogolAdapter()
        view.rvAlckohol.adapter = alcoAdapter


        view.rvJob.layoutManager = LinearLayoutManager(context)
        jobAdapter = JobAdapter()
        view.rvJob.adapter = jobAdapter


        view.rvRelationship.layoutManager = LinearLayoutManager(context)
        relationshipAdapter = RelationshipAdapter()
        view.rvRelationship.adapter = relationshipAdapter


        view.rvCharacter.layoutManager = LinearLayoutManager(context)
        // Same format as InterestedGenderIds: the full selection as ids joined by a comma and a
        // space.
        traitsAdapter = TraitsAdapter{list ->
            changes?.put("Traits", list.map { it.id }.joinToString())
        }
        view.rvCharacter.adapter = traitsAdapter

        view.heightSeekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                // Progress is an offset above R.integer.min_height. With min_height resolving to
                // 140, progress 35 shows and records 175. The label is set before the floor check
                // below.
                var newProgress = progress+resources.getInteger(R.integer.min_height)
                heightTextView.text = newProgress.toString()
                // A sum under min_height is recorded as min_height, and the bar is reset to 0.
                if (newProgress<resources.getInteger(R.integer.min_height)) {
                    seekBar.progress = 0
                    newProgress = resources.getInteger(R.integer.min_height)
                }
                // fromUser is not checked, so programmatic moves also record. updateHeight, called
                // from getHeight, records Height as soon as it changes the bar's progress.
                changes?.put("Height", newProgress)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }

        })

        view.weightSeekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Same offset scheme as height, using R.integer.min_weight. For example,
                // min_weight at 40 and progress 25 gives 65.
                var newProgress = progress+resources.getInteger(R.integer.min_weight)
                weightTextView.text = newProgress.toString()
                if (newProgress<resources.getInteger(R.integer.min_weight)) {
                    seekBar.progress = 0
                    newProgress = resources.getInteger(R.integer.min_weight)
                }
                // Like Height, this is also recorded when updateWeight changes the bar from
                // getWeight.
                changes?.put("Weight", newProgress)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }

        })

        loveEditText.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Empty text records nothing. Clearing the field keeps any value recorded earlier,
                // or else sends no InfoAboutLove at all. setText in getLoveInfo also passes
                // through here, so opening the section with stored text already records it.
                if (s!!.isNotEmpty()) {
                    changes?.put("InfoAboutLove", s)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Nothing
            }

        })

        familyEditText.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (s!!.isNotEmpty()) {
                    // Same rule as the love text: only non-empty text is recorded, including the
                    // text set by getFamilyInfo.
                    changes?.put("InfoAboutFamily", s)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Nothing
            }

        })

        sexEditText.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (s!!.isNotEmpty()) {
                    // Same rule again, including the text set by getSexInfo.
                    changes?.put("InfoAboutSex", s)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Nothing
            }

        })

        // Checked means hidden. The listener also runs when getInterestedInGenderList checks the
        // switch for an already hidden profile, which records true. changes!! expects onStart to
        // have created the map before any toggle.
        interestedInSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if(!isChecked){
                changes!!["IsInterestedGendersHidden"] = false
            }else{
                changes!!["IsInterestedGendersHidden"] = true
            }
        }

        // Same mapping for the gender section. Checking the switch in getGenderList for a hidden
        // profile records IsGenderHidden true.
        genderSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if(!isChecked){
                changes!!["IsGenderHidden"] = false
            }else{
                changes!!["IsGenderHidden"] = true
            }
        }

    }

    /**
     * Starts the save and reports the press as handled. The screen is left only through saveInfo's
     * goBack calls, which do not run when the update request fails.
     */
    override fun onBackPressed(): Boolean {
        saveInfo()
        return true
    }

    /**
     * Inverse of the listener's mapping: weight 80 with min_weight at 40 sets progress 40. A
     * change in progress fires the listener, which records Weight. A weight under min_weight gives
     * a negative progress, which SeekBar clamps to its range.
     */
    private fun updateWeight(weight: Int){
        weightSeekBar.progress = weight-resources.getInteger(R.integer.min_weight)
        weightTextView.text = weight.toString()
    }

    /**
     * Same inverse mapping for height. Example: height 175 with min_height at 140 sets progress
     * 35.
     */
    private fun updateHeight(height: Int){
        heightSeekBar.progress = height-resources.getInteger(R.integer.min_height)
        heightTextView.text = height.toString()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Installs the layout's toolbar as the activity's action bar and clears its title. Both
        // mainActivity and the view must exist at this point.
        mainActivity!!.setSupportActionBar(view!!.findViewById<Toolbar>(R.id.toolbar) as Toolbar?)
        val actionBar = mainActivity!!.supportActionBar
        actionBar!!.title = null

        // The toolbar's left button saves the same way the back press does.
        view!!.toolbarPublicLeft.setOnClickListener(View.OnClickListener {
            saveInfo()
        })
    }


    /**
     * Loads the trait options, shows the character section and marks every trait in
     * profile.traits, which must be non-null. The request runs on a new thread, and results come
     * back on the main thread, where the views are touched.
     */
    private fun getCharackterlist(){
        // Disposing the previous subscription drops any result still in flight, so only this
        // request reaches the views. Every loader below does the same.
        if (disposable!=null){
            disposable!!.dispose()
        }
        disposable = yammyService.value.traitListObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { t ->
                            view!!.character.visibility = View.VISIBLE
                            traitsAdapter.setList(t.data!!)
                            traitsAdapter.setActiveItems(profile!!.traits!!)
                            // The progress indicator is cleared on success and on error alike.
                            showProgress(false)
                        },
                        { e ->
                            Log.d(javaClass.name, "Can't traitListObservable" + e.message)
                            // On error the failure is only logged, and the section stays hidden.
                            showProgress(false)
                        }
                )
    }

    private fun getSexList(){
        if (disposable!=null){
            disposable!!.dispose()
        }
        disposable = yammyService.value.sexListObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { t ->
                            view!!.gender.visibility = View.VISIBLE
                            adapter.setList(t.data!!)
                            // Converted to Long so it can be compared with the ids of the loaded
                            // list.
                            val activeId:Long? = profile?.sexId?.toLong()
                            val list = t.data
                            // SexAdapter selects by id: the entry of the freshly loaded list with
                            // the profile's id is selected. If no entry matches, nothing is
                            // selected.
                            for (i in list!!.indices){
                                if (activeId!=null && list[i].id == activeId){
                                    adapter.setActive(list[i].id)
                                }
                            }
                            showProgress(false)
                        },
                        { e ->
                            Log.d(javaClass.name, "Can't sexListObservable" + e.message)
                            showProgress(false)
                        }
                )
    }

    /**
     * Loads the gender list with the flag false into the single-choice orientation section. It
     * marks the profile's genderId and restores the hidden switch.
     */
    private fun getGenderList(){
        if (disposable!=null){
            disposable!!.dispose()
        }
        disposable = yammyService.value.getGenderListObservable(false)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { t ->
                            view!!.orientation.visibility = View.VISIBLE
                            // When the stored profile's sexId is 2, the entry titled R.string.gay
                            // is retitled R.string.lesby before the list is shown. A list with no
                            // entry of exactly that title is shown unchanged. The check reads
                            // ProfileService.parseMyPublicProfile(), not the translated profile
                            // field.
                            if(ProfileService.parseMyPublicProfile().sexId==2){
                                // find returns only the first match, so at most one entry is
                                // retitled. The comparison uses getString in the app's current
                                // locale.
                                t.data!!.find { it.title==getString(R.string.gay) }?.title = getString(R.string.lesby)
                            }
                            genderAdapter.setList(t.data!!)
                            val activeId:Long? = profile?.genderId?.toLong()
                            val list = t.data
                            // Selection here is by position, unlike the sex list. If the entry
                            // with the profile's genderId, say id 5, sits at index 2, setActive(2)
                            // is called. A null or unmatched genderId makes no call.
                            for (i in list!!.indices){
                                if (activeId!=null && list[i].id == activeId){
                                    genderAdapter.setActive(i)
                                }
                            }
                            // Only a hidden profile touches the switch. Checking it fires the
                            // listener, which records IsGenderHidden true. profile must be
                            // non-null here.
                            if(profile!!.isGenderHidden){
                                genderSwitch.isChecked = true
                            }
                            showProgress(false)
                        },
                        { e ->
                            Log.d(javaClass.name, "Can't getGenderListObservable" + e.message)
                            showProgress(false)
                        }
                )
    }

    /**
     * Loads with the flag true into the multi-choice section and marks every gender in
     * profile.interestedGenders, which must be non-null.
     */
    private fun getInterestedInGenderList(){
        if (disposable!=null){
            disposable!!.dispose()
        }
        disposable = yammyService.value.getGenderListObservable(true)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { t ->
                            view!!.interestedIn.visibility = View.VISIBLE
                            // Same retitling as in getGenderList; a list with no entry titled
                            // R.string.gay is shown unchanged.
                            if(ProfileService.parseMyPublicProfile().sexId==2){
                                t.data!!.find { it.title==getString(R.string.gay) }?.title = getString(R.string.lesby)
                            }
                            interestedInGendersAdapter.setList(t.data!!)
                            val activeIds:List<Gender>? = profile?.interestedGenders
                            interestedInGendersAdapter.setActiveItems(activeIds!!)
                            if(profile!!.isInterestedGendersHidden){
                                interestedInSwitch.isChecked = true
                            }
                            showProgress(false)
                        },
                        { e ->
                            Log.d(javaClass.name, "Can't getGenderListObservable" + e.message)
                            showProgress(false)
                        }
                )
    }

    /**
     * The single-choice loaders from here to getJobslist share one shape: show the section, fill
     * the adapter, then activate the position whose id equals the profile's stored id. A null or
     * unmatched id leaves nothing selected. Errors are only logged.
     */
    private fun getRelationshipList(){
        if (disposable!=null){
            disposable!!.dispose()
        }
        disposable = yammyService.value.relationshipListObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { t ->
                            view!!.relationship.visibility = View.VISIBLE
                            relationshipAdapter.setList(t.data!!)
                            val activeId:Long? = profile?.relationshipId
                            val list = t.data
                            for (i in list!!.indices){
                                if (activeId!=null && list[i].id == activeId){
                                    relationshipAdapter.setActive(i)
                                }
                            }
                            showProgress(false)

                        },
                        { e ->
                            Log.d(javaClass.name, "Can't relationshipListObservable" + e.message)
                            showProgress(false)
                        }
                )
    }

    /**
     * Same shape as getRelationshipList, keyed by profile.liveWithId. saveInfo sends the choice as
     * LiveWithId.
     */
    private fun getLivingWithList(){
        if (disposable!=null){
            disposable!!.dispose()
        }
        disposable = yammyService.value.liveWithListObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { t ->
                            view!!.living.visibility = View.VISIBLE
                            livingAdapter.setList(t.data!!)
                            val activeId:Long? = profile?.liveWithId
                            val list = t.data
                            for (i in list!!.indices){
                                if (activeId!=null && list[i].id == activeId){
                                    livingAdapter.setActive(i)
                                }
                            }
                            showProgress(false)

                        },
                        { e ->
                            Log.d(javaClass.name, "Can't liveWithListObservable" + e.message)
                            showProgress(false)
                        }
                )
    }

    /**
     * Same shape, keyed by profile.kidId. The choice is sent as KidId.
     */
    private fun getKidsList(){
        if (disposable!=null){
            disposable!!.dispose()
        }
        disposable = yammyService.value.kidListObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { t ->
                            view!!.kids.visibility = View.VISIBLE
                            kidsAdapter.setList(t.data!!)
                            val activeId:Long? = profile?.kidId
                            val list = t.data
                            for (i in list!!.indices){
                                if (activeId!=null && list[i].id == activeId){
                                    kidsAdapter.setActive(i)
                                }
                            }
                            showProgress(false)

                        },
                        { e ->
                            Log.d(javaClass.name, "Can't kidListObservable" + e.message)
                            showProgress(false)
                        }
                )
    }

    /**
     * Same shape, keyed by profile.bodyTypeId. The choice is sent as BodyTypeId.
     */
    private fun getBodyTypeList(){
        if (disposable!=null){
            disposable!!.dispose()
        }
        disposable = yammyService.value.bodyTypeListObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { t ->
                            view!!.bodyType.visibility = View.VISIBLE
                            bodyTypeAdapter.setList(t.data!!)
                            val activeId:Long? = profile?.bodyTypeId
                            val list = t.data
                            for (i in list!!.indices){
                                if (activeId!=null && list[i].id == activeId){
                                    bodyTypeAdapter.setActive(i)
                                }
                            }
                            showProgress(false)

                        },
                        { e ->
                            Log.d(javaClass.name, "Can't bodyTypeListObservable" + e.message)
                            showProgress(false)
                        }
                )
    }

    /**
     * Same shape, keyed by profile.smokingId. saveInfo reads the choice through the adapter's
     * activeItem property and sends it as SmokingId.
     */
    private fun getSmockingList(){
        if (disposable!=null){
            disposable!!.dispose()
        }
        disposable = yammyService.value.smokingListObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { t ->
                            view!!.smocking.visibility = View.VISIBLE
                            smockingAdapter.setList(t.data!!)
                            val activeId:Long? = profile?.smokingId
                            val list = t.data
                            for (i in list!!.indices){
                                if (activeId!=null && list[i].id == activeId){
                                    smockingAdapter.setActive(i)
                                }
                            }
                            showProgress(false)

                        },
                        { e ->
                            Log.d(javaClass.name, "Can't smokingListObservable" + e.message)
                            showProgress(false)
                        }
                )
    }

    /**
     * Same shape, keyed by profile.alcoholId. The choice is sent as AlcoholId.
     */
    private fun getAlcoList(){
        if (disposable!=null){
            disposable!!.dispose()
        }
        disposable = yammyService.value.alcoholListObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { t ->
                            view!!.alckohol.visibility = View.VISIBLE
                            alcoAdapter.setList(t.data!!)
                            val activeId:Long? = profile?.alcoholId
                            val list = t.data
                            for (i in list!!.indices){
                                if (activeId!=null && list[i].id == activeId){
                                    alcoAdapter.setActive(i)
                                }
                            }
                            showProgress(false)

                        },
                        { e ->
                            Log.d(javaClass.name, "Can't alcoholListObservable" + e.message)
                            showProgress(false)
                        }
                )
    }

    /**
     * Same shape, keyed by profile.jobId. The choice is sent as JobId.
     */
    private fun getJobslist(){
        if (disposable!=null){
            disposable!!.dispose()
        }
        disposable = yammyService.value.jobListObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { t ->
                            view!!.job.visibility = View.VISIBLE
                            jobAdapter.setList(t.data!!)
                            val activeId:Long? = profile?.jobId
                            val list = t.data
                            for (i in list!!.indices){
                                if (activeId!=null && list[i].id == activeId){
                                    jobAdapter.setActive(i)
                                }
                            }
                            showProgress(false)

                        },
                        { e ->
                            Log.d(javaClass.name, "Can't jobListObservable" + e.message)
                            showProgress(false)
                        }
                )
    }

    /**
     * Shows the height section, first labelling it from the bar's current offset, then moving the
     * bar to the stored height. profile.height must be non-null. Because changes already exists, a
     * move also records Height.
     */
    private fun getHeight(){
        view!!.findViewById<View>(R.id.height).visibility = View.VISIBLE
        val height = view!!.heightSeekBar.progress+resources.getInteger(R.integer.min_height)
        view!!.heightTextView.text = height.toString()
        updateHeight(profile?.height!!)
    }

    /**
     * Same as getHeight for weight. profile.weight must be non-null, and a move of the bar records
     * Weight.
     */
    private fun getWeight(){
        view!!.weight.visibility = View.VISIBLE
        val weight = view!!.weightSeekBar.progress+resources.getInteger(R.integer.min_weight)
        view!!.weightTextView.text = weight.toString()
        updateWeight(profile?.weight!!)
    }

    /**
     * Shows the love text section and fills it only when the profile holds a value. setText runs
     * the watcher, so non-empty stored text is recorded as InfoAboutLove.
     */
    private fun getLoveInfo(){
        view!!.whatIsLoveForYou.visibility = View.VISIBLE
        if (profile!=null){
            profile?.infoAboutLove?.let {
                loveEditText.setText(it) }
        }
    }

    /**
     * Same as getLoveInfo for the family text. Non-empty stored text is recorded as
     * InfoAboutFamily.
     */
    private fun getFamilyInfo(){
        view!!.whatIsFamilyForYou.visibility = View.VISIBLE
        if (profile!=null){
            profile?.infoAboutFamily?.let {
                familyEditText.setText(it) }
        }
    }

    /**
     * Same as getLoveInfo for the sex text. Non-empty stored text is recorded as InfoAboutSex.
     */
    private fun getSexInfo(){
        view!!.whatIsSexForYou.visibility = View.VISIBLE
        if (profile!=null){
            profile?.infoAboutSex?.let {
                sexEditText.setText(it) }
        }
    }

    /**
     * Adds each single-choice adapter's current selection to the edits the listeners already
     * recorded, then sends everything in one update. Only adapters that report an active item add
     * a key. Gender, interested genders, traits, the seek bars, the texts and the switches are not
     * read here; they reach changes only through their listeners.
     */
    private fun saveInfo(){
        val sexId = adapter.activeSexId
        if (sexId!=null){
            // activeSexId is converted to Long for the request, matching the Long ids used in
            // getSexList.
            changes?.put("SexId", sexId.toLong())
        }
        val relationship = relationshipAdapter.getActiveItem()
        if (relationship!=null){
            changes?.put("RelationshipId", relationship.id)
        }
        val liveWith = livingAdapter.getActiveItem()
        if (liveWith!=null){
            changes?.put("LiveWithId", liveWith.id)
        }
        val kid = kidsAdapter.getActiveItem()
        if (kid!=null){
            changes?.put("KidId", kid.id)
        }

        val bodyType = bodyTypeAdapter.getActiveItem()
        if (bodyType!=null){
            changes?.put("BodyTypeId", bodyType.id)
        }

        val smoking = smockingAdapter.activeItem
        if (smoking!=null){
            changes?.put("SmokingId", smoking.id)
        }

        val alcohol = alcoAdapter.getActiveItem()
        if (alcohol!=null){
            changes?.put("AlcoholId", alcohol.id)
        }

        val job = jobAdapter.getActiveItem()
        if (job!=null){
            changes?.put("JobId", job.id)
        }
        // A request goes out only if something was recorded; otherwise the screen closes at once.
        // On a failed request the user is told and goBack is not called, so the screen stays open
        // and the edits remain in changes.
        if (changes!!.size>0){
            // The save request is held in disposable, so onDestroy disposes it if the fragment is
            // destroyed before it completes.
            disposable = yammyService.value.updateMyPublicProfileObservable(changes!!)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { t ->
                                sendDataChangedEvent()
                                goBack()
                            },
                            { e ->
                                Log.d(javaClass.name, "Can't updateMyPublicProfileObservable" + e.message)
                                App.toast(getString(R.string.connection_errror_chk_inet))
                            }
                    )
        }else{
            goBack()
        }
    }

    /**
     * Sets the Amplitude user property info_type to "About me" and logs an "Info change" event. If
     * building the JSON threw, the exception is only printed, and the object is still passed to
     * setUserProperties.
     */
    fun sendDataChangedEvent(){
        val eventObject = JSONObject()
        try {
            eventObject.put("info_type", "About me")
        }catch (e:JSONException ){
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(eventObject)
        Amplitude.getInstance().logEvent("Info change")
    }

    /**
     * Disposes whichever request disposable last held, whether a loader or the save, so its
     * callbacks no longer run against this fragment's views.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

}
