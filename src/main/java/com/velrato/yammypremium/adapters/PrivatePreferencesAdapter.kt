/*
 * Displays PrivatePreference images in a RecyclerView. Each image is loaded through Glide from the
 * current API base plus the item's image path, with the LoginService access token added as a query
 * parameter. The constructor's type code decides whether rows respond to taps: SIMPLE rows never
 * do, while both association modes pass the tapped item's id and the item to the callback.
 * Assigning list redraws every row, while deleteById and addItem notify only the one affected
 * position.
 */
package com.velrato.yammypremium.adapters

import android.os.SystemClock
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
import com.velrato.yammypremium.models.dictionary.PrivatePreference
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.util.APIChanger

/**
 * type should be one of the companion codes; any other value matches no branch of the when in
 * onBindViewHolder and leaves rows without a click handler, as SIMPLE does. A null callback still
 * debounces taps but does nothing with them.
 */
class PrivatePreferencesAdapter(
    private val apiChanger: APIChanger,
    private val type: Int = SIMPLE,
    private val callback: ((Long, PrivatePreference) -> Unit)? = null
) :
    RecyclerView.Adapter<PrivatePreferencesAdapter.MyViewHolder>() {


    var list: MutableList<PrivatePreference> = mutableListOf()
        set(value) {
            // The caller's list object is kept as is, so later deleteById and addItem calls also
            // change that list as the caller sees it.
            field = value
            notifyDataSetChanged()
        }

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
        // The !! throws for an item whose image is null; the token service is looked up from the
        // application's Kodein container on every bind.
        Glide.with(holder.itemView.context).load(api + item.image!!.url + "?Token=${tokenService.accessToken}")
            .apply(options)
            .into(holder.imageView)

        // Clicks within one second of the previous one are ignored
        var lastClickTime = 0L
        // lastClickTime is a local captured by the listener, so every bind starts from zero and
        // the first tap after a row is bound always gets through.
        when (type) {
            SIMPLE -> {

            }
            ALL_ASSOCIATIONS -> {
                holder.item.setOnClickListener {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return@setOnClickListener
                    else lastClickTime = SystemClock.elapsedRealtime()

                    callback?.invoke(item.id, item)
                }
            }
            CHOSEN_ASSOCIATIONS -> {
                holder.item.setOnClickListener {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return@setOnClickListener
                    else lastClickTime = SystemClock.elapsedRealtime()

                    callback?.invoke(item.id, item)
                }
            }
        }

    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Only the first item with a matching id is removed; an id that isn't in list leaves
     * everything unchanged.
     */
    fun deleteById(id: Long) {
        val position = list.indexOfFirst { it.id == id }
        if (position != -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * A null item is ignored; a real one is appended, so adding to a three-item list reports the
     * insert at position 3.
     */
    fun addItem(item: PrivatePreference?) {
        item?.let {
            list.add(it)
            notifyItemInserted(list.size - 1)
        }
    }


}
