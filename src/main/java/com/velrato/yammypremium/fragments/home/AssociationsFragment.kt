/*
 * Lets a logged-in user build a set of associations for search from two lists: every available
 * preference, and the ones already chosen. On start it requests the full preference list and the
 * user's private profile together, then fills the chosen list from the profile and the other list
 * with everything else. Each adapter's item callback moves the item to the other adapter, and
 * after every move the chosen ids are rewritten into the companion fields. The match type choice
 * is kept both in the companion and in Prefs under "match_type". A long-press drag path can also
 * move items, carrying the source list and id in DragEventDetails.
 */
package com.velrato.yammypremium.fragments.home

import android.content.ClipData
import android.os.Bundle
import android.util.Log
import android.view.DragEvent
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.PrivatePreferencesAdapter
import com.velrato.yammypremium.adapters.SearchPreferencesAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.models.ModelsResponse
import com.velrato.yammypremium.models.PrivateProfile
import com.velrato.yammypremium.models.dictionary.PrivatePreference
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_association_for_search.*

class AssociationsFragment : BaseFragment() {

    // Companion values belong to the class, not to one fragment instance, so the last selection
    // stays readable after the view is gone. With chosen ids 3 and 7, assocIds becomes "3, 7" (the
    // default joinToString separator) and assocIdArr becomes [3, 7].
    companion object{
        val LOG_TAG: String = AssociationsFragment::class.java.canonicalName
        var matchType = false
        var assocIds = ""
        var assocIdArr = arrayOf<Long>()

    }

    private var disposableCredits: Disposable? = null



    // Full preference list from the last successful load; the drag listeners look items up here,
    // and it stays null until loadInfo succeeds.
    private var list: List<PrivatePreference>? = null

    private lateinit var allAssociationsAdapter: SearchPreferencesAdapter
    private lateinit var chosenAssociationsAdapter: SearchPreferencesAdapter





