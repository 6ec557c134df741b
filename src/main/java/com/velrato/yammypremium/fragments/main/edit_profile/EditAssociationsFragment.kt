/*
 * Lets the user choose private preferences by moving items between a grid of all available ones
 * and a horizontal strip of chosen ones, either by tap or by long-press drag, and then saves the
 * choice to the server. On start, if logged in, loadInfo fills the strip from the private profile
 * cached in Prefs and fills the grid with the server list minus those ids, keeping the cached list
 * as oldList. Back or the toolbar's left area calls savePrivatePreferences, which calls goBack at
 * once when nothing changed. Otherwise it posts the ids, and getPrivateProfile refetches both
 * profiles, rewrites the Prefs cache and calls goBack.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.content.ClipData
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.DragEvent
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amplitude.api.Amplitude
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.PrivatePreferencesAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.models.PrivateProfile
import com.velrato.yammypremium.models.dictionary.PrivatePreference
import com.velrato.yammypremium.util.convertStringToProfile
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject

class EditAssociationsFragment : BaseFragment() {

    companion object {
        val LOG_TAG: String = EditAssociationsFragment::class.java.canonicalName

    }

    private lateinit var allAssociationsAdapter: PrivatePreferencesAdapter
    private lateinit var chosenAssociationsAdapter: PrivatePreferencesAdapter

    private var disposableinfo: Disposable? = null
    private var disposableProfile: Disposable? = null
    private var oldList: List<PrivatePreference>? = null
    private var list: List<PrivatePreference>? = null
    /**
     * Local state carried by a drag: type is the adapter constant of the list the drag started in,
     * and id is the dragged preference's id; the drop listeners use type to ignore drops back onto
     * the same list.
     */
    class DragEventDetails(var type : Int, var id : Long)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_association, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Four-column vertical grid of the preferences not chosen yet.
        requireView().findViewById<RecyclerView>(R.id.allAssociationsRecyclerView).layoutManager = GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
        // Tapping an item in the grid moves it to the end of the chosen strip, scrolls the strip
        // to it and hides the empty-strip placeholder (imgPlus and text2) once the strip holds at
        // least one item.
        allAssociationsAdapter = PrivatePreferencesAdapter(apiChanger, PrivatePreferencesAdapter.ALL_ASSOCIATIONS) { id, item ->
            allAssociationsAdapter.deleteById(id)
            chosenAssociationsAdapter.addItem(item)
            requireView().findViewById<RecyclerView>(R.id.chosenAssociationsRecyclerView).scrollToPosition(chosenAssociationsAdapter.itemCount - 1)
            if (chosenAssociationsAdapter.list.size >= 1) {
                requireView().findViewById<ImageView>(R.id.imgPlus).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.text2).visibility = View.GONE
            }
        }
        requireView().findViewById<RecyclerView>(R.id.allAssociationsRecyclerView).adapter = allAssociationsAdapter
        requireView().findViewById<RecyclerView>(R.id.allAssociationsRecyclerView).isNestedScrollingEnabled = false

        requireView().findViewById<RecyclerView>(R.id.chosenAssociationsRecyclerView).isNestedScrollingEnabled = false

        requireView().findViewById<RecyclerView>(R.id.chosenAssociationsRecyclerView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Tapping a chosen item moves it back into the grid, and the placeholder reappears when
        // the strip becomes empty.
        chosenAssociationsAdapter = PrivatePreferencesAdapter(apiChanger, PrivatePreferencesAdapter.CHOSEN_ASSOCIATIONS) { id, item ->
            chosenAssociationsAdapter.deleteById(id)
            allAssociationsAdapter.addItem(item)
            if (chosenAssociationsAdapter.list.size < 1) {
                requireView().findViewById<ImageView>(R.id.imgPlus).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.text2).visibility = View.VISIBLE
            }
        }
        requireView().findViewById<RecyclerView>(R.id.chosenAssociationsRecyclerView).adapter = chosenAssociationsAdapter
    }



    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both !! assertions assume the host activity is attached and has just received the
        // toolbar as its action bar.
        mainActivity!!.setSupportActionBar(requireView().findViewById(R.id.toolbar))
        mainActivity!!.supportActionBar!!.setTitle(null)
        requireView().findViewById<LinearLayout>(R.id.toolbarLeft).setOnClickListener { savePrivatePreferences() }
    }

    override fun onBackPressed(): Boolean {
        // Returns true right after starting the save; the screen is left through goBack only on
        // the unchanged path or after a successful profile refresh.
        savePrivatePreferences()
        return true
    }

    private fun loadInfo(){
        // The cached private profile is read here rather than fetched; its preference list becomes
        // oldList, the baseline that savePrivatePreferences compares against, with a missing list
        // treated as empty.
        val myPrivateProfile = Gson().fromJson(Prefs.getString("my_profile_private", null), PrivateProfile::class.java)
        oldList = myPrivateProfile.privatePreferences ?: listOf()

        disposableinfo = yammyService.value.privatePreferenceListObservable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { response ->
                    val myList = myPrivateProfile.privatePreferences ?: listOf()
                    // The strip is filled from the cached profile, not from the response, which
                    // only supplies the full catalogue.
                    chosenAssociationsAdapter.list = myList.toMutableList()
                    if (chosenAssociationsAdapter.list.size >= 1) {
                        requireView().findViewById<RecyclerView>(R.id.chosenAssociationsRecyclerView).scrollToPosition(chosenAssociationsAdapter.itemCount - 1)
                    }

                    // The full catalogue is kept so the drag listeners can look items up by id.
                    list = response.data
                    // Offer only the preferences that are not chosen yet
                    allAssociationsAdapter.list = list!!.filter { myList.map{ x-> x.id }.contains(it.id) == false }.toMutableList()
                    if (myList.size >= 1) {
                        requireView().findViewById<ImageView>(R.id.imgPlus).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.text2).visibility = View.GONE
                    }

                    showProgress(false)
                },
                { error ->
                    Log.d(javaClass.name, "Can't privatePreferenceListObservable" + error.message)
                    showProgress(false)
                }
        )
    }

    fun sendDataChangedEvent(){
        val eventProperties = JSONObject()
        try {
            eventProperties.put("info_type", "Private preferences")
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(eventProperties)
        Amplitude.getInstance().logEvent("Info change")
    }

    private fun savePrivatePreferences() {
        // Unchanged means same size and every chosen item found in oldList, in any order, so a
        // reordered selection counts as unchanged and sends nothing.
        if(oldList != null && oldList!!.size == chosenAssociationsAdapter.list.size && oldList!!.containsAll(chosenAssociationsAdapter.list)){
            goBack()
            return
        }


            showProgress(true)
            val body = HashMap<String, String>()
            // joinToString uses its default ", " separator, so chosen ids 3 and 7 are sent as "3,
            // 7"; an empty selection sends an empty string.
            body["PrivatePreferences"] = chosenAssociationsAdapter.list.map { it.id }.joinToString()
            val observable = yammyService2.value.updateMyPrivateProfileObservable(loginService.value.accessToken, body)
            // The field still holds the list-loading subscription, which is disposed so that only
            // one request tracks through it.
            disposableinfo?.dispose()
            disposableinfo = observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { response ->
                        getPrivateProfile()
                    },
                    { error ->
                        Log.d(javaClass.name, "Can't updateMyPrivateProfileObservable" + error.message)
                        // A failed update keeps the screen open with the user's choice, and says so.
                        showProgress(false)
                        App.toast(getString(R.string.connection_errror_chk_inet))
                    }
            )


    }

    private fun getPrivateProfile() {

        // The analytics event is logged as soon as the server accepts the update, before the
        // refetch succeeds or fails.
        sendDataChangedEvent()

        val observable = yammyService.value.getPrivateProfileInfoObservable(0)
        val observable2 = yammyService.value.getPublicProfileInfoObservable(0, 0)

        // zipWith pairs the first emission of each request, so the cache is written only when both
        // the private and the public profile have arrived.
        val zipped: Observable<Pair<ModelSimpleResponse<PrivateProfile>, ModelSimpleResponse<String>>> = observable.zipWith(
                observable2,
                object : BiFunction<ModelSimpleResponse<PrivateProfile>, ModelSimpleResponse<String>, Pair<ModelSimpleResponse<PrivateProfile>, ModelSimpleResponse<String>>> {
                    override fun apply(t1: ModelSimpleResponse<PrivateProfile>, t2: ModelSimpleResponse<String>): Pair<ModelSimpleResponse<PrivateProfile>, ModelSimpleResponse<String>> {
                        return Pair(t1, t2)
                    }
                }
        )

        disposableProfile?.dispose()
        disposableProfile = zipped.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { response ->

                    val privateProfileJsonString = Gson().toJson(response.first.data)
                    // The public profile comes back as a string and is converted before being
                    // stored as JSON.
                    val publicProfileJsonString = Gson().toJson(response.second.data!!.convertStringToProfile())
                    Prefs.putString("my_profile_public", publicProfileJsonString)
                    Prefs.putString("my_profile_private", privateProfileJsonString)
                    // Both timestamps use elapsedRealtime, time since boot, so they are only
                    // comparable with other elapsedRealtime readings taken before a reboot.
                    Prefs.putLong("time_of_update_private", SystemClock.elapsedRealtime())
                    Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())
                    showProgress(false)

                    // On a refresh error the progress is hidden but goBack is not called, so the
                    // screen stays open even though the update itself was saved.
                    goBack()
                },
                { error ->
                    Log.d(javaClass.name, "Can't getPrivateProfileInfoObservable" + error.message)
                    showProgress(false)
                }
        )



    }

    override fun onStart() {
        super.onStart()
        showTabs(false)

        if(loginService.value.isLoggedIn) {
            // Runs on every start, so returning to the fragment reloads both lists from the cache
            // and the server.
            loadInfo()
        }
        requireView().findViewById<TextView>(R.id.toolbarTitle).changeFontInTextViewBold()
        requireView().findViewById<TextView>(R.id.text2).changeFontInTextView()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes whichever request the field holds at this point, either the list load or the
        // update.
        if (disposableinfo != null) {
            disposableinfo!!.dispose()
        }
        disposableProfile?.dispose()
    }

    /**
     * Choices are saved through back or the toolbar, not on pause.
     */
    override fun onPause() {
        super.onPause()
    }

    /**
     * Drop target for the grid: a dropped item is accepted only when the drag began in the chosen
     * strip, and is moved out of the strip and back into the grid.
     */
    inner class AllAssociationsDragListener : View.OnDragListener {
        override fun onDrag(view: View, motionEvent: DragEvent): Boolean {

            when (motionEvent.action) {
                DragEvent.ACTION_DROP -> {
                    val eventDetails = (motionEvent.localState as DragEventDetails)
                    if (eventDetails.type == PrivatePreferencesAdapter.CHOSEN_ASSOCIATIONS) {
                        // The item is taken from the full catalogue by id; if the catalogue has
                        // not loaded yet, null is passed to addItem.
                        val item = list?.findLast { it.id == eventDetails.id }
                        chosenAssociationsAdapter.deleteById(eventDetails.id)
                        allAssociationsAdapter.addItem(item)
                    }
                }
            }

            // Returning true for every action, including ACTION_DRAG_STARTED, keeps this view
            // receiving the rest of the drag events, ACTION_DROP among them.
            return true
        }
    }

    /**
     * Drop target for the chosen strip: it mirrors the grid listener and accepts only drags that
     * began in the grid.
     */
    inner class CircleDragListener : View.OnDragListener {
        override fun onDrag(view: View, motionEvent: DragEvent): Boolean {

            when (motionEvent.action) {
                DragEvent.ACTION_DROP -> {
                    val eventDetails = (motionEvent.localState as DragEventDetails)
                    if (eventDetails.type == PrivatePreferencesAdapter.ALL_ASSOCIATIONS) {
                        val item = list?.findLast { it.id == eventDetails.id }
                        allAssociationsAdapter.deleteById(eventDetails.id)
                        chosenAssociationsAdapter.addItem(item)
                    }
                }
            }

            return true
        }
    }

    /**
     * Attached to an item view so that a long press starts a drag carrying that item's id and
     * source list type.
     */
    class MyTouchListener(private val id: Long, private val type: Int) : View.OnTouchListener {

        private var view1: View? = null

        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            // The touched view is stored before the event reaches the detector, because
            // onLongPress receives only the MotionEvent and needs this view to start the drag.
            view1 = view
            return gestureDetector.onTouchEvent(motionEvent)
        }

        private val gestureDetector = GestureDetector(object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(e: MotionEvent) {

                // The clip data holds the id as text, but the drop listeners read the id from the
                // local state passed to startDrag.
                val data = ClipData.newPlainText("", "" + id)
                val shadowBuilder = View.DragShadowBuilder(view1)
                view1?.startDrag(data, shadowBuilder, DragEventDetails(type, id), 0)

            }
        })
    }
}
