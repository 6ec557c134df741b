/*
 * Shows a bold title and a value in a horizontal block, and on click opens a single-choice dialog
 * over the dictionary entries of type T, writing the chosen entry's title into the value. The
 * attribute constructor reads title and value before init inflates the layout, so the XML texts
 * reach the views. initialize must run before setItem or any click, because helper and clazz are
 * lateinit. Chosen entries and the current item are cast to Titleable, so T must implement it.
 */
package com.velrato.yammypremium.view

import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.my_private_profile.GenericSingleChoiceDictionaryAdapter
import com.velrato.yammypremium.helper.DictionaryHelper
import com.velrato.yammypremium.models.dictionary.Titleable

import io.realm.RealmModel

class ProfileBlockView2<T : RealmModel> : LinearLayout {


    private lateinit var helper: DictionaryHelper
    private lateinit var clazz: Class<T>


    private lateinit var titleView : TextView
    private var valueView : TextView? = null
    val typeBold = App.fontBold
    var item : T? = null

    private var title : String = ""
    /**
     * valueView is still null while handleAttrs runs, so the setter only stores the text; init
     * then copies it into the view.
     */
    var value : String = ""
        set(_value) {
            field = _value
            valueView?.text = value
            invalidate()
            requestLayout()
        }


    constructor(context: Context): super(context) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        // handleAttrs runs before init so that init finds title and value already filled.
        handleAttrs(attrs)
        init()
    }


    private fun init() {
        val rootView =
            LayoutInflater.from(context).inflate(R.layout.profile_block_view_, this, false)

        titleView = rootView.findViewById<View>(R.id.text) as TextView
        valueView = rootView.findViewById<View>(R.id.value) as TextView

        titleView.text = title
        valueView?.text = value


        titleView.typeface = typeBold
        valueView!!.typeface = App.fontNormal

        addView(rootView)

        // The language block uses its own dialog layout
        setOnClickListener {
            // The dialog is picked by comparing the shown title with the localized language
            // string, so a block titled that way gets the languages layout.
            if (titleView.text == resources.getString(R.string.language)) {
                createLanguagesDialog {
                    item = it
                    valueView?.text = (it as Titleable).title
                }
            } else {
                createChooseDialog {
                    item = it
                    valueView?.text = (it as Titleable).title
                }
            }
        }
    }


    private fun handleAttrs(attrs: AttributeSet) {

        val attributes = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.ProfileBlockView,
            0, 0
        )

        // Index 0 is the title and index 1 the value; both must be set in XML, or the non-null
        // assertions throw.
        title = attributes.getString(0)!!
        value = attributes.getString(1)!!
        attributes.recycle()
    }

    /**
     * Must be called before setItem or the first click, otherwise reading helper or clazz throws
     * UninitializedPropertyAccessException.
     */
    fun initialize(clazz: Class<T>, helper: DictionaryHelper) {
        this.clazz = clazz
        this.helper = helper
    }

    /**
     * item is overwritten even when the lookup gives null, but value only changes when a title is
     * found.
     */
    fun setItem(id: Long) {
        item = helper.getById(clazz, id)
        val title = (item as Titleable?)?.title
        if (title != null) {
            value = title
        }
    }

    fun createChooseDialog(onChooseCallback: (item: T) -> (Unit)) {
        val list = helper.get(clazz)
        val myDialog = Dialog(context)
        myDialog.setCancelable(false)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_for_interest)
        val rvInterest = myDialog.findViewById<View>(R.id.rv_interest) as RecyclerView
        val actionCancel = myDialog.findViewById<View>(R.id.actionCancel) as TextView
        val actionOk = myDialog.findViewById<View>(R.id.actionOk) as TextView

        rvInterest.layoutManager = LinearLayoutManager(context)

        // Each selection rebinds OK, so OK dismisses and hands the latest chosen entry to the
        // callback; before any selection, OK only dismisses.
        val adapter: GenericSingleChoiceDictionaryAdapter<Titleable> = GenericSingleChoiceDictionaryAdapter { chosen ->
            actionOk.setOnClickListener {
                myDialog.dismiss()
                onChooseCallback(chosen as T)
            }



        }

        rvInterest.adapter = adapter

        // Finds the position of the entry whose id equals the current item's id. For example, list
        // ids 3, 7 and 9 with item id 7 give index 1. findLast makes the last match win if ids
        // repeat, and a null or unmatched item gives -1.
        var indexed = list.withIndex().findLast {
            item?.let {
                    titleable -> (titleable as Titleable).id == (it.value as Titleable).id
            } ?: false
        }?.index ?: -1



        if (indexed != -1) {
            adapter.setActive(indexed)
        }

        // This OK listener only dismisses; it applies until a selection rebinds OK.
        actionOk.setOnClickListener {
            myDialog.dismiss()
        }

        actionCancel.setOnClickListener {
            myDialog.dismiss()
        }
        // The list is passed after setActive, so the adapter already holds the active index when
        // it gets its data.
        adapter.setList(list as List<Titleable>)

        actionCancel.typeface = App.fontNormal
        actionOk.typeface = App.fontNormal

        myDialog.show()

    }

    /**
     * Same flow as createChooseDialog, but with the languages dialog layout.
     */
    fun createLanguagesDialog(onChooseCallback: (item: T) -> (Unit)) {
        val list = helper.get(clazz)
        val myDialog = Dialog(context)
        myDialog.setCancelable(false)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.dialog_for_languages)
        val rvInterest = myDialog.findViewById<View>(R.id.rv_interest) as RecyclerView
        val actionCancel = myDialog.findViewById<View>(R.id.actionCancel) as TextView
        val actionOk = myDialog.findViewById<View>(R.id.actionOk) as TextView

        rvInterest.layoutManager = LinearLayoutManager(context)

        val adapter: GenericSingleChoiceDictionaryAdapter<Titleable> = GenericSingleChoiceDictionaryAdapter { chosen ->
            actionOk.setOnClickListener {
                myDialog.dismiss()
                onChooseCallback(chosen as T)
            }


        }

        // This OK listener only dismisses until a selection rebinds it.
        actionOk.setOnClickListener {
            myDialog.dismiss()
        }

        rvInterest.adapter = adapter


        // Same id match as in createChooseDialog; -1 means nothing is preselected.
        var indexed = list.withIndex().findLast {
            item?.let { titleable -> (titleable as Titleable).id == (it.value as Titleable).id } ?: false
        }?.index ?: -1


        if (indexed != -1) {
            adapter.setActive(indexed)
        }

        actionCancel.setOnClickListener {
            myDialog.dismiss()
        }

        actionCancel.typeface = App.fontNormal
        actionOk.typeface = App.fontNormal

        adapter.setList(list as List<Titleable>)
        myDialog.show()

    }


}
