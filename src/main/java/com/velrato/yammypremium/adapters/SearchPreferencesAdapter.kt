/*
 * Shows PrivatePreference items as rows, each with an image loaded by Glide from the current API
 * base with the login access token added to the query. The type given at construction sets the row
 * behaviour: SIMPLE rows only show the image, while ALL_ASSOCIATIONS and CHOSEN_ASSOCIATIONS rows
 * pass taps to the callback with the preference id and the preference. Assigning list redraws
 * every row. deleteById and addItem edit the current list in place and notify only the position
 * that changed.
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

class SearchPreferencesAdapter(
    private val apiChanger: APIChanger,
    private val type: Int = SIMPLE,
    private val callback: ((restId: Long, preference: PrivatePreference) -> Unit)? = null
) :
    RecyclerView.Adapter<SearchPreferencesAdapter.MyViewHolder>() {

    /**
     * Starts empty; deleteById and addItem cast this to MutableList and edit it in place, so they
     * work on whatever list was last assigned here.
     */
    var list: List<PrivatePreference> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_for_private_preferences, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val preference = list[position]

        val api = apiChanger.getCurrentApi()
        // LoginService is looked up in the application-level Kodein on each bind, so the image URL
        // uses the token it holds at bind time.
        val loginService: LoginService =
            LazyKodein(holder.itemView.context!!.applicationContext.appKodein).instance<LoginService>().value

        val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)

        // preference.image must be non-null, or the !! throws. The URL is the API base, the image
        // url, the literal "200?Token=" and the access token joined with no separator.
        // DiskCacheStrategy.ALL keeps both the fetched and the transformed image on disk.
        Glide.with(holder.itemView.context).load(api + preference.image!!.url + "200?Token=" + loginService.accessToken).apply(options)
            .into(holder.imageView)

        when (type) {

            SIMPLE -> {
            }
            ALL_ASSOCIATIONS -> {
                holder.item.setOnClickListener(object : View.OnClickListener
                {
                    // Each listener keeps its own last-tap time, which starts at 0, so the first
                    // tap always passes. Example: taps at 5000 and 5600 ms elapsed are 600 ms
                    // apart, under 1000, so the second is dropped; a tap at 6100 ms is 1100 ms
                    // after the last accepted one and goes through.
                    private var lastClickTime: Long = 0

                    override fun onClick(v: View)
                    {
                        // ignore repeated taps within a second
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                        {
                            return
                        }
                        lastClickTime = SystemClock.elapsedRealtime()

                        callback?.invoke(preference.id, preference)
                    }
                })
            }
            CHOSEN_ASSOCIATIONS -> {
                holder.item.setOnClickListener(object : View.OnClickListener
                {
                    private var lastClickTime: Long = 0

                    override fun onClick(v: View)
                    {
                        // This is the same one-second filter as in ALL_ASSOCIATIONS.
                        // elapsedRealtime counts from boot and is not reset by wall-clock changes,
                        // so the gap stays reliable.
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                        {
                            return
                        }
                        lastClickTime = SystemClock.elapsedRealtime()

                        callback?.invoke(preference.id, preference)
                    }
                })
            }
        }
    }

    override fun getItemCount() = list.size

    fun deleteById(id: Long) {
        // Removes only the first row with a matching id; an id that is not in the list changes
        // nothing.
        val index = list.indexOfFirst { it.id == id }
        if (index != -1) {
            (list as MutableList<PrivatePreference>).removeAt(index)
            notifyItemRemoved(index)
        }
    }

    fun addItem(item: PrivatePreference?) {
        if (item != null) {
            (list as MutableList<PrivatePreference>).add(item)
            // The new item goes to the end, so its position is the new size minus one; a list of 3
            // grows to 4 and position 3 is reported as inserted.
            notifyItemInserted(list.size - 1)
        }
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var item = view

        var imageView: ImageView = view.findViewById(R.id.image_view) as ImageView
    }

    /**
     * These are the values for type. The when in onBindViewHolder has no else branch, so any other
     * value, like SIMPLE, leaves the row without a click listener.
     */
    companion object {
        val SIMPLE = 1
        val ALL_ASSOCIATIONS = 2
        val CHOSEN_ASSOCIATIONS = 3
    }
}
