/*
 * Shows a bold title over a comma-joined list of chosen dictionary entries, and opens a
 * multi-choice dialog when the block is tapped. Call initialize with the entity class and
 * DictionaryHelper before the first tap, because the dialog reads both lateinit fields. A choice
 * flows from the adapter's callback through the Ok button into checkedItems, and updateValue
 * rebuilds the text from it; setItems does the same for a preset list.
 */
package com.velrato.yammypremium.view

import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.my_private_profile.GenericMultiChoiceDictionaryAdapter
import com.velrato.yammypremium.helper.DictionaryHelper
import com.velrato.yammypremium.models.dictionary.Titleable

import io.realm.RealmModel

class ProfileBlockMultipleView2<T : RealmModel> : LinearLayout {

    val typeBold = App.fontBold
    val type = App.fontNormal
    private lateinit var titleView : TextView
    private var valueView : TextView? = null
    private var title = ""
    private lateinit var clazz : Class<T>
    private lateinit var helper : DictionaryHelper

    var checkedItems : List<T> = listOf()

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Attributes are read before init, so title and value already hold their XML text when
        // init fills the views.
        handleAttrs(attrs)
        init()
    }

    private fun init() {
        val view = LayoutInflater.from(context).inflate(R.layout.profile_block_view_, this, false)
        titleView = view.findViewById(com.facebook.R.id.text)
        valueView = view.findViewById(R.id.value)
        titleView.text = title
        valueView?.text = value
        titleView.typeface = typeBold
        valueView!!.typeface = type
        addView(view)

        // Tapping anywhere on the block opens the dialog, and the chosen list replaces
        // checkedItems and refreshes the shown text.
        this.setOnClickListener {
            this.createChooseDialog {
                this.checkedItems = it
                updateValue()
            }
        }
    }

    private fun handleAttrs(attrs: AttributeSet) {
        val typedArray = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.ProfileBlockView,
                0, 0)

        // Both attributes are required: a missing one makes getString return null and the !!
        // throws.
        title = typedArray.getString(0)!!
        value = typedArray.getString(1)!!
        typedArray.recycle()
    }


    /**
     * Until this runs, opening the dialog throws UninitializedPropertyAccessException, because
     * clazz and helper are lateinit.
     */
    fun initialize(clazz: Class<T>, helper: DictionaryHelper) {
        this.clazz = clazz
        this.helper = helper
    }

    var value: String = ""
        set(_value) {
            field = _value
            valueView?.text = _value
            // New text may change the block's height, so a layout pass is requested as well as a
            // redraw.
            invalidate()
            requestLayout()
        }

    fun setItems(list: List<T>) {
        this.checkedItems = list
        updateValue()
    }

    private fun updateValue() {
        // Every item must implement Titleable or the cast throws; titles "Art" and "Music" give
        // "Art, Music", and an empty list gives "".
        value = checkedItems.map { (it as Titleable).title }.joinToString()
        valueView?.text = value
    }


    fun createChooseDialog(onChooseCallback: (List<T>) -> Unit) {
        val dialog = Dialog(context)
        // Back and outside taps do not close the dialog, so only Cancel and Ok dismiss it.
        dialog.setCancelable(false)
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_for_interest)


        val recyclerView = dialog.findViewById(R.id.rv_interest) as RecyclerView
        val actionCancel = dialog.findViewById(R.id.actionCancel) as TextView
        val actionOk = dialog.findViewById(R.id.actionOk) as TextView

        recyclerView.layoutManager = LinearLayoutManager(context)

        // Once the selection changes, Ok hands the new selection to the callback
        val adapter = GenericMultiChoiceDictionaryAdapter<Titleable> { list ->
            actionOk.setOnClickListener {
                dialog.dismiss()
                onChooseCallback(list as List<T>)
            }
        }

        actionCancel.setOnClickListener {
            dialog.dismiss()
        }
        // Until the adapter's callback installs its own listener, Ok only closes the dialog and
        // checkedItems stay as they were.
        actionOk.setOnClickListener {
             dialog.dismiss()
        }

        recyclerView.adapter = adapter
        // These casts are unchecked, so the T entries must also be Titleable.
        adapter.setActiveItems(checkedItems as List<Titleable>)
        adapter.setList(helper.get(clazz) as List<Titleable>)
        actionCancel.typeface = type
        actionOk.typeface = type
        dialog.show()
    }


}
