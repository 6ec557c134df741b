/*
 * Lets the user set one private-profile field, chosen by the type string given to newInstance, and
 * then saves the edits to the server. onViewCreated reads the cached private profile from Prefs
 * and sets up two sliders and four selectable lists. onStart then fills only the section that
 * matches the type, either from an option list cached in Prefs or, when none is cached, from the
 * service, which also caches the result. Slider releases go into the changes map, and saveInfo
 * adds the active list ids before posting the map. On success getPrivateProfile refreshes both
 * cached profiles and replaces this screen with the profile screen.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amplitude.api.Amplitude
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.my_public_profile.SexHorizontsAdapter
import com.velrato.yammypremium.adapters.my_public_profile.SexWhenAdapter
import com.velrato.yammypremium.adapters.my_public_profile.SexWhereAdapter
import com.velrato.yammypremium.adapters.my_public_profile.SexWithAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.models.PrivateProfile
import com.velrato.yammypremium.models.dictionary.FirstSexWhen
import com.velrato.yammypremium.models.dictionary.FirstSexWhere
import com.velrato.yammypremium.models.dictionary.FirstSexWith
import com.velrato.yammypremium.models.dictionary.ReadyToNewSexHorizon
import com.velrato.yammypremium.util.convertStringToProfile

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * The back press and the toolbar's left button both lead to saveInfo. Leaving this screen
 * therefore either posts the collected changes or just goes back when nothing was edited.
 */
