/*
 * Feeds a ViewPager with one inflated photo view per Photo. The pager calls instantiateItem to
 * build a page, which the adapter adds to the container and returns as that page's key.
 * destroyItem later removes that same view, and isViewFromObject matches a page to its key by
 * comparing the view with it.
 */
package com.velrato.yammypremium.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.Photo
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.util.APIChanger

/**
 * The photos of one card of CardsAdapter, one photo per page of its (vertical) pager.
 */
class ImagesPager(
    private val context: Context,
    private val photos: List<Photo>,
    private val apiChanger: APIChanger
) : PagerAdapter() {

    /**
     * With DiskCacheStrategy.ALL Glide keeps both the downloaded data and the decoded result on
     * disk, so paging back to a photo can load from disk.
     */
    private val requestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)

    /**
     * The count comes from the list given at construction, and the adapter never calls
     * notifyDataSetChanged, so the number of pages stays as the pager first read it.
     */
    override fun getCount(): Int {
        return photos.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.item_hot_page_image, container, false)
        val imageView: ImageView = view.findViewById(R.id.userImage)
        val url = photos[position].url
        if (url != null) {
            // Resolved per page, so the URL carries the access token current when the page is built.
            val loginService: LoginService =
                LazyKodein(context.applicationContext.appKodein).instance<LoginService>().value
            Glide.with(context)
                .load(apiChanger.currentApi + url + "500" + "?Token=" + loginService.accessToken)
                .apply(requestOptions)
                .centerCrop()
                .into(imageView)
        } else {
            Glide.with(context).load(R.drawable.placeholder_avatar).into(imageView)
        }
        // PagerAdapter leaves attaching the page to instantiateItem, so it must happen here.
        // Returning the view makes it the key that destroyItem and isViewFromObject receive later.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The key is the view returned by instantiateItem, so this cast holds.
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }
}
