/*
 * Shows a search-preferences screen that collects a two-way "max"/"any" choice, a range from a
 * seekbar, a gender from a list and a location from an autocomplete field. onCreateView finds the
 * views, and onViewCreated builds the adapters and wires the listeners. onActivityCreated installs
 * the toolbar, and onStart fills the gender list. The Android lifecycle runs these steps in that
 * order, so the adapter exists before onStart uses it. Each listener writes into the fields
 * `matches` and `location`, and the toolbar's OK item reads the active gender from the adapter.
 */
package com.velrato.yammypremium.fragments.home

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar
import com.velrato.yammydating.R
import com.velrato.yammypremium.adapters.signup.InterestedInGenderAdapter
import com.velrato.yammypremium.adapters.signup.LocationAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.models.Location
import com.velrato.yammypremium.models.dictionary.Gender
import com.velrato.yammypremium.utils.DividerItemDecoration

import kotlinx.android.synthetic.main.fragment_assoc_search_continue.*

class FragmentAssocSearchContinue : BaseFragment() {

    // Text labels that echo the seekbar's current lower and upper values.
    private var max: TextView? = null
    private var min: TextView? = null
    private var tvMax: TextView? = null
    private var maxL: LinearLayout? = null
    private var tvAny: TextView? = null
    private var anyL: LinearLayout? = null
    private var interestedInGender: RecyclerView? = null
    // Assigned in onViewCreated; onStart reads it, so it must never be touched before the view is
    // created.
    private lateinit var interestedInGenderAdapter: InterestedInGenderAdapter
    private var autoCompleteTextView: AutoCompleteTextView? = null
    private lateinit var locationAdapter: LocationAdapter
    // Set only when a dropdown suggestion is picked; stays null if the user only types text.
    private var location: Location? = null
    // Starts false, becomes true after the max button is clicked and false again after the any
    // button.
    private var matches: Boolean? = false
    private var rangeSeekbar: CrystalRangeSeekbar? = null
    private var toolbar: Toolbar? = null

    companion object {

        /**
         * Bundle key under which newInstance stores the preferences string.
         */
        private var TYPE_OF_PREFERENCES: String = "list_of_preferences"

        /**
         * Passes the string through the fragment's arguments Bundle, which the framework keeps
         * when it re-creates the fragment.
         */
        fun newInstance(preferences: String): FragmentAssocSearchContinue {
            val fragment = FragmentAssocSearchContinue()
            val data = Bundle()
            data.putString(TYPE_OF_PREFERENCES, preferences)
            fragment.arguments = data
            return fragment
        }
    }

    private var preferensec: String? = null

