/*
 * Lets the user move private preferences between two horizontal lists by drag and drop: a four-row
 * grid of remaining entries and a strip of chosen ones. onViewCreated builds both adapters,
 * onActivityCreated wires the toolbar and the two drop targets, and onStart fills the lists from
 * the private profile. A long press handled by MyTouchListener starts a drag whose local state is
 * a DragEventDetails. Each drop listener accepts only items from the opposite list and moves them
 * by id. The OK action hands the chosen ids on as one joined string.
 */
package com.velrato.yammypremium.fragments.home

import android.content.ClipData
import android.os.Bundle
import android.view.DragEvent
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.PrivatePreferencesSearchAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.helper.ResponseHandler
import com.velrato.yammypremium.models.dictionary.PrivatePreference
import kotlinx.android.synthetic.main.fragment_association_edit.view.*

class AssociationsSearchFragment : BaseFragment() {

    // Assigned in onViewCreated, so they are ready before the profile callback and the drop
    // listeners use them.
    private lateinit var allAssociationsAdapter: PrivatePreferencesSearchAdapter
    private lateinit var chosenAssociationsAdapter: PrivatePreferencesSearchAdapter

    companion object {
        val LOG_TAG: String = AssociationsSearchFragment::class.java.canonicalName
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_association_edit, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With horizontal orientation the span count of 4 is the number of rows, and items flow
        // sideways.
        requireView().allAssociationsRecyclerView.layoutManager = StaggeredGridLayoutManager(
            4,
            RecyclerView.HORIZONTAL
        )
        allAssociationsAdapter =
            PrivatePreferencesSearchAdapter(PrivatePreferencesSearchAdapter.ALL_ASSOCIATIONS, apiChanger)
        requireView().allAssociationsRecyclerView.adapter = allAssociationsAdapter

        requireView().chosenAssociationsRecyclerView.isNestedScrollingEnabled = false
        requireView().chosenAssociationsRecyclerView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        chosenAssociationsAdapter =
            PrivatePreferencesSearchAdapter(PrivatePreferencesSearchAdapter.CHOSEN_ASSOCIATIONS, apiChanger)
        requireView().chosenAssociationsRecyclerView.adapter = chosenAssociationsAdapter

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // context!! throws if the fragment is no longer attached to an activity.
        requireView().toolbar.navigationIcon = ContextCompat.getDrawable(context!!, R.drawable.arrow_back_icon)
        mainActivity!!.setSupportActionBar(requireView().toolbar)
        mainActivity!!.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        mainActivity!!.supportActionBar!!.title = null
        setHasOptionsMenu(true)
        requireView().toolbar.setNavigationOnClickListener {
            // Back navigation swaps in a new HomeFragment instead of popping the back stack.
            mainActivity!!.hardReplaceFragment(HomeFragment.newInstance())
        }

        Glide
            .with(context!!)
            .load(R.drawable.association_rv_background)
            .into(requireView().findViewById<ImageView>(R.id.background))

        // The plus view takes drops coming from the full list, and the full list takes drops
        // coming from the chosen strip.
        requireView().plus.setOnDragListener(CircleDragListener())
        requireView().allAssociationsRecyclerView.setOnDragListener(AllAssociationsDragListener())
    }

    override fun onStart() {
        super.onStart()
        showTabs(false)
        // When the user is not logged in, nothing is loaded and both lists keep whatever the
        // adapters start with.
        if (loginService.value.isLoggedIn)
            loadPrivateProfile()
    }

