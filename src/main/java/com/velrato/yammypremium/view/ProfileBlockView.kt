/*
 * Shows a bold title and a value in a row, and on tap opens a single-choice dialog listing entries
 * of type T loaded through a DictionaryHelper. initialize must be called before setItem or any
 * tap, because both read the lateinit class and helper fields. Confirming a pick with OK stores
 * the entry in item and shows its title. Entries are cast to Titleable throughout, so T must
 * implement it.
 */
package com.velrato.yammypremium.view

import android.app.Dialog
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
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

import kotlinx.android.synthetic.main.profile_block_view.view.*

class ProfileBlockView<T: RealmModel>: LinearLayout {

    private lateinit var clazz: Class<T>
    private lateinit var helper: DictionaryHelper

    private lateinit var titleView: TextView
    private var valueView: TextView? = null
    val typeBold: Typeface = App.fontBold
    val type: Typeface = App.fontNormal

    var item: T? = null
    private var title: String = ""
    var value: String = ""
        set(value) {
            field = value
            // While handleAttrs runs from the constructor, valueView is still null, so this update
            // is skipped and init later copies the stored field into the view.
            valueView?.text = value
            invalidate()
            requestLayout()
        }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Attributes are read before init so the title and value are already set when init copies
        // them into the inflated views.
        handleAttrs(attrs)
        init()
    }

    private fun init() {
        val view = LayoutInflater.from(context).inflate(R.layout.profile_block_view, this, false)
        titleView = view.text
        valueView = view.value
        titleView.text = title
        valueView?.text = value
        titleView.typeface = typeBold
        valueView!!.typeface = type
        addView(view)
        // The title text picks the dialog, so a block whose title is not the job string opens
        // createChooseDialog.
        setOnClickListener {
            // the job block uses the languages dialog layout
            if (titleView.text!! == resources.getString(R.string.job))
                createLanguagesDialog {
                    // The view text is set directly here, so the value field keeps whatever string
                    // it held before.
                    item = it
                    valueView?.text = (it as Titleable).title
                } else
                createChooseDialog {
                    item = it
                    valueView?.text = (it as Titleable).title
                }
        }
    }

    private fun handleAttrs(attrs: AttributeSet) {
        val array: TypedArray = context!!.theme.obtainStyledAttributes(
            attrs, R.styleable.ProfileBlockView, 0, 0
        )
        // getString returns null for a missing attribute and the !! then throws, so attributes 0
        // and 1 of the styleable must both be set in XML.
        title = array.getString(0)!!
        value = array.getString(1)!!
        array.recycle()
    }

    fun initialize(clazz: Class<T>, helper: DictionaryHelper) {
        this.clazz = clazz
        this.helper = helper
    }

    fun setItem(id: Long) {
        // If no entry matches the id, the lookup result gives no title and value keeps its
        // previous text.
        item = helper.getById(clazz, id)
        (item as Titleable?)?.title?.let { value = it }
    }

    fun createChooseDialog(
        onChooseCallback: (T) -> Unit
    ) {
        // The dialog is not cancelable, so only its OK and Cancel buttons close it.
        val list = helper.get(clazz)

        val dialog = Dialog(context)
        dialog.setCancelable(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_for_interest)

        // inflation
        val rv_interest: RecyclerView = dialog.findViewById(R.id.rv_interest)
        val actionCancel: TextView = dialog.findViewById(R.id.actionCancel)
        val actionOk: TextView = dialog.findViewById(R.id.actionOk)
        rv_interest.layoutManager = LinearLayoutManager(context)


        // picking an entry makes OK deliver it to the callback
        val adapter = GenericSingleChoiceDictionaryAdapter{ selected: Titleable ->
            actionOk.setOnClickListener {
                dialog.dismiss()
                onChooseCallback(selected as T)
            }
        }


        rv_interest.adapter = adapter
        // Finds the current item's position by id to highlight it. With entry ids 3, 7, 9 and an
        // item with id 7 the index is 1. With no item every test fails, giving -1, so nothing is
        // marked.
        val activeIndex = list.indexOfLast{
            item != null && (item as Titleable).id == (it as Titleable).id
        }
        if(activeIndex!=-1)
            adapter.setActive(activeIndex)

        actionOk.setOnClickListener {
            dialog.dismiss()
        }
        actionCancel.setOnClickListener {
            dialog.dismiss()
        }

        // An unchecked cast, which relies on every entry of T implementing Titleable.
        adapter.setList(list as List<Titleable>)

        actionCancel.typeface = type
        actionOk.typeface = type

        dialog.show()
    }

    fun createLanguagesDialog(
        onChooseCallback: (T) -> Unit
    ) {
        // Follows the same flow as createChooseDialog but inflates the languages dialog layout.
        val list = helper.get(clazz)

        val dialog = Dialog(context)
        dialog.setCancelable(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_for_languages)

        // inflation
        val rv_interest: RecyclerView = dialog.findViewById(R.id.rv_interest)
        val actionCancel: TextView = dialog.findViewById(R.id.actionCancel)
        val actionOk: TextView = dialog.findViewById(R.id.actionOk)
        rv_interest.layoutManager = LinearLayoutManager(context)


        // picking an entry makes OK deliver it to the callback
        val adapter = GenericSingleChoiceDictionaryAdapter{ selected: Titleable ->
            actionOk.setOnClickListener {
                dialog.dismiss()
                onChooseCallback(selected as T)
            }
        }
        actionOk.setOnClickListener {
            dialog.dismiss()
        }


        rv_interest.adapter = adapter
        val activeIndex = list.indexOfLast{
            item != null && (item as Titleable).id == (it as Titleable).id
        }
        if(activeIndex!=-1)
            adapter.setActive(activeIndex)

        actionCancel.setOnClickListener {
            dialog.dismiss()
        }

        actionCancel.typeface = type
        actionOk.typeface = type
        adapter.setList(list as List<Titleable>)
        dialog.show()
    }
}
