/*
 * A fragment that lets a logged-in user pick one option for one private-profile question, such as
 * sex frequency or readiness, chosen by the type string passed to newInstance. onViewCreated reads
 * the cached private profile and wires five RecyclerViews to their adapters. onStart then fills
 * and reveals the one section that matches the type, either from a JSON list cached in Prefs or
 * from a yammyService request whose result is cached for next time. Back or the toolbar's left
 * area runs saveInfo, which sends the picked ids and then reloads both profiles in one zipped
 * request. When that reload succeeds, the fragment is replaced with NewMyProfileFragment. One
 * disposable field holds whichever request was started last, and onDestroy disposes only that one.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amplitude.api.Amplitude
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.my_public_profile.FirstReadyAdapter
import com.velrato.yammypremium.adapters.my_public_profile.FrequencyAdapter
import com.velrato.yammypremium.adapters.my_public_profile.PassionsAdapter
import com.velrato.yammypremium.adapters.my_public_profile.VideoAdapter
import com.velrato.yammypremium.adapters.my_public_profile.VirtAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.models.PrivateProfile
import com.velrato.yammypremium.models.dictionary.HaveFilmedHomeSex
import com.velrato.yammypremium.models.dictionary.ReadyToFirstSex
import com.velrato.yammypremium.models.dictionary.SexFrequency
import com.velrato.yammypremium.models.dictionary.SexPassion
import com.velrato.yammypremium.models.dictionary.VirtualSex
import com.velrato.yammypremium.util.convertStringToProfile
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject

/**
 * Shows one of five option sections, selected by the ARG_TYPE argument, and saves the chosen
 * option back to the private profile.
 */
class FragmentPrivateDataVariants : BaseFragment() {


    /**
     * All five adapters are created in onViewCreated, which runs before onStart and before any
     * back press. saveInfo reads every one of them, even though only one section is filled on each
     * visit.
     */
    private lateinit var virtAdapter: VirtAdapter
    private lateinit var frequencyAdapter: FrequencyAdapter
    private lateinit var passionsAdapter: PassionsAdapter
    private lateinit var firstReadyAdapter: FirstReadyAdapter
    private lateinit var videoAdapter: VideoAdapter
    /**
     * Shared by the list loaders, the update request and the profile reload. Each list loader and
     * saveInfo dispose the previous request before storing a new one.
     */
    private var disposable: Disposable? = null

    /**
     * Parsed from the "my_profile_private" pref in onViewCreated. The loaders use it to preselect
     * the user's current answer.
     */
    private var profile: PrivateProfile? = null

    /**
     * Maps a server field name to the selected option id. It is rebuilt empty in onStart and
     * filled in saveInfo.
     */
    private var changes: HashMap<String, Any>? = null