    override fun onStart() {
        super.onStart()

        // Reloads the gender entries from the dictionary every time the fragment starts, so
        // returning to the screen resets the list contents.
        interestedInGenderAdapter.setList(dictionaryHelper.value.get(Gender::class.java))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // The toolbar from this fragment's layout becomes the host activity's action bar, with the
        // title cleared so only the back arrow and menu show.
        toolbar = view!!.findViewById(R.id.my_toolbar)
        val activity = mainActivity
        toolbar!!.navigationIcon =
            ContextCompat.getDrawable(context!!, com.velrato.yammypremium.R.drawable.arrow_back_icon)
        activity!!.setSupportActionBar(toolbar)
        activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        activity.supportActionBar!!.title = null
        // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true)
        toolbar!!.setNavigationOnClickListener {
            switchBack()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view =
            inflater.inflate(com.velrato.yammypremium.R.layout.fragment_assoc_search_continue, container, false)

        maxL = view.findViewById(com.velrato.yammypremium.R.id.btn_max_search)
        tvMax = view.findViewById(com.velrato.yammypremium.R.id.max_search)
        anyL = view.findViewById(com.velrato.yammypremium.R.id.btn_any_search)
        tvAny = view.findViewById(com.velrato.yammypremium.R.id.any_search)
        rangeSeekbar = view.findViewById(com.velrato.yammypremium.R.id.rangeSeekbar)
        min = view.findViewById(R.id.min)
        max = view.findViewById(R.id.max)
        interestedInGender = view.findViewById<View>(R.id.interestedInGenderRecyclerView) as RecyclerView
        autoCompleteTextView = view.findViewById<View>(R.id.locationAutoCompleteTextView) as AutoCompleteTextView


        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The two buttons act as a toggle: the clicked one gets the filled background and white
        // text, the other gets the transparent background and black text. The body runs only while
        // the view reports the pressed state.
        maxL!!.setOnClickListener {
            if (maxL!!.isPressed) {
                maxL!!.setBackgroundResource(com.velrato.yammypremium.R.drawable.rounded_btns)
                tvMax!!.setTextColor(ContextCompat.getColor(context!!, com.velrato.yammypremium.R.color.white))
                anyL!!.setBackgroundResource(com.velrato.yammypremium.R.drawable.rounded_transparent_btns)
                tvAny!!.setTextColor(ContextCompat.getColor(context!!, com.velrato.yammypremium.R.color.black))
                matches = true
            }
        }

        anyL!!.setOnClickListener {
            if (anyL!!.isPressed) {
                anyL!!.setBackgroundResource(com.velrato.yammypremium.R.drawable.rounded_btns)
                tvAny!!.setTextColor(ContextCompat.getColor(context!!, com.velrato.yammypremium.R.color.white))
                maxL!!.setBackgroundResource(com.velrato.yammypremium.R.drawable.rounded_transparent_btns)
                tvMax!!.setTextColor(ContextCompat.getColor(context!!, com.velrato.yammypremium.R.color.black))
                matches = false
            }
        }

        // Fires continuously while a thumb is dragged; for example, thumbs at 25 and 40 show "25"
        // and "40".
        rangeSeekbar!!.setOnRangeSeekbarChangeListener { minValue, maxValue ->
            min!!.text = minValue.toString()
            max!!.text = maxValue.toString()
        }
        // Receives the values once dragging ends; they are only logged.
        rangeSeekbar!!.setOnRangeSeekbarFinalValueListener { minValue, maxValue ->
            Log.d("CRS=>", minValue.toString() + " : " + maxValue.toString())
        }

        interestedInGenderAdapter = InterestedInGenderAdapter()
        interestedInGender!!.layoutManager = LinearLayoutManager(context)
        interestedInGender!!.addItemDecoration(
            DividerItemDecoration(
                context,
                1
            )
        )
        // The layout manager and decoration are set before the adapter, so rows are laid out with
        // dividers from the first bind.
        interestedInGender!!.adapter = interestedInGenderAdapter


        // A threshold of 1 makes suggestions appear after the first typed character.
        locationAutoCompleteTextView.threshold = 1
        // The dropdown is backed by every Location entry in the dictionary, shown with the
        // platform's one-line row layout.
        locationAdapter = LocationAdapter(
            context!!,
            android.R.layout.simple_dropdown_item_1line,
            dictionaryHelper.value.get(Location::class.java).toTypedArray()
        )
        autoCompleteTextView!!.setAdapter(locationAdapter)
        // position indexes the adapter's current filtered suggestions, so the item is taken from
        // the adapter rather than from the full dictionary list.
        autoCompleteTextView!!.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                location = locationAdapter.getItem(position) as Location?
            }


    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Adds the OK action to the toolbar installed in onActivityCreated.
        inflater.inflate(com.velrato.yammypremium.R.menu.toolbar_ok, menu)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            com.velrato.yammypremium.R.id.ic_action_ok -> {
                // Falls back to 0L when no gender row is active; for example, an active item with
                // id 3 gives 3L.
                val genderId = if (interestedInGenderAdapter.activeItem == null) 0L
                else interestedInGenderAdapter.activeItem!!.id

                if (location?.id.toString().isEmpty()) {

                }
            }
            else -> {
                // Other items, such as the home arrow, go to the default handling and return its
                // result.
                return super.onOptionsItemSelected(item)
            }
        }
        // Returning true marks the OK item as handled.
        return true
    }


    // Also used by the toolbar's back arrow; it replaces this screen with
    // AssociationsSearchFragment.
    fun switchBack() {
        replaceFragment(AssociationsSearchFragment(), false)
    }
}