class FragmentPrivateInfoVariants : BaseFragment() {
    companion object {
        val LOG_TAG = "FragmentEditAboutMyselfVariants"
        private val ARG_TYPE = "arg_type"

        /**
         * The type is kept in the arguments so it survives fragment re-creation. onStart reads it
         * back. It must be one of the six keys matched there, or no section is filled.
         */
        fun newInstance(type: String): FragmentPrivateInfoVariants {
            val args = Bundle()
            args.putString(ARG_TYPE, type)
            val fragment = FragmentPrivateInfoVariants()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * One slot is shared by the list fetches, the save request and the profile reload that follows
     * it. Each caller replaces the previous subscription, so only the latest one can be cancelled
     * in onDestroy.
     */
    private var disposable: Disposable? = null
    private lateinit var firstSexWithAdapter: SexWithAdapter
    private lateinit var firstSexWhenAdapter: SexWhenAdapter
    private lateinit var firstSexWhereAdapter: SexWhereAdapter
    private lateinit var firstSexHorizontsAdapter: SexHorizontsAdapter
    private var profile: PrivateProfile? = null
    private var changes: HashMap<String, Any?>? = null

    override fun onStart() {
        super.onStart()
        showTabs(false)
        // A fragment built without newInstance has no arguments, so the non-null assertion throws
        // here.
        val type = arguments!!.getString(ARG_TYPE)
        // The map is created on the first start and kept afterwards, so edits made before the
        // fragment was stopped are kept.
        if (changes == null) changes = HashMap()

        // When no user is logged in, no section is filled, but the fonts below are still applied.
        if (loginService.value!!.isLoggedIn) {
            if (type != null) {
                // Each key calls exactly one loader. An unknown key leaves every section as the
                // layout inflated it.
                when (type) {
                    "firstSexReadyLayout" -> getFirstSexHorizontslist()
                    "firstSexWithText" -> getFirstSexWithlist()
                    "brestLengthLayout" -> getBrestSize()
                    "firstSexWhenLayout" -> getFirstSexWhenlist()
                    "penisLengthLayout" -> getPenisLength()
                    "firstSexWhereLayout" -> getFirstSexWherelist()
                }
            }
        }

        // Fonts are set on every start and on every section's views, whichever type was requested.
        changeFontInTextViewBold(view!!.findViewById(R.id.toolbarTitle))
        changeFontInTextView(view!!.findViewById(R.id.firstSexWithText))
        changeFontInTextView(view!!.findViewById(R.id.firstSexWhenText))
        changeFontInTextView(view!!.findViewById(R.id.firstSexWhereText))
        changeFontInTextView(view!!.findViewById(R.id.newHorizontsText))
        changeFontInTextView(view!!.findViewById(R.id.text3))
        changeFontInTextView(view!!.findViewById(R.id.penisLengthView))
        changeFontInTextView(view!!.findViewById(R.id.text9))
        changeFontInTextView(view!!.findViewById(R.id.text4))
        changeFontInTextView(view!!.findViewById(R.id.brestView))
    }

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_edit_private_info_variants, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Gson returns null for a null string, so profile stays null when nothing is cached under
        // my_profile_private. This runs before onStart, so profile and the four adapters are ready
        // when the loaders use them.
        profile = Gson().fromJson(Prefs.getString("my_profile_private", null), PrivateProfile::class.java)

        // The progress track and the thumb are both tinted black with SRC_IN.
        view.findViewById<SeekBar>(R.id.brestSeekBar).progressDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)
        view.findViewById<SeekBar>(R.id.brestSeekBar).thumb.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)
        view.findViewById<SeekBar>(R.id.brestSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The label shows progress plus one, so progress 0 shows 1 and progress 4 shows 5.
                // getBrestSize applies the reverse offset when it restores a value.
                view.findViewById<TextView>(R.id.brestView).text = (seekBar.progress + 1).toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The value is written only when the finger lifts, so the map gets the final label
                // text and not every step of the drag. Both sliders write the same key, so only
                // one size value is ever sent.
                changes!!["PenisLengthOrBreastSize"] = view.findViewById<TextView>(R.id.brestView).text.toString()
            }
        })

        view.findViewById<SeekBar>(R.id.penisSeekBar).progressDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)
        view.findViewById<SeekBar>(R.id.penisSeekBar).thumb.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)
        view.findViewById<SeekBar>(R.id.penisSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // This slider's label is offset by ten: progress 0 shows 10 and progress 5 shows
                // 15. getPenisLength subtracts the same ten.
                view.findViewById<TextView>(R.id.penisLengthView).text = (seekBar.progress + 10).toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                changes!!["PenisLengthOrBreastSize"] = view.findViewById<TextView>(R.id.penisLengthView).text.toString()
            }
        })

        // Each list gets a vertical LinearLayoutManager and its own adapter. The lateinit adapters
        // must be assigned here before the loaders and saveInfo read them.
        view.findViewById<RecyclerView>(R.id.rvFirstSexWith).layoutManager = LinearLayoutManager(context)
        firstSexWithAdapter = SexWithAdapter()
        view.findViewById<RecyclerView>(R.id.rvFirstSexWith).adapter = firstSexWithAdapter

        view.findViewById<RecyclerView>(R.id.rvFirstSexWhen).layoutManager = LinearLayoutManager(context)
        firstSexWhenAdapter = SexWhenAdapter()
        view.findViewById<RecyclerView>(R.id.rvFirstSexWhen).adapter = firstSexWhenAdapter

        view.findViewById<RecyclerView>(R.id.rvFirstSexWhere).layoutManager = LinearLayoutManager(context)
        firstSexWhereAdapter = SexWhereAdapter()
        view.findViewById<RecyclerView>(R.id.rvFirstSexWhere).adapter = firstSexWhereAdapter

        view.findViewById<RecyclerView>(R.id.rvNewHorizonts).layoutManager = LinearLayoutManager(context)
        firstSexHorizontsAdapter = SexHorizontsAdapter()
        view.findViewById<RecyclerView>(R.id.rvNewHorizonts).adapter = firstSexHorizontsAdapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The toolbar becomes the activity's action bar with its title cleared. The visible
        // heading is the toolbarTitle view that onStart styles.
        mainActivity!!.setSupportActionBar(view!!.findViewById(R.id.toolbar))
        mainActivity!!.supportActionBar!!.setTitle(null)

        // The left toolbar area works as a back button that saves first.
        view!!.findViewById<LinearLayout>(R.id.toolbarPublicLeft).setOnClickListener { saveInfo() }
    }

    override fun onBackPressed(): Boolean {
        saveInfo()
        return true
    }

    /**
     * Loads the options cache-first. A non-empty FirstSexWith entry in Prefs is parsed directly,
     * otherwise the list is fetched and stored under that key for next time.
     */
    private fun getFirstSexWithlist() {
        val gson = Gson()
        val json = Prefs.getString("FirstSexWith", "")

        if (json.isNotEmpty()) {
            // Parsing into an untyped list makes Gson build a LinkedTreeMap for each element and a
            // Double for each number. That is why each field below is cast by hand.
            val data: List<*> = gson.fromJson(json, MutableList::class.java)
            view!!.findViewById<LinearLayout>(R.id.firstSexWithLayout).visibility = View.VISIBLE
            val list = arrayListOf<FirstSexWith>()
            for (o in data) {
                (o as LinkedTreeMap<*, *>)
                val firstSexWith = FirstSexWith()
                // Gson gives numbers back as doubles, so an Id of 3 arrives as 3.0 and becomes 3L
                // here.
                firstSexWith.id = (o["Id"] as Double).toLong()
                firstSexWith.title = o["Title"] as String?
                firstSexWith.setMaleFormatted(o["MaleFormatted"] as String?)
                firstSexWith.setFemaleFormatted(o["FemaleFormatted"] as String?)
                list.add(firstSexWith)
            }
            firstSexWithAdapter.setList(list)

            // The saved choice is highlighted by its position. indexOfFirst gives -1 when the
            // saved id is not in the list.
            if (profile!!.firstSexWithId != null) {
                val index = list.indexOfFirst { it.id == profile!!.firstSexWithId!!.toLong() }
                firstSexWithAdapter.setActive(index)
            }
        } else {
            // Any request still in flight is cancelled, because the shared slot is about to be
            // overwritten.
            if (disposable != null)
                disposable!!.dispose()

            disposable = yammyService.value!!.firstSexWithListObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        Prefs.putString("FirstSexWith", Gson().toJson(response.data))

                        view!!.findViewById<LinearLayout>(R.id.firstSexWithLayout).visibility = View.VISIBLE
                        val data = response.data
                        firstSexWithAdapter.setList(data!!)

                        val index = data.indexOfFirst { it.id == profile!!.firstSexWithId!!.toLong() }
                        firstSexWithAdapter.setActive(index)

                        showProgress(false)
                    },
                    { error ->
                        Log.d(javaClass.name, "Can't firstSexWithListObservable" + error.message)
                        showProgress(false)
                    })
        }
    }

    /**
     * Same cache-first flow as getFirstSexWithlist, using the Prefs key FirstSexWhen, the When
     * adapter and firstSexWhenId.
     */
    private fun getFirstSexWhenlist() {
        val gson = Gson()
        val json = Prefs.getString("FirstSexWhen", "")

        if (json.isNotEmpty()) {
            val data: List<*> = gson.fromJson(json, MutableList::class.java)
            view!!.findViewById<LinearLayout>(R.id.firstSexWhenLayout).visibility = View.VISIBLE
            val list = arrayListOf<FirstSexWhen>()
            for (o in data) {
                (o as LinkedTreeMap<*, *>)
                val firstSexWhen = FirstSexWhen()
                firstSexWhen.id = (o["Id"] as Double).toLong()
                firstSexWhen.title = o["Title"] as String?
                firstSexWhen.setMaleFormatted(o["MaleFormatted"] as String?)
                firstSexWhen.setFemaleFormatted(o["FemaleFormatted"] as String?)
                list.add(firstSexWhen)
            }
            firstSexWhenAdapter.setList(list)

            if (profile!!.firstSexWhenId != null) {
                val index = list.indexOfFirst { it.id == profile!!.firstSexWhenId!!.toLong() }
                firstSexWhenAdapter.setActive(index)
            }
        } else {
            if (disposable != null)
                disposable!!.dispose()

            disposable = yammyService.value!!.firstSexWhenListObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        Prefs.putString("FirstSexWhen", Gson().toJson(response.data))

                        view!!.findViewById<LinearLayout>(R.id.firstSexWhenLayout).visibility = View.VISIBLE
                        val data = response.data
                        firstSexWhenAdapter.setList(data!!)

                        val index = data.indexOfFirst { it.id == profile!!.firstSexWhenId!!.toLong() }
                        firstSexWhenAdapter.setActive(index)

                        showProgress(false)
                    },
                    { error ->
                        Log.d(this.javaClass.name, "Can't firstSexWhenListObservable" + error.message)
                        showProgress(false)
                    })
        }
    }

    /**
     * Same cache-first flow as getFirstSexWithlist, using the Prefs key FirstSexWhere, the Where
     * adapter and firstSexWhereId.
     */
    private fun getFirstSexWherelist() {
        val gson = Gson()
        val json = Prefs.getString("FirstSexWhere", "")

        if (json.isNotEmpty()) {
            val data: List<*> = gson.fromJson(json, MutableList::class.java)
            view!!.findViewById<LinearLayout>(R.id.firstSexWhereLayout).visibility = View.VISIBLE
            val list = arrayListOf<FirstSexWhere>()
            for (o in data) {
                (o as LinkedTreeMap<*, *>)
                val firstSexWhere = FirstSexWhere()
                firstSexWhere.id = (o["Id"] as Double).toLong()
                firstSexWhere.title = o["Title"] as String?
                firstSexWhere.setMaleFormatted(o["MaleFormatted"] as String?)
                firstSexWhere.setFemaleFormatted(o["FemaleFormatted"] as String?)
                list.add(firstSexWhere)
            }
            firstSexWhereAdapter.setList(list)

            if (profile!!.firstSexWhereId != null) {
                val index = list.indexOfFirst { it.id == profile!!.firstSexWhereId!!.toLong() }
                firstSexWhereAdapter.setActive(index)
            }
        } else {
            if (disposable != null)
                disposable!!.dispose()

            disposable = yammyService.value!!.firstSexWhereListObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        Prefs.putString("FirstSexWhere", Gson().toJson(response.data))

                        view!!.findViewById<LinearLayout>(R.id.firstSexWhereLayout).visibility = View.VISIBLE
                        val data = response.data
                        firstSexWhereAdapter.setList(data!!)

                        val index = data.indexOfFirst { it.id == profile!!.firstSexWhereId!!.toLong() }
                        firstSexWhereAdapter.setActive(index)

                        showProgress(false)
                    },
                    { error ->
                        Log.d(this.javaClass.name, "Can't firstSexWhereListObservable" + error.message)
                        showProgress(false)
                    })
        }
    }

    /**
     * Same cache-first flow, using the Prefs key ReadyToNewSexHorizon and readyToNewSexHorizonsId.
     * The result is shown in the newHorizonts section.
     */
    private fun getFirstSexHorizontslist() {
        val gson = Gson()
        val json = Prefs.getString("ReadyToNewSexHorizon", "")

        if (json.isNotEmpty()) {
            val data: List<*> = gson.fromJson(json, MutableList::class.java)
            view!!.findViewById<LinearLayout>(R.id.newHorizontsLayout).visibility = View.VISIBLE
            val list = arrayListOf<ReadyToNewSexHorizon>()
            for (o in data) {
                (o as LinkedTreeMap<*, *>)
                val firstSexHorizont = ReadyToNewSexHorizon()
                firstSexHorizont.id = (o["Id"] as Double).toLong()
                firstSexHorizont.title = o["Title"] as String?
                firstSexHorizont.setMaleFormatted(o["MaleFormatted"] as String?)
                firstSexHorizont.setFemaleFormatted(o["FemaleFormatted"] as String?)
                list.add(firstSexHorizont)
            }
            firstSexHorizontsAdapter.setList(list)

            if (profile!!.readyToNewSexHorizonsId != null) {
                val index = list.indexOfFirst { it.id == profile!!.readyToNewSexHorizonsId!!.toLong() }
                firstSexHorizontsAdapter.setActive(index)
            }
        } else {
            if (disposable != null)
                disposable!!.dispose()

            disposable = yammyService.value!!.readyToNewSexHorizontListObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        Prefs.putString("ReadyToNewSexHorizon", Gson().toJson(response.data))

                        view!!.findViewById<LinearLayout>(R.id.newHorizontsLayout).visibility = View.VISIBLE
                        val data = response.data
                        firstSexHorizontsAdapter.setList(data!!)

                        val index = data.indexOfFirst { it.id == profile!!.readyToNewSexHorizonsId!!.toLong() }
                        firstSexHorizontsAdapter.setActive(index)

                        showProgress(false)
                    },
                    { error ->
                        Log.d(this.javaClass.name, "Can't readyToNewSexHorizontListObservable" + error.message)
                        showProgress(false)
                    })
        }

    }

    /**
     * An unsaved slider value in changes takes priority over the cached profile, so an edit made
     * before the screen was stopped is shown again. The stored text is parsed as an integer: "17"
     * sets progress 7.
     */
    private fun getPenisLength() {
        val length = changes?.get("PenisLengthOrBreastSize") as String? ?: profile?.penisLengthOrBreastSize
        if (length == null || length.isEmpty()) {
            view!!.findViewById<TextView>(R.id.penisLengthView).text = getString(R.string.not_set)
        } else {
            view!!.findViewById<TextView>(R.id.penisLengthView).text = length.toString()
            view!!.findViewById<SeekBar>(R.id.penisSeekBar).progress = length.toInt() - 10
        }
    }

    /**
     * Same priority as getPenisLength, but with an offset of one: a stored "3" sets progress 2.
     */
    private fun getBrestSize() {
        val length = changes?.get("PenisLengthOrBreastSize") as String? ?: profile?.penisLengthOrBreastSize
        if (length == null || length.isEmpty()) {
            view!!.findViewById<TextView>(R.id.brestView).text = getString(R.string.not_set)
        } else {
            view!!.findViewById<TextView>(R.id.brestView).text = length.toString()
            view!!.findViewById<SeekBar>(R.id.brestSeekBar).progress = length.toInt() - 1
        }
    }

    /**
     * Copies each list's active item id into changes under the server's field names, then decides
     * whether anything needs sending. Active items are copied even when they were only
     * preselected, so the map can be non-empty without any user edit.
     */
    private fun saveInfo() {
        // Save info
        showProgress(true)
        val idFirstSexWith = firstSexWithAdapter.activeItem
        if (idFirstSexWith != null && changes != null) {
            changes!!["FirstSexWith"] = idFirstSexWith.id
        }
        val idFirstSexWhen = firstSexWhenAdapter.getActiveItem()
        if (idFirstSexWhen != null && changes != null) {
            changes!!["FirstSexWhen"] = idFirstSexWhen.id
        }
        val idFirstSexWhere = firstSexWhereAdapter.activeItem
        if (idFirstSexWhere != null && changes != null) {
            changes!!["FirstSexWhere"] = idFirstSexWhere.id
        }
        val idFirstSexHorizont = firstSexHorizontsAdapter.getActiveItem()
        if (idFirstSexHorizont != null && changes != null) {
            changes!!["ReadyToNewSexHorizons"] = idFirstSexHorizont.id
        }

        // The update is sent only when the user changed something: one of the four lists reports a
        // click, or a slider was moved (its value is in the map). Otherwise the screen just closes.
        if (changes!!.size > 0 && (firstSexHorizontsAdapter.getClicked() || firstSexWhereAdapter.clicked || firstSexWhenAdapter.getClicked() || firstSexWithAdapter.clicked || changes!!.containsKey("PenisLengthOrBreastSize"))) {
            if (disposable != null)
                disposable!!.dispose()
            // The whole map is posted with the current access token. The spinner shown above stays
            // visible until getPrivateProfile finishes.
            disposable = yammyService2.value!!.updateMyPrivateProfileObservable(loginService.value!!.accessToken, changes!!)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        getPrivateProfile()
                    },
                    { error ->
                        Log.d(javaClass.name, "Can't updateMyPrivateProfileObservable" + error.message)
                        // When the update fails the screen stays open, so the edits are kept.
                        showProgress(false)
                    })
        } else {
            // The spinner started above is hidden again in onStop.
            goBack()
        }
    }

    private fun getPrivateProfile() {
        // Both requests are zipped. The success handler runs once both have answered, and an error
        // from either goes to the single error handler.
        val privateProfileObservable = yammyService.value!!.getPrivateProfileInfoObservable(0L)
        val publicProfileObservable = yammyService.value!!.getPublicProfileInfoObservable(0L, 0)
        // Each result pair holds the private profile first and the public profile, delivered as
        // raw string data, second.
        val combinedObservable = privateProfileObservable.zipWith(publicProfileObservable, BiFunction<ModelSimpleResponse<PrivateProfile>, ModelSimpleResponse<String>, Pair<ModelSimpleResponse<PrivateProfile>, ModelSimpleResponse<String>>> { t, u -> Pair(t, u) })

        disposable = combinedObservable.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    val gson = Gson()
                    val privateProfile = gson.toJson(response.first.data)

                    val data = response.second.data!!
                    // The public profile arrives as a string. It is converted with
                    // convertStringToProfile and then serialized again under my_profile_public.
                    Prefs.putString("my_profile_public", gson.toJson(convertStringToProfile(data)))

                    Prefs.putString("my_profile_private", privateProfile)
                    // Both timestamps come from elapsedRealtime, which counts time since boot.
                    // They can only be compared with other elapsedRealtime readings from the same
                    // boot.
                    Prefs.putLong("time_of_update_private", SystemClock.elapsedRealtime())
                    Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())

                    showProgress(false)
                    // Progress is hidden before the profile screen replaces this one, so the next
                    // screen starts without the spinner.
                    mainActivity!!.hardReplaceFragment(NewMyProfileFragment.newInstance(true))
                },
                { error ->
                    Log.d(javaClass.name, "Can't getPrivateProfileInfoObservable" + error.message)
                    showProgress(false)
                })
    }

    /**
     * Sets the analytics user property info_type to About me and logs an Info change event through
     * the Amplitude singleton. A JSONException from put is printed, and the event is logged
     * anyway.
     */
    fun sendDataChangedEvent() {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("info_type", "About me")
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(eventProperties)
        Amplitude.getInstance().logEvent("Info change")
    }

    /**
     * Only the subscription held in the shared slot is cancelled. Any earlier one was already
     * disposed or overwritten when it was replaced.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null) {
            disposable!!.dispose()
        }
    }

    /**
     * Brings back the tabs hidden in onStart and clears any spinner still showing, for example
     * after a failed save when the user leaves.
     */
    override fun onStop() {
        super.onStop()
        showTabs(true)
        showProgress(false)
    }
}
