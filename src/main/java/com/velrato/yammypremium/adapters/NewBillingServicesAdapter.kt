/*
 * Shows billing services in a RecyclerView, with one extra promo row after them when
 * App.isPromoCoinsAvailable is set. setList swaps the data and redraws everything. getItemCount,
 * getItemViewType and onBindViewHolder all test that same flag, so the promo row always sits at
 * index list.size. Service rows load an image through Glide from the current API base plus an
 * access token, and colour the card by active state. A tap logs an Amplitude event, then goes to
 * yamaxCallback or detailsCallback depending on the service's systemCode.
 */
package com.velrato.yammypremium.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.amplitude.api.Amplitude
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.Service
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.util.APIChanger

import org.json.JSONException
import org.json.JSONObject

/**
 * All three callbacks may be null; a tap then only sends the analytics event. apiChanger supplies
 * the base URL that image paths are appended to.
 */
class NewBillingServicesAdapter(
    private val detailsCallback: ((titleText: String, descriptionText: String, price: Long?, imageUrl: String, detailsText: String, status: Boolean, itemId: String, serviceId: String, isInternal: Boolean, isAutoprolongate: Boolean) -> Unit)? = null,
    private val yamaxCallback: ((isTrialAvailable: Boolean) -> Unit)? = null,
    private val promoCallback: (() -> Unit)? = null,
    private val apiChanger: APIChanger
) :
    RecyclerView.Adapter<NewBillingServicesAdapter.MyViewHolder>() {
    companion object {
        const val DEFAULT_VIEW_TYPE = 0
        const val PROMO_VIEW_TYPE = 1
    }

    /**
     * Starts empty, so with the promo flag on, the promo row is the only item, at position 0.
     */
    private var list: List<Service> = emptyList()

    /**
     * Replaces the reference rather than copying, and rebinds every row, including the promo row.
     */
    fun setList(list: List<Service>) {
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * Example: with 3 services and the flag on, positions 0 to 2 are service rows and position 3
     * is the promo row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (App.isPromoCoinsAvailable && position == list.size) {
            PROMO_VIEW_TYPE
        } else {
            DEFAULT_VIEW_TYPE
        }
    }

    /**
     * The promo layout gets a plain MyViewHolder; every other type gets MyComplexViewHolder, which
     * onBindViewHolder casts to. MyViewHolder looks up rootView, so each layout inflated here
     * needs a view with that id.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return when (viewType) {
            PROMO_VIEW_TYPE -> {
                val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_promocoins, parent, false)
                MyViewHolder(v)
            }
            else -> {
                val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_new_for_billing_service, parent, false)
                MyComplexViewHolder(v)
            }
        }
    }

    override fun onBindViewHolder(baseHolder: MyViewHolder, position: Int) {
        // Same test as getItemViewType, so the cast below only runs on holders created as
        // MyComplexViewHolder.
        if (App.isPromoCoinsAvailable && position == list.size) {
            baseHolder.item.setOnClickListener { promoCallback?.invoke() }
        } else {
            val holder: MyComplexViewHolder = baseHolder as MyComplexViewHolder
            val service: Service = list[position]

            val typeface = App.fontNormal
            val typefaceBold = App.fontBold
            val currentApi: String = apiChanger.currentApi
            // Resolved from the application's Kodein on every bind; its accessToken is put on the
            // image URL as a query parameter.
            val loginService: LoginService =
                LazyKodein(holder.item.context.applicationContext.appKodein).instance<LoginService>().value
            val requestOptions: RequestOptions =
                RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)

            // The URL is currentApi, then the image path, then "200?Token=" and the token. For
            // example, base "A" and path "/b/" give "A/b/200?Token=…". Glide caches results on
            // disk with DiskCacheStrategy.ALL.
            if (service.image?.url != null) {
                Glide.with(holder.item.context)
                    .load(
                        "${currentApi + service.image!!.url}200?Token=${loginService.accessToken}"
                    )
                    .apply(requestOptions)
                    .into(holder.serviceImg)
            } else {
                Glide.with(holder.item.context).load(R.drawable.placeholder_avatar).into(holder.serviceImg)
            }

            if (service.isPopular) holder.layoutPopular.visibility = View.VISIBLE

            // Both branches set the background, badge visibility and both text colours, so a
            // recycled holder is fully restyled: active rows get a colorPrimary card with white
            // text, inactive rows a white card with black text.
            if (service.isActive) {
                holder.rootView.setCardBackgroundColor(
                    ContextCompat.getColor(
                        holder.item.context,
                        R.color.colorPrimary
                    )
                )
                holder.layoutEnabled.visibility = View.VISIBLE
                holder.serviceTitle.setTextColor(
                    ContextCompat.getColor(
                        holder.item.context,
                        R.color.white
                    )
                )
                holder.serviceDescription.setTextColor(
                    ContextCompat.getColor(
                        holder.item.context,
                        R.color.white
                    )
                )
            } else {
                holder.rootView.setCardBackgroundColor(
                    ContextCompat.getColor(
                        holder.item.context,
                        R.color.white
                    )
                )
                holder.layoutEnabled.visibility = View.GONE
                holder.serviceTitle.setTextColor(
                    ContextCompat.getColor(
                        holder.item.context,
                        R.color.black
                    )
                )
                holder.serviceDescription.setTextColor(
                    ContextCompat.getColor(
                        holder.item.context,
                        R.color.black
                    )
                )
            }

            holder.serviceTitle.text = service.titleLocalized
            holder.serviceDescription.text = service.descriptionLocalized

            holder.serviceTitle.typeface = typefaceBold
            holder.serviceDescription.typeface = typeface

            holder.textPopular.typeface = typeface
            holder.textEnabled.typeface = typeface

            // These values are captured at bind time for the click handler. toString() on a null
            // field gives the text "null" instead of failing.
            val titleText = service.titleLocalized.toString()
            val descriptionText = service.descriptionLocalized.toString()
            val price = service.price
            val imageUrl = service.image?.url.toString()
            val detailsText = service.detailsLocalized.toString()
            val status = service.isActive
            val itemId = service.productId.toString()
            val serviceId = service.id.toString()
            val isInternal = service.isInternal
            val isAutoprolongate = service.autoprolongate

            // The analytics event is sent before either callback runs.
            holder.item.setOnClickListener {
                sendButtonClickedEvent(service.title!!)
                // Only systemCode "yamax" goes to yamaxCallback, which is passed the service's
                // trial flag. All other services open the details callback with the values
                // captured above.
                if (service.systemCode == "yamax") {
                    yamaxCallback?.invoke(service.isTiralAvailable)
                } else {
                    detailsCallback?.invoke(
                        titleText,
                        descriptionText,
                        price,
                        imageUrl,
                        detailsText,
                        status,
                        itemId,
                        serviceId,
                        isInternal,
                        isAutoprolongate
                    )
                }
            }
        }
    }

    /**
     * Stores the button name as an Amplitude user property, then logs one fixed event name. If the
     * put throws JSONException, the error is printed and the possibly empty properties are still
     * sent.
     */
    fun sendButtonClickedEvent(button_name: String) {
        val userProperty = JSONObject()
        try {
            userProperty.put("button_name", button_name)
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }

        Amplitude.getInstance().setUserProperties(userProperty)
        Amplitude.getInstance().logEvent("Billing and payments button tap")
    }

    // The promo item, when available, is appended after the last service
    override fun getItemCount(): Int {
        // Example: an empty list with the flag on gives 1, and 4 services with the flag off gives
        // 4.
        return list.size + if (App.isPromoCoinsAvailable) 1 else 0
    }

    /**
     * Base holder, used as-is for the promo row. item is the whole row view and is the click
     * target in both row kinds.
     */
    open inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var rootView: CardView = view.findViewById(R.id.rootView)
        var item: View = view
    }

    /**
     * Holder for service rows. Every view here is looked up once at creation and reused each time
     * the holder is rebound.
     */
    inner class MyComplexViewHolder(itemView: View) : MyViewHolder(itemView) {
        var serviceImg: ImageView = itemView.findViewById(R.id.serviceImg)
        var serviceTitle: TextView = itemView.findViewById(R.id.serviceTitle)
        var serviceDescription: TextView = itemView.findViewById(R.id.serviceDescription)
        var textPopular: TextView = itemView.findViewById(R.id.textPopular)
        var textEnabled: TextView = itemView.findViewById(R.id.textEnabled)
        var layoutPopular: LinearLayout = itemView.findViewById(R.id.layoutPopular)
        var layoutEnabled: LinearLayout = itemView.findViewById(R.id.layoutEnabled)
    }
}
