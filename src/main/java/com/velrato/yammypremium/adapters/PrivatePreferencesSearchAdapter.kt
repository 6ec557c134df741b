/*
 * Shows the same PrivatePreference image rows as the non-search adapter, with the same URL
 * building and the same list editing. In the association modes, each row gets a touch listener
 * from AssociationsSearchFragment, built from the item's id and the mode code, rather than a
 * callback. SIMPLE rows get no touch handling. Replacing list redraws all rows, while deleteById
 * and addItem notify only the changed position.
 */
package com.velrato.yammypremium.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.home.AssociationsSearchFragment
import com.velrato.yammypremium.models.dictionary.PrivatePreference
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.util.APIChanger

/**
 * type comes before apiChanger, so a caller who wants the default type has to pass apiChanger by
 * name.
 */
class PrivatePreferencesSearchAdapter(
    private val type: Int = SIMPLE,
    private val apiChanger: APIChanger
) :
    RecyclerView.Adapter<PrivatePreferencesSearchAdapter.MyViewHolder>() {

    var list: MutableList<PrivatePreference> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    // The Java-style call forms AssociationsSearchFragment uses for list
    @JvmName("setListValue") fun setList(value: MutableList<PrivatePreference>) { list = value }
    @JvmName("getListValue") fun getList() = list

    companion object {
        val SIMPLE = 1
        val ALL_ASSOCIATIONS = 2
        val CHOSEN_ASSOCIATIONS = 3
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view.findViewById<View>(R.id.image_view) as ImageView
        var item: View = view

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_for_private_preferences, parent, false
            )
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = list[position]
        val api = apiChanger.currentApi
        val tokenService =
            LazyKodein(holder.itemView.context!!.applicationContext.appKodein).instance<LoginService>().value
        val options: RequestOptions =
            RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
        // The !! throws if item.image is null; the access token is appended as the Token query
        // parameter of the image URL.
        Glide.with(holder.itemView.context).load(api + item.image!!.url + "?Token=${tokenService.accessToken}")
            .apply(options)
            .into(holder.imageView)

        when (type) {
            SIMPLE -> {

            }
            ALL_ASSOCIATIONS -> {
                // The listener receives only the item's id and this mode code, not the
                // PrivatePreference itself.
                holder.item.setOnTouchListener(
                    AssociationsSearchFragment.MyTouchListener(
                        item.id,
                        ALL_ASSOCIATIONS
                    )
                )
            }
            CHOSEN_ASSOCIATIONS -> {
                holder.item.setOnTouchListener(
                    AssociationsSearchFragment.MyTouchListener(
                        item.id,
                        CHOSEN_ASSOCIATIONS
                    )
                )
            }
        }

    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Only the first matching id is removed, and an unknown id is a no-op; the removal also
     * changes the list object that was handed to the setter.
     */
    fun deleteById(id: Long) {
        val position = list.indexOfFirst { it.id ==  id}
        if (position != -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Null is skipped; a real item is appended, so with two items already present the insert is
     * reported at position 2.
     */
    fun addItem(item: PrivatePreference?) {
        item?.let {
            list.add(it)
            notifyItemInserted(list.size-1)
        }
    }


}
