/*
 * Builds one ViewPager page per sticker group, each holding a four-column grid of that group's
 * stickers fetched from YammyService. instantiateItem inflates the page and attaches a fresh
 * StickerAdapter that shares the API changer and the sticker callback. It starts the request on a
 * new thread and delivers the result on the main thread through StickerPagerAdapterListConsumer,
 * then adds the page to the container. Each page view is also its own key, so isViewFromObject
 * compares the view with the key directly and destroyItem removes it as a View.
 */
package com.velrato.yammypremium.adapters

import android.content.Context
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.github.salomonbrys.kodein.Instance
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.Sticker
import com.velrato.yammypremium.models.StickerGroup
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.util.APIChanger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class StickerPagerAdapter(private val apiChanger: APIChanger, private val context: Context,
                        private val profileCallback: ((Sticker) -> Unit)? = null) : PagerAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var imageList: List<StickerGroup> = ArrayList()

    fun setList(list: List<StickerGroup>) {
        imageList = list
        notifyDataSetChanged()
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return imageList.size
    }

    /**
     * POSITION_NONE makes the pager destroy and rebuild every page after setList, so each page
     * fetches its stickers again.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        val myImageLayout = inflater.inflate(R.layout.item_for_stickers, view, false)!!
        val stickerGroup = imageList[position]

        val rv = myImageLayout.findViewById<RecyclerView>(R.id.rvStickers)

        val yammyService: YammyService = LazyKodein(context.applicationContext.appKodein)
                .Instance(StickerPagerAdapterYammyServiceRef(), null).value

        // Four columns per row in each page's sticker grid.
        val layoutManager = GridLayoutManager(context, 4)
        rv.layoutManager = layoutManager
        val stickerAdapter = StickerAdapter(apiChanger,  profileCallback)
        rv.adapter = stickerAdapter

        // A failure is only logged, and the page's grid then stays empty.
        yammyService.getStickerListByGroupId(stickerGroup.id)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        StickerPagerAdapterListConsumer(stickerAdapter),
                        Consumer<Throwable> { throwable -> Log.d(javaClass.name, "Can't getStickerListByGroupId" + throwable.message)})


        view.addView(myImageLayout, 0)
        // The returned view is the key that isViewFromObject and destroyItem expect.
        return myImageLayout
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}

    override fun saveState(): Parcelable? {
        return null
    }
}
