/*
 * Lists interest groups, and each row shows the group name and the titles of the items chosen from
 * that group. selectedInterests holds the choices for all groups. Tapping a row opens a modal
 * dialog with a multi-choice list of that group's items, already checked from selectedInterests.
 * Confirming after a change replaces that group's entries in selectedInterests and rewrites only
 * that row's text; Cancel, or OK with no change, just closes the dialog.
 */
package com.velrato.yammypremium.adapters.my_public_profile

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.my_private_profile.GenericMultiChoiceDictionaryAdapter
import com.velrato.yammypremium.models.Interest
import com.velrato.yammypremium.models.dictionary.InterestItem
import com.velrato.yammypremium.utils.DividerItemDecoration

class InterestGroupAdapter :
    RecyclerView.Adapter<InterestGroupAdapter.MyViewHolder>() {
    private var interestList: List<Interest> = emptyList()
    /**
     * Rows are matched to groups by comparing getGroup() with Interest.group. Assigning a new list
     * redraws all rows, while the dialog edits this list in place.
     */
    var selectedInterests: MutableList<InterestItem> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_public_profile_grouped_interest, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val interest = interestList[position]
        val fontNormal = App.fontNormal
        val fontBold = App.fontBold

        // This group's selection as of bind time; it fills the row text.
        val list = selectedInterests.filter {
            it.getGroup() == interest.group
        }
        holder.interestTitleView.text = interest.group
        holder.valueView.text = getValue(list)

        holder.valueView.typeface = fontNormal
        holder.interestTitleView.typeface = fontBold

        val context = holder.layoutView.context
        holder.layoutView.setOnClickListener {
            val dialog = Dialog(context)
            // Back presses and taps outside do not close it, so only the two buttons do.
            dialog.setCancelable(false)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_for_interest)
            val rvInterest = dialog.findViewById(R.id.rv_interest) as RecyclerView

            val actionCancel = dialog.findViewById(R.id.actionCancel) as TextView
            val actionOk = dialog.findViewById(R.id.actionOk) as TextView
            actionCancel.typeface = fontNormal
            actionOk.typeface = fontNormal

            val manager = LinearLayoutManager(
                context, RecyclerView.VERTICAL,
                false
            )
            (rvInterest.itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations = false

            rvInterest.addItemDecoration(
                DividerItemDecoration(
                    context,
                    RecyclerView.VERTICAL
                )
            )

            val adapter = GenericMultiChoiceDictionaryAdapter<InterestItem> { items ->
                // OK is rebound after each change so it stores the selection and refreshes the row
                // text; with no change it only dismisses.
                actionOk.setOnClickListener {
                    // Example: with a1 and a2 chosen in group A and b1 in group B, confirming a3
                    // for group A leaves b1 and a3.
                    selectedInterests.removeAll { item -> item.getGroup() == interest.group }
                    selectedInterests.addAll(items)
                    dialog.dismiss()
                    holder.valueView.text = getValue(items)
                }
            }

            actionCancel.setOnClickListener {
                dialog.dismiss()
            }

            actionOk.setOnClickListener {
                dialog.dismiss()
            }
            rvInterest.layoutManager = manager
            rvInterest.adapter = adapter
            rvInterest.setHasFixedSize(true)
            adapter.setList(interest.items ?: emptyList())
            // Checks the group's current choices, read when the dialog opens rather than at bind
            // time.
            adapter.setActiveItems(selectedInterests.filter { it.getGroup() == interest.group })

            dialog.show()
        }
    }

    override fun getItemCount(): Int {
        return interestList.size
    }

    /**
     * selectedInterests is not touched, so choices for groups no longer listed stay in it.
     */
    fun setList(interestList: List<Interest>) {
        this.interestList = interestList
        notifyDataSetChanged()
    }

    internal fun getValue(items: List<InterestItem>): String {

        // Uses the default ", " separator, so items titled Music and Film show as "Music, Film"; a
        // null title adds nothing between its separators.
        return items.joinToString { it.title ?: "" }
    }

    /**
     * Each position gets its own view type, so a row's holder is only ever reused for that same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Ids equal positions; RecyclerView uses them only when stable ids are enabled.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var layoutView: LinearLayout = view.findViewById(R.id.layout)
        var valueView: TextView = view.findViewById(R.id.valueView)
        var interestTitleView: TextView = view.findViewById(R.id.interestTitleView)
    }
}