    private fun loadPrivateProfile() {
        yammyService.value.getPrivateProfileInfo(0).enqueue(ResponseHandler { isOK, response, message ->
            if (!isOK) {
                showProgress(false)
                Toast.makeText(context!!.applicationContext, message, Toast.LENGTH_SHORT)
                    .show()
                return@ResponseHandler
            }
            val privateProfileData = response?.data
            // Null data or null preferences give an empty chosen list, so every dictionary entry
            // ends up in the full list.
            val chosen = privateProfileData?.privatePreferences ?: listOf()
            chosenAssociationsAdapter.setList(chosen.toMutableList())
            // Entries are split by id: with dictionary ids 1, 2, 3 and chosen id 2, the full list
            // gets 1 and 3. The chosen ids are mapped again for each dictionary entry.
            allAssociationsAdapter.setList(dictionaryHelper.value.get(PrivatePreference::class.java).filter { it.id !in chosen.map { e -> e.id } }.toMutableList())
            showProgress(false)
        })
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.toolbar_ok, menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.ic_action_ok -> {
                // joinToString uses ", " as the separator, so chosen ids 3 and 7 become "3, 7".
                replaceFragment(FragmentAssocSearchContinue.newInstance(chosenAssociationsAdapter.list.map {it.id}.joinToString()))
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }


    // Sends the chosen ids, joined with ", ", under the key "PrivatePreferences". On success it
    // pops the back stack, and on failure it shows the message and stays.
    private fun savePrivatePreferences() {
        yammyService.value.updateMyPrivateProfile(mapOf("PrivatePreferences" to chosenAssociationsAdapter.getList()
            .map { it.id }.joinToString()))
            .enqueue(ResponseHandler { isOK, response, message ->
                if (!isOK) {
                    showProgress(false)
                    Toast.makeText(context!!.applicationContext, message, Toast.LENGTH_SHORT)
                        .show()
                    return@ResponseHandler
                }
                mainActivity!!.supportFragmentManager.popBackStack()
            })
    }

    // Turns a long press on a list item into a drag. The type says which list the item belongs to
    // and the id names the preference.
    class MyTouchListener(private val id: Long, private val type: Int) : View.OnTouchListener {
        /**
         * Holds the view from the latest touch, because the gesture callback does not receive the
         * view.
         */
        private var view1: View? = null
        private val gestureDetector = GestureDetector(object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(e: MotionEvent) {
                // The clip carries the id as text, but the drop listeners read only the local
                // state passed to startDrag.
                val clip: ClipData = ClipData.newPlainText("", "" + id)
                val shadow: View.DragShadowBuilder = View.DragShadowBuilder(view1)
                view1?.startDrag(clip, shadow, DragEventDetails(type, id), 0)
            }
        })
        /**
         * Whether the touch is consumed depends on the gesture detector's answer.
         */
        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            view1 = view
            return gestureDetector.onTouchEvent(motionEvent)
        }
    }

    inner class CircleDragListener : View.OnDragListener {
        /**
         * Returning true for every action, including ACTION_DRAG_STARTED, keeps this view
         * receiving the later drag events, among them the drop.
         */
        override fun onDrag(v: View, event: DragEvent): Boolean {
            val action = event.action
            when (action) {

                DragEvent.ACTION_DROP -> {
                    // The local state is the DragEventDetails passed to startDrag in
                    // MyTouchListener.
                    val dragEventDetails = event.localState as DragEventDetails
                    // Only items dragged from the full list are moved; a chosen item dropped here
                    // is ignored.
                    if (dragEventDetails.type==PrivatePreferencesSearchAdapter.ALL_ASSOCIATIONS) {
                        // The item is looked up in the dictionary by id, not taken from the source
                        // adapter.
                        val association = dictionaryHelper.value.getById(PrivatePreference::class.java, dragEventDetails.id)
                        allAssociationsAdapter.deleteById(dragEventDetails.id)
                        chosenAssociationsAdapter.addItem(association)
                    }

                }
            }
            return true
        }

    }

    inner class AllAssociationsDragListener : View.OnDragListener {
        /**
         * Mirrors CircleDragListener but moves items the other way, from the chosen strip back to
         * the full list.
         */
        override fun onDrag(v: View, event: DragEvent): Boolean {
            val action = event.action
            when (action) {

                DragEvent.ACTION_DROP -> {
                    val dragEventDetails = event.localState as DragEventDetails
                    if (dragEventDetails.type==PrivatePreferencesSearchAdapter.CHOSEN_ASSOCIATIONS) {
                        val association = dictionaryHelper.value.getById(PrivatePreference::class.java, dragEventDetails.id)
                        chosenAssociationsAdapter.deleteById(dragEventDetails.id)
                        allAssociationsAdapter.addItem(association)
                    }

                }
            }
            return true
        }


    }

    // Drag local state: the source list type, compared with the adapter's list constants, plus the
    // preference id.
    class DragEventDetails (var type:Int, var id : Long) {
    }



}
