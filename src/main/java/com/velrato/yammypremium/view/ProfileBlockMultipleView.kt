/*
 * Shows a bold title over a comma-joined value built from the titles of selected Realm dictionary
 * items, and opens a modal multi-choice dialog when tapped. Callers must call initialize with the
 * item class and helper before the first tap, because the dialog reads both lateinit fields. The
 * dialog's OK button hands the adapter's latest selection to a callback, which replaces
 * checkedItems and rebuilds the displayed value.
 */
package com.velrato.yammypremium.view

import android.app.Dialog
import android.content.Context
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
import com.velrato.yammypremium.adapters.my_private_profile.GenericMultiChoiceDictionaryAdapter
import com.velrato.yammypremium.helper.DictionaryHelper
import com.velrato.yammypremium.models.dictionary.Titleable
import io.realm.RealmModel

class ProfileBlockMultipleView<T : RealmModel> : LinearLayout {

    private lateinit var clazz: Class<T>
    private lateinit var helper: DictionaryHelper
    private lateinit var titleView: TextView
    private var valueView: TextView? = null
    val typeBold: Typeface = App.fontBold
    private var title: String = ""

    /**
     * While attributes are read, valueView is still null, so only the field is stored; init later
     * copies it to the view.
     */
    var value: String = ""
        set(value) {
            field = value
            valueView?.text = value
            invalidate()
            requestLayout()
        }

    /**
     * Items must implement Titleable, since updateValue and the dialog cast each one to it.
     */
    var checkedItems: List<T> = listOf()

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Runs before init so the XML title and value are already set when init copies them into
        // the views.
        handleAttrs(attrs)
        init()
    }

    private fun init() {
        val view = LayoutInflater.from(context).inflate(R.layout.profile_block_view, this, false)
        titleView = view.findViewById(R.id.text)
        valueView = view.findViewById(R.id.value)
        titleView.text = title
        valueView?.text = value

        titleView.typeface = typeBold
        valueView!!.typeface = App.fontNormal

        addView(view)

        setOnClickListener {
            createChooseDialog { list ->
                checkedItems = list
                updateValue()
            }
        }
    }

    private fun handleAttrs(attrs: AttributeSet) {
        val typedArray = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.ProfileBlockView,
                0, 0)
        // Both attributes are required here; a missing one makes getString return null and the !!
        // throws.
        title = typedArray.getString(0)!!
        value = typedArray.getString(1)!!
        typedArray.recycle()
    }

    fun initialize(clazz: Class<T>, helper: DictionaryHelper) {
        this.clazz = clazz
        this.helper = helper
    }

    fun setItems(list: List<T>) {
        checkedItems = list
        updateValue()
    }

    private fun updateValue() {
        // For items titled "Music" and "Sport" this gives "Music, Sport"; an empty list gives an
        // empty string.
        value = checkedItems.map { (it as Titleable).title }.joinToString()
        valueView?.text = value
    }
    
    @Suppress("UNCHECKED_CAST")
    fun createChooseDialog(onChooseCallback: ((list: List<T>) -> Unit)) {

        val dialog = Dialog(context)
        // Not cancelable, so only the Cancel and OK buttons close the dialog.
        dialog.setCancelable(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_for_interest)

        val recyclerView = dialog.findViewById<RecyclerView>(R.id.rv_interest)
        val cancel = dialog.findViewById<TextView>(R.id.actionCancel)
        val ok = dialog.findViewById<TextView>(R.id.actionOk)

        recyclerView.layoutManager = LinearLayoutManager(context)
        // Each selection change rebinds OK, so it delivers the newest list; until a change
        // happens, OK only dismisses without calling back.
        val adapter = GenericMultiChoiceDictionaryAdapter<Titleable> { list ->
            ok.setOnClickListener {
                dialog.dismiss()
                onChooseCallback(list as List<T>)
            }
        }

        cancel.setOnClickListener { dialog.dismiss() }
        ok.setOnClickListener {
            dialog.dismiss()
        }

        recyclerView.adapter = adapter
        adapter.setActiveItems(checkedItems as List<Titleable>)
        adapter.setList(helper.get(clazz) as List<Titleable>)

        cancel.typeface = App.fontNormal
        ok.typeface = App.fontNormal

        dialog.show()
    }


}