    override fun onStart() {
        super.onStart()

        // onStop shows the tabs again, so they stay hidden only while this screen is visible.
        showTabs(false)

        // The fragment must be created through newInstance; without arguments the !! throws.
        val type = arguments!!.getString(ARG_TYPE)

        // A new map on every start, so ids gathered on an earlier visit are never sent again.
        changes = HashMap()

        // If the user is not logged in, or the type matches none of the five keys, no loader runs
        // and this code reveals no section.
        if (loginService.value!!.isLoggedIn && type != null) {

          // Each key names the section layout its loader reveals. For example, "passionLayout"
          // runs getPassionList, which makes R.id.passionLayout visible.
          when (type) {
                "frequencyLayout" -> {
                    getFrequencyList()
                }

                "virtualSexLayout" -> {
                    getVirtList()
                }

                "readyLayout" -> {
                    getFirstReadyList()
                }

                "passionLayout" -> {
                    getPassionList()
                }

                "videoLayout" -> {
                    getVideoList()
                }
            }
        }

        // Fonts are applied to the toolbar title and to all five section headings, whichever
        // section is shown.
        var toolbar = requireView().findViewById<TextView>(R.id.toolbarTitle)
        changeFontInTextViewBold(toolbar)

        var tvVirtSex = requireView().findViewById<TextView>(R.id.virtualSexText)
        changeFontInTextView(tvVirtSex)

        var tvFreg = requireView().findViewById<TextView>(R.id.freguencyText)
        changeFontInTextView(tvFreg)

        var tvPassion = requireView().findViewById<TextView>(R.id.passionText)
        changeFontInTextView(tvPassion)

        var tvVideo = requireView().findViewById<TextView>(R.id.videoText)
        changeFontInTextView(tvVideo)

        var tvReady = requireView().findViewById<TextView>(R.id.readyText)
        changeFontInTextView(tvReady)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_private_data_variants, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reads the private profile cached by getPrivateProfile (key "my_profile_private").
        profile = Gson().fromJson<PrivateProfile>(Prefs.getString("my_profile_private", null), PrivateProfile::class.java)

        // The same three steps repeat for each section: a vertical LinearLayoutManager, a new
        // adapter, and binding the adapter to its RecyclerView.
        requireView().findViewById<RecyclerView>(R.id.rvVirtualSex).setLayoutManager(LinearLayoutManager(context))
         virtAdapter = VirtAdapter()
         requireView().findViewById<RecyclerView>(R.id.rvVirtualSex).setAdapter(virtAdapter)

        requireView().findViewById<RecyclerView>(R.id.rvFreguency).setLayoutManager(LinearLayoutManager(context))
         frequencyAdapter = FrequencyAdapter()
         requireView().findViewById<RecyclerView>(R.id.rvFreguency).setAdapter(frequencyAdapter)

        requireView().findViewById<RecyclerView>(R.id.rvPassion).setLayoutManager(LinearLayoutManager(context))
         passionsAdapter = PassionsAdapter()
         requireView().findViewById<RecyclerView>(R.id.rvPassion).setAdapter(passionsAdapter)

        requireView().findViewById<RecyclerView>(R.id.rvReady).setLayoutManager(LinearLayoutManager(context))
         firstReadyAdapter = FirstReadyAdapter()
         requireView().findViewById<RecyclerView>(R.id.rvReady).setAdapter(firstReadyAdapter)


        requireView().findViewById<RecyclerView>(R.id.rvVideo).setLayoutManager(LinearLayoutManager(context))
        videoAdapter = VideoAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvVideo).setAdapter(videoAdapter)

    }


    /**
     * Returning true consumes the back press. saveInfo then decides where to go, either through
     * goBack or by replacing the fragment after the reload.
     */
    override fun onBackPressed(): Boolean {
        saveInfo()
        return true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        var toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        // The fragment's own toolbar becomes the action bar. Its title is cleared so only the
        // custom toolbarTitle text shows.
        mainActivity!!.setSupportActionBar(toolbar)

        mainActivity!!.getSupportActionBar()!!.setTitle(null)

        // The left toolbar area takes the same save path as the system back button.
        requireView().findViewById<LinearLayout>(R.id.toolbarPublicLeft).setOnClickListener {
            saveInfo()
        }

    }



    /**
     * Loads the options cache-first. A non-empty "VirtualSex" pref is parsed locally, while an
     * empty or missing pref ("" is the default) triggers a network fetch.
     */
    private fun getVirtList() {

        val gson = Gson()
        val json = Prefs.getString("VirtualSex","")

        when (json.length>0){
            true -> {
                // With a raw List class, Gson yields LinkedTreeMaps. The loop therefore reads each
                // field by its JSON key ("Id", "Title", "MaleFormatted", "FemaleFormatted") and
                // rebuilds typed models.
                val perms = gson.fromJson(json, List::class.java) as List<LinkedTreeMap<String,Any>>

                requireView().findViewById<LinearLayout>(R.id.virtualSexLayout).visibility = View.VISIBLE
                var data = ArrayList<VirtualSex>()

                for (item in perms) {
                    var model = VirtualSex()
                    // Gson parses JSON numbers in untyped maps as Double
                    model.id = (item["Id"] as Double).toLong()
                    model.title = item["Title"] as String?
                    model.setMaleFormatted(item["MaleFormatted"] as String?)
                    model.setFemaleFormatted(item["FemaleFormatted"] as String?)

                    data.add(model)
                }

                virtAdapter.setList(data)

                // Preselection runs only when the profile has an answer. indexOfFirst gives -1
                // when no option id matches, and that -1 is passed on to setActive.
                if (profile!!.virtualSexId != null) {
                    val i = data.indexOfFirst { it.id == profile!!.virtualSexId!!.toLong() }
                    virtAdapter.setActive(i)
                }

            }
            // The first fetch: it disposes any running request and caches the result under
            // "VirtualSex", so later visits take the local branch.
            false -> {
                disposable?.dispose()
                // The work runs on a new thread, and results are observed on the main thread so
                // adapter and view updates happen on the UI thread.
                disposable = yammyService.value!!.virtualSexListObservable
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe ({ virtualSexResponse ->

                            Prefs.putString("VirtualSex", gson.toJson(virtualSexResponse.data))
                            requireView().findViewById<LinearLayout>(R.id.virtualSexLayout).visibility = View.VISIBLE

                            var data = virtualSexResponse.data!!

                            virtAdapter.setList(data)

                            // The profile's Int id is widened with toLong() to compare against the
                            // option's Long id. For example, an answer of 2 matches the option
                            // whose id is 2L.
                            val i = data.indexOfFirst { it.id == profile!!.virtualSexId!!.toLong() }
                            virtAdapter.setActive(i)

                            // The progress indicator is hidden on both success and error.
                            showProgress(false)



                        }, { error ->
                            Log.d(javaClass.name, "Can't virtualSexListObservable" + error.message)
                            showProgress(false)

                        })
            }
        }
    }

    /**
     * Works the same way as getVirtList, using the "SexFrequency" cache key, the freguencyLayout
     * section and profile.sexFrequencyId.
     */
    private fun getFrequencyList() {

        val gson = Gson()
        val json = Prefs.getString("SexFrequency","")

        when (json.length>0){
            true -> {
                val perms = gson.fromJson(json, List::class.java) as List<LinkedTreeMap<String,Any>>


                requireView().findViewById<LinearLayout>(R.id.freguencyLayout).visibility = View.VISIBLE
                var data = ArrayList<SexFrequency>()

                for (item in perms) {
                    var model = SexFrequency()
                    model.id = (item["Id"] as Double).toLong()
                    model.title = item["Title"] as String?
                    model.setMaleFormatted(item["MaleFormatted"] as String?)
                    model.setFemaleFormatted(item["FemaleFormatted"] as String?)

                    data.add(model)
                }

                frequencyAdapter.setList(data)

                if (profile!!.sexFrequencyId != null) {
                    // Finds the row to highlight. If the stored id is absent from the list, the
                    // result is -1.
                    val i = data.indexOfFirst { it.id == profile!!.sexFrequencyId!!.toLong() }
                    frequencyAdapter.setActive(i)
                }

            }
            false -> {
                disposable?.dispose()
                // Fetches the list once, caches it, then fills and preselects just as the cached
                // branch does.
                disposable = yammyService.value!!.sexFrequencyListObservable
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe ({ sexFrequencyResponse ->

                            Prefs.putString("SexFrequency", gson.toJson(sexFrequencyResponse.data))
                            requireView().findViewById<LinearLayout>(R.id.freguencyLayout).visibility = View.VISIBLE

                            var data = sexFrequencyResponse.data!!
                            frequencyAdapter.setList(data)


                            val i = data.indexOfFirst { it.id == profile!!.sexFrequencyId!!.toLong() }
                            frequencyAdapter.setActive(i)
                            showProgress(false)



                        }, { error ->
                            Log.d(javaClass.name, "Can't sexFrequencyListObservable" + error.message)
                            showProgress(false)

                        })
            }
        }

    }

    /**
     * Works the same way as getVirtList, using the "SexPassion" cache key, the passionLayout
     * section and profile.sexPassionsId.
     */
    private fun getPassionList() {

        val gson = Gson()
        val json = Prefs.getString("SexPassion","")

        when (json.length>0){
            true -> {
                val perms = gson.fromJson(json, List::class.java) as List<LinkedTreeMap<String,Any>>


                requireView().findViewById<LinearLayout>(R.id.passionLayout).visibility = View.VISIBLE
                var data = ArrayList<SexPassion>()

                for (item in perms) {
                    var model = SexPassion()
                    model.id = (item["Id"] as Double).toLong()
                    model.title = item["Title"] as String?
                    model.setMaleFormatted(item["MaleFormatted"] as String?)
                    model.setFemaleFormatted(item["FemaleFormatted"] as String?)

                    data.add(model)
                }

                passionsAdapter.setList(data)

                if (profile!!.sexPassionsId != null) {
                    val i = data.indexOfFirst { it.id == profile!!.sexPassionsId!!.toLong() }
                    passionsAdapter.setActive(i)
                }

            }
            false -> {
                disposable?.dispose()
                // On success, the response list is cached as JSON, so a later visit rebuilds it
                // through the LinkedTreeMap branch above.
                disposable = yammyService.value!!.sexPassionListObservable
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe ({ sexPassionResponse ->

                            Prefs.putString("SexPassion", gson.toJson(sexPassionResponse.data))
                            requireView().findViewById<LinearLayout>(R.id.passionLayout).visibility = View.VISIBLE


                            var data = sexPassionResponse.data!!
                            passionsAdapter.setList(data)

                            val i = data.indexOfFirst { it.id == profile!!.sexPassionsId!!.toLong() }
                            passionsAdapter.setActive(i)
                                showProgress(false)

                        }, { error ->
                            Log.d(javaClass.name, "Can't sexPassionListObservable" + error.message)
                            showProgress(false)

                        })
            }
        }
    }

    /**
     * Works the same way as getVirtList, using the "ReadyToFirstSex" cache key, the readyLayout
     * section and profile.readyToFirstSexId.
     */
    private fun getFirstReadyList() {

        val gson = Gson()
        val json = Prefs.getString("ReadyToFirstSex","")

        when (json.length>0){
            true -> {
                val perms = gson.fromJson(json, List::class.java) as List<LinkedTreeMap<String,Any>>


                requireView().findViewById<LinearLayout>(R.id.readyLayout).visibility = View.VISIBLE
                var data = ArrayList<ReadyToFirstSex>()

                for (item in perms) {
                    var model = ReadyToFirstSex()
                    model.id = (item["Id"] as Double).toLong()
                    model.title = item["Title"] as String?
                    model.setMaleFormatted(item["MaleFormatted"] as String?)
                    model.setFemaleFormatted(item["FemaleFormatted"] as String?)

                    data.add(model)
                }

                firstReadyAdapter.setList(data)

                if (profile!!.readyToFirstSexId != null) {
                    val i = data.indexOfFirst { it.id == profile!!.readyToFirstSexId!!.toLong() }
                    firstReadyAdapter.setActive(i)
                }
            }
            false -> {
                disposable?.dispose()
                // The previous request is disposed first, because the single disposable field can
                // track only one subscription.
                disposable = yammyService.value!!.readyToFirstSexListObservable
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe ({ readyToFirstSexResponse ->

                            Prefs.putString("ReadyToFirstSex", gson.toJson(readyToFirstSexResponse.data))
                            requireView().findViewById<LinearLayout>(R.id.readyLayout).visibility = View.VISIBLE


                            var data = readyToFirstSexResponse.data!!

                            firstReadyAdapter.setList(data)


                            val i = data.indexOfFirst { it.id == profile!!.readyToFirstSexId!!.toLong() }
                            firstReadyAdapter.setActive(i)
                            showProgress(false)

                        }, { error ->
                            Log.d(javaClass.name, "Can't readyToFirstSexListObservable" + error.message)
                            showProgress(false)

                        })
            }
        }
    }
    /**
     * Works the same way as getVirtList, using the "HaveFilmedHomeSex" cache key, the videoLayout
     * section and profile.haveFilmedHomeSexId.
     */
    private fun getVideoList() {

        val gson = Gson()
        val json = Prefs.getString("HaveFilmedHomeSex","")

        when (json.length>0){
            true -> {
                val perms = gson.fromJson(json, List::class.java) as List<LinkedTreeMap<String,Any>>


                requireView().findViewById<LinearLayout>(R.id.videoLayout).visibility = View.VISIBLE
                var data = ArrayList<HaveFilmedHomeSex>()

                for (item in perms) {
                    var model = HaveFilmedHomeSex()
                    model.id = (item["Id"] as Double).toLong()
                    model.title = item["Title"] as String?
                    model.setMaleFormatted(item["MaleFormatted"] as String?)
                    model.setFemaleFormatted(item["FemaleFormatted"] as String?)

                    data.add(model)
                }

                videoAdapter.setList(data)

                if (profile!!.haveFilmedHomeSexId != null) {
                    val i = data.indexOfFirst { it.id == profile!!.haveFilmedHomeSexId!!.toLong() }
                    videoAdapter.setActive(i)
                }
            }
            false -> {
                disposable?.dispose()
                // The success path caches the list, reveals the section, sets the list and marks
                // the profile's current answer.
                disposable = yammyService.value!!.haveFilmedHomeSexListObservable
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe ({ haveFilmedHomeSexResponse ->

                            Prefs.putString("HaveFilmedHomeSex", gson.toJson(haveFilmedHomeSexResponse.data))
                            requireView().findViewById<LinearLayout>(R.id.videoLayout).visibility = View.VISIBLE


                            var data = haveFilmedHomeSexResponse.data!!
                            videoAdapter.setList(data)


                            val i = data.indexOfFirst { it.id == profile!!.haveFilmedHomeSexId!!.toLong() }
                            videoAdapter.setActive(i)

                            showProgress(false)


                        }, { error ->
                            Log.d(javaClass.name, "Can't haveFilmedHomeSexListObservable" + error.message)
                            showProgress(false)

                        })
            }
        }
    }


    /**
     * Collects whatever each adapter reports as active and either sends it or simply leaves.
     * Navigation happens on every path except a failed profile reload.
     */
    private fun saveInfo(){

        // Keys here are server field names and do not always match the cache keys. For example,
        // passions are sent as "SexPassions" but cached as "SexPassion".
        virtAdapter.getActiveItem()?.let {
            changes?.put("VirtualSex", it.id)
        }

        frequencyAdapter.getActiveItem()?.let {
            changes?.put("SexFrequency", it.id)
        }

        passionsAdapter.getActiveItem()?.let {
            changes?.put("SexPassions", it.id)
        }

        firstReadyAdapter.getActiveItem()?.let {
            changes?.put("ReadyToFirstSex", it.id)
        }

        // videoAdapter exposes activeItem and clicked as properties, while the other adapters use
        // getter calls. The meaning is the same.
        videoAdapter.activeItem?.let {
            changes?.put("HaveFilmedHomeSex", it.id)
        }


        // An empty map means no adapter had an active item, so there is nothing to send.
        if (changes!!.size > 0){

            // Nothing was picked by the user, so there is nothing to send
            if (!virtAdapter.getClicked() && !frequencyAdapter.getClicked() && !passionsAdapter.getClicked() && !firstReadyAdapter.getClicked() && !videoAdapter.clicked){

                goBack()
                return

            }

            // Cancels a list fetch that may still be running, so its callback cannot fire after
            // the save starts.
            disposable?.dispose()
            // Both the success and error callbacks call getPrivateProfile. The reload and the
            // navigation to the profile screen therefore happen even when the update fails.
            disposable = yammyService2.value!!.updateMyPrivateProfileObservable(loginService.value!!.accessToken, changes!!)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe ({ t ->
                        getPrivateProfile()
                    }, { error ->
                        Log.d(javaClass.name, "Can't updateMyPrivateProfileObservable" + error.message)
                        getPrivateProfile()
                    })
        }
        else goBack()

    }

    /**
     * Logs the analytics event, then reloads the private and public profiles together and
     * refreshes their caches.
     */
    private fun getPrivateProfile() {


        sendDataChangedEvent()




        var profileObservable1 = yammyService.value!!.getPrivateProfileInfoObservable(0)
        var profileObservable2 = yammyService.value!!.getPublicProfileInfoObservable(0, 0)

        // zip emits only after both requests have emitted, pairing the private and public
        // responses. This assignment does not dispose the previous request; it runs from that
        // request's own callback, after its result has arrived.
        disposable = profileObservable1.zipWith(profileObservable2,
                BiFunction<ModelSimpleResponse<PrivateProfile>, ModelSimpleResponse<String>, Pair<ModelSimpleResponse<PrivateProfile>, ModelSimpleResponse<String>>> { t1, t2 -> Pair(t1, t2) })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({ t ->

                    val gson = Gson()
                    val json1 = gson.toJson(t.first.data)
                    // The public response carries a string. convertStringToProfile turns it into a
                    // profile, which is stored as JSON under "my_profile_public".
                    Prefs.putString("my_profile_public", gson.toJson(convertStringToProfile(t.second.data!!)))
                    Prefs.putString("my_profile_private", json1)

                    // elapsedRealtime counts time since boot, so these timestamps compare
                    // correctly only against values read during the same boot.
                    Prefs.putLong("time_of_update_private", SystemClock.elapsedRealtime())
                    Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())

                    showProgress(false)

                    // hardReplaceFragment swaps in the profile screen. If the reload fails, this
                    // line is never reached and the user stays on this screen.
                    mainActivity!!.hardReplaceFragment(NewMyProfileFragment.newInstance(true))

                }, { error ->
                    Log.d(javaClass.name, "Can't getPrivateProfileInfoObservable" + error.message)
                    showProgress(false)

                })




    }


    /*
       Отсылает измененное свойство
     */

    fun sendDataChangedEvent() {

        // The Amplitude user property info_type is set to "Private interests" before the "Info
        // change" event is logged, so the event carries that property.
        val props = JSONObject()

        // JSONObject.put with a string key and a string value does not throw here; the catch only
        // reports the failure.
        try {
            props.put("info_type", "Private interests")
        } catch (exception: JSONException) {
            exception.printStackTrace()
            System.err.println("Invalid JSON")
        }

        Amplitude.getInstance().setUserProperties(props)
        Amplitude.getInstance().logEvent("Info change")
    }

    /**
     * Disposes only the most recent request; earlier subscriptions were already disposed when they
     * were replaced.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null)
            disposable!!.dispose()

    }

    override fun onStop() {
        super.onStop()
        // Shows the tabs again after onStart hid them, and clears any progress indicator still on
        // screen.
        showTabs(true)
        showProgress(false)
    }

    companion object {

        val LOG_TAG = "FragmentEditAboutMyselfVariants"
        private val ARG_TYPE = "arg_type"

        /**
         * The type should be one of the five layout keys handled in onStart ("frequencyLayout",
         * "virtualSexLayout", "readyLayout", "passionLayout", "videoLayout"). Any other value
         * leaves every section empty.
         */
        fun newInstance( type: String): FragmentPrivateDataVariants {
            val args = Bundle()
            args.putString(ARG_TYPE, type)
            val fragment = FragmentPrivateDataVariants()
            fragment.arguments = args
            return fragment
        }
    }
}