    // The views are reached through synthetic accessors, which work here because onViewCreated has
    // already run. Data is reloaded on every start, but only for a logged-in user.
    override fun onStart() {
        super.onStart()
        showTabs(false)
        if (loginService.value.isLoggedIn()) {
            loadInfo()
        }
        // Restores the radio choice saved by the layoutMax and layoutAll handlers, defaulting to
        // radio2 (matchType false) when nothing was stored.
        if (Prefs.getBoolean("match_type", false) == true) {
            radio1.isChecked = true
            matchType = true
        } else {
            radio2.isChecked = true
            matchType = false
        }
        changeFontInTextView(text2)
        changeFontInTextViewBold(showText)
        changeFontInTextView(textAll)
        changeFontInTextView(textMax)


    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val binding = inflater.inflate(R.layout.fragment_association_for_search, container, false)

        return binding
    }




    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The two handlers are exclusive: each checks one radio, clears the other and stores the
        // matching value under the key read in onStart.
        layoutMax.setOnClickListener {
            radio1.isChecked = true
            radio2.isChecked = false
            matchType = true
            Prefs.putBoolean("match_type", matchType)
            Log.e("put", matchType.toString())
        }
        layoutAll.setOnClickListener {
            radio1.isChecked = false
            radio2.isChecked = true
            matchType = false
            Prefs.putBoolean("match_type", matchType)
            Log.e("put", matchType.toString())
        }
        allAssociationsRecyclerView.layoutManager = GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
        // The callback reaches chosenAssociationsAdapter, which is assigned a few lines below.
        // That happens before the user can act, so the reference is set by the time any item
        // triggers this callback.
        allAssociationsAdapter = SearchPreferencesAdapter(apiChanger, SearchPreferencesAdapter.ALL_ASSOCIATIONS) { id, item ->
            allAssociationsAdapter.deleteById(id)
            chosenAssociationsAdapter.addItem(item)
            chosenAssociationsRecyclerView.scrollToPosition(chosenAssociationsAdapter.itemCount - 1)
            // Both id forms are rebuilt from the whole chosen list after each move instead of
            // being patched, so they always match the adapter's contents.
            assocIds = chosenAssociationsAdapter.list.map { it.id }.joinToString()
            assocIdArr = chosenAssociationsAdapter.list.map { it.id }.toTypedArray()
            // The placeholder image and hint are hidden once at least one association is chosen.
            if (chosenAssociationsAdapter.list.size >=1){
                imgPlus.visibility = View.GONE
                text2.visibility = View.GONE
            }





        }
        allAssociationsRecyclerView.adapter = allAssociationsAdapter
        allAssociationsRecyclerView.isNestedScrollingEnabled = false
        chosenAssociationsRecyclerView.isNestedScrollingEnabled = false
            // Chosen items scroll as one horizontal strip, and new items are appended at the end,
            // which is why callers scroll to itemCount - 1.
            chosenAssociationsRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        chosenAssociationsAdapter = SearchPreferencesAdapter(apiChanger, SearchPreferencesAdapter.CHOSEN_ASSOCIATIONS) { id, item ->
            chosenAssociationsAdapter.deleteById(id)
            allAssociationsAdapter.addItem(item)
            assocIds = chosenAssociationsAdapter.list.map { it.id }.joinToString()
            assocIdArr = chosenAssociationsAdapter.list.map { it.id }.toTypedArray()
            // Removing the last chosen item brings the placeholder back.
            if (chosenAssociationsAdapter.list.size < 1){
                imgPlus.visibility = View.VISIBLE
                text2.visibility = View.VISIBLE
            }


        }
        chosenAssociationsRecyclerView.adapter = chosenAssociationsAdapter

    }


    // zipWith pairs the first emission of each request, so the UI is filled only when both answer.
    // If either fails, the error is only logged and both lists keep their contents. Work runs on a
    // new thread and results come back on the main thread, because the handler touches views.
    private fun loadInfo() {
        val observable1 = yammyService.value.privatePreferenceListObservable
        val observable2 = yammyService.value.getPrivateProfileInfoObservable(0)
        val observable = observable1.zipWith(observable2, BiFunction<ModelsResponse<PrivatePreference>, ModelSimpleResponse<PrivateProfile>, Pair<ModelsResponse<PrivatePreference>, ModelSimpleResponse<PrivateProfile>>> { t1, t2 -> Pair(t1, t2) })
        disposableCredits = observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    val list = result.second.data?.privatePreferences ?: listOf()

                    if (list.size >= 1){
                        imgPlus.visibility = View.GONE
                        text2.visibility = View.GONE
                    }

                    chosenAssociationsAdapter.list = list.toMutableList<PrivatePreference>()
                    assocIds = chosenAssociationsAdapter.list.map { it.id }.joinToString()
                    assocIdArr = chosenAssociationsAdapter.list.map { it.id }.toTypedArray()
                    if (chosenAssociationsAdapter.list.size >= 1) {
                        chosenAssociationsRecyclerView.scrollToPosition(chosenAssociationsAdapter.itemCount - 1)

                    }
                    // The available list is the full list minus the chosen ids. For example, full
                    // ids 1, 2, 3 with chosen id 2 leave 1 and 3.
                    this.list = result.first.data
                    // Offer only the preferences that are not chosen yet
                    allAssociationsAdapter.list = this.list!!.filter { !list.map { it.id }.contains(it.id) }.toMutableList()
                }, { t ->
                    Log.d(javaClass.name, "Can't privatePreferenceListObservable" + t.message)
                })
    }

    // Disposing in onStop cancels a load still in flight, so its handler cannot touch views after
    // the fragment stops; the next onStart loads again.
    override fun onStop() {
        disposableCredits?.dispose()
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposableCredits?.dispose()
    }


    // GestureDetector passes no view to onLongPress, so onTouch stores the touched view first. A
    // long press then starts a drag with the id as plain-text clip data and a DragEventDetails as
    // local state.
    class MyTouchListener(private val id: Long, private val type: Int) : View.OnTouchListener {
        private var view1: View? = null
        private val gestureDetector = GestureDetector(object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(e: MotionEvent) {
                val data = ClipData.newPlainText("", "" + id)
                val dragShadowBuilder = View.DragShadowBuilder(view1)
                view1?.startDrag(data, dragShadowBuilder, DragEventDetails(type, id), 0)
            }
        })


        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            view1 = view
            return gestureDetector.onTouchEvent(motionEvent)
        }
    }

    // Returning true for every event keeps this listener receiving the drag until the drop. Only
    // drops coming from the all-associations list move an item into the chosen list.
    inner class CircleDragListener : View.OnDragListener {
        override fun onDrag(v: View, event: DragEvent): Boolean {
            if (event.action == DragEvent.ACTION_DROP) {
                val details = event.localState as DragEventDetails
                if (details.type == PrivatePreferencesAdapter.ALL_ASSOCIATIONS) {
                    val preference = list?.findLast { details.id == it.id }
                    allAssociationsAdapter.deleteById(details.id)
                    chosenAssociationsAdapter.addItem(preference)
                    chosenAssociationsRecyclerView.scrollToPosition(chosenAssociationsAdapter.itemCount - 1)
                }
            }
            return true
        }
    }

    // Mirrors CircleDragListener: only drops that come from the chosen list are moved back into
    // the full list.
    inner class AllAssociationsDragListener : View.OnDragListener {
        override fun onDrag(v: View, event: DragEvent): Boolean {
            if (event.action == DragEvent.ACTION_DROP) {
                val details = event.localState as DragEventDetails
                if (details.type == PrivatePreferencesAdapter.CHOSEN_ASSOCIATIONS) {
                    val preference = list?.findLast { details.id == it.id }
                    chosenAssociationsAdapter.deleteById(details.id)
                    allAssociationsAdapter.addItem(preference)
                }
            }
            return true
        }
    }

    // Local state for a drag: the constant of the list the drag started in, and the dragged
    // preference's id.
    class DragEventDetails(var type: Int, var id: Long)

}
