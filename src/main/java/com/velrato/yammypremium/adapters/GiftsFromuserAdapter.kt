/*
 * Adapter for a RecyclerView list of received gifts, where each row shows the gift image, the
 * sender's photo and name, a title, a subtitle and a date. setList swaps in a new list and
 * redraws, onCreateViewHolder inflates a row layout, and onBindViewHolder fills that row from the
 * item at its position. Image URLs are built from the API base in apiChanger, the image path, a
 * size suffix and the login token. Taps on the send-a-gift area go to the first callback; taps on
 * the photo or the info area go to the second. Each callback receives the sender's id.
 */
package com.velrato.yammypremium.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.ActivityLineObject
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.util.APIChanger
import com.velrato.yammypremium.util.getTranlited

import java.text.SimpleDateFormat

/**
 * Both callbacks are optional; when one is null, taps routed to it do nothing.
 */
class GiftsFromuserAdapter(
    profileCallback: ((Long) -> Unit)? = null,
    private val profileCallback2: ((Long) -> Unit)? = null,
    private val apiChanger: APIChanger
):
    RecyclerView.Adapter<GiftsFromuserAdapter.MyViewHolder>() {

    /**
     * Starts empty, so getItemCount reports 0 until setList is called.
     */
    private var  giftList: List<ActivityLineObject> = emptyList()
    private val profileCallback = profileCallback


    inner class MyViewHolder(view: View): RecyclerView.ViewHolder(view) {
        var imageUser: ImageView = view.findViewById(R.id.user_image)
        var imageGift: ImageView = view.findViewById(R.id.gift)
        var userFullName: TextView = view.findViewById(R.id.user_full_name)
        var layout: LinearLayout = view.findViewById(R.id.background)
        var layoutInfo: LinearLayout = view.findViewById(R.id.layoutInfo)
        var dateTextView: TextView = view.findViewById(R.id.date)
        var sendGift: LinearLayout = view.findViewById(R.id.send_a_gift)
        var text: TextView = view.findViewById(R.id.text)
        var text2: TextView = view.findViewById(R.id.text2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.item_for_gift, parent, false)
        return MyViewHolder(layout)
    }

    override fun getItemCount(): Int {
        return giftList.size
    }

    /**
     * Stores the given list reference as-is and redraws every row, because no diff of old and new
     * items is computed.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setList(list: List<ActivityLineObject>){
        giftList = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val suggestedMatches = giftList[position]
        val fontNormal = App.fontNormal
        val fontBold = App.fontBold
        var url: String? = null
        val apiUrl = apiChanger.currentApi

            // Resolved lazily from the application's Kodein on each bind; the access token is read
            // when the URL string is built.
            val loginService: LoginService by LazyKodein(holder.itemView.context!!.applicationContext.appKodein).instance()
            val requestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)

            //image GIFT
            suggestedMatches.gift?.image?.url?.let {
                // With base B, path P and token T, the loaded URL is B + P + "200?Token=" + T.
                // When no gift image path exists, the view is cleared so a recycled row does not
                // keep the previous gift.
                Glide.with(holder.itemView.context)
                    .load(apiUrl + it + "200?Token=" + loginService.accessToken)
                    .apply(requestOptions)
                    .into(holder.imageGift)

            } ?: Glide.with(holder.itemView.context).clear(holder.imageGift)

            //image of user
            if (suggestedMatches.fromUser?.primaryPhoto != null) {
                url = suggestedMatches.fromUser!!.primaryPhoto!!.url
            }

             // The placeholder branch also replaces any photo left over from a recycled row.
             if (url != null) {
                 Glide.with(holder.itemView.context)
                     .load(
                         apiUrl + suggestedMatches.fromUser!!.primaryPhoto!!.url
                                 + "200?Token=" + loginService.accessToken
                     )
                     .apply(requestOptions)
                     .into(holder.imageUser)
            } else {
                 Glide.with(holder.itemView.context)
                     .load(R.drawable.placeholder_avatar)
                     .into(holder.imageUser)
            }

            // The non-null assertion throws if the item has no sender.
            holder.userFullName.text =
                suggestedMatches.fromUser!!.firstName.toString().getTranlited(App.language)
            holder.text2.text = suggestedMatches.subTitle
            // INVISIBLE rather than GONE hides the send-a-gift area but keeps its space, so the
            // row layout does not shift.
            if (suggestedMatches.title != null && suggestedMatches.title != "") {
                holder.text.text = suggestedMatches.title
                holder.sendGift.visibility = View.VISIBLE
            }else{
                holder.sendGift.visibility = View.INVISIBLE
            }
            // SimpleDateFormat formats with the device's default locale and time zone, so month
            // names and the day vary with those settings.
            val dateFormat = SimpleDateFormat("dd MMM yyyy")

            // eventDate is in seconds and is scaled to milliseconds, so 86400 becomes 86400000.
            // The assertion throws if eventDate is null.
            val dateText = (dateFormat.format(suggestedMatches.eventDate!!.times(1000)))
            holder.dateTextView.text = dateText
            holder.dateTextView.typeface = fontNormal
            holder.userFullName.typeface = fontBold
            holder.text.typeface = fontNormal
            holder.text2.typeface = fontBold
            // Listeners are reset on every bind so a recycled row acts on its current item.
            // fromUserId is read only on click, and the click throws if it is null.
            holder.sendGift.setOnClickListener {
                profileCallback?.invoke(suggestedMatches.fromUserId!!)
            }
            holder.imageUser.setOnClickListener {
                profileCallback2?.invoke(suggestedMatches.fromUserId!!)
            }
            holder.layoutInfo.setOnClickListener {
                profileCallback2?.invoke(suggestedMatches.fromUserId!!)
            }


}
}
