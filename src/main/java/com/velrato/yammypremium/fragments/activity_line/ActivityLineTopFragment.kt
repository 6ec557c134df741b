/*
 * Shows the activity-line entries in a RecyclerView, loaded through getActivityLineTopObservable
 * and cached for all instances in the companion's activeProfiles. onViewCreated builds the adapter
 * once, with two callbacks: a profile tap opens either the YaMax dialog or a profile screen, and a
 * gift tap logs an Amplitude event and opens the gifts screen. Reading data cancels any running
 * request and starts a new one, whose result is de-duplicated by userId, given transliterated
 * first names and put in the adapter. Reading dataFirst loads only when the adapter is empty,
 * reusing cached profiles when present. Scrolling and onAppeared trigger reloads, and a failed
 * load clears the list and shows the YaMax dialog.
 */
package com.velrato.yammypremium.fragments.activity_line

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amplitude.api.Amplitude
import com.bumptech.glide.Glide
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.activity_line.ActivityLineTopAdapter
import com.velrato.yammypremium.dialog.yamax.YaMaxBeInTopDialog
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.gifts.NewGiftsFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewUserProfileFragment
import com.velrato.yammypremium.models.ActivityLineTopItem
import com.velrato.yammypremium.models.ModelsResponse
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.util.getTranlited
import com.velrato.yammypremium.util.amplitude.AmplUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

class ActivityLineTopFragment : BaseFragment(), Pageable {

    private var activityLineTopAdapter: ActivityLineTopAdapter? = null
    private var disposable: Disposable? = null
    /**
     * Set to true when a scroll starts a load and reset by both the success and the error handler
     * of data, so scrolling starts at most one load until a response arrives.
     */
    private var isLoading: Boolean? = false

    override fun onVisible() {
        mainActivity!!.updateBadges()
    }

    /**
     * Passed to getActivityLineTopObservable on every load; it stays null until setIsOpenPush106
     * sets it to "1", and nothing here clears it again.
     */
    var isOpenPush106: String? = null

    override fun onStart() {
        super.onStart()
        showTabs(true)

        // Both branches hide the background image; only when YaMax is disabled does it also get a
        // click handler for the YaMax dialog and an animated drawable loaded through Glide.
        if (App.isYaMaxEnabled()) {
            requireView().findViewById<ImageView>(R.id.activityLineTopSectionBackGround).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.activityLineTopSectionBackGround).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.activityLineTopSectionBackGround).setOnClickListener {
                showYaMaxWithAnimationBackground()
            }
            Glide.with(activity!!)
                    .load(R.drawable.al_top_animation)
                    .into(requireView().findViewById<ImageView>(R.id.activityLineTopSectionBackGround))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_contact_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        // The adapter outlives view recreation and keeps its items, while the layout manager and
        // scroll listener are attached anew to each new RecyclerView.
        if (activityLineTopAdapter == null)
            activityLineTopAdapter = ActivityLineTopAdapter(
                    apiChanger,
                    {
                        if (!App.isYaMaxEnabled()) {
                            YaMaxBeInTopDialog.show(fragmentManager, "YaMaxBeInTopDialog")
                        } else {
                            AmplUtil.log("Events open profile tap")
                            addFragment(
                                    NewUserProfileFragment.newInstance(it, "all", false),
                                    addToBackStack = true, tag = "profile_tag"
                            )
                        }
                    },
                    {
                        NewGiftsFragment.dontShowTabsOnStop = true
                        sendGiftTapEvent()
                        addFragment(
                                NewGiftsFragment.newInstance(it,"GIFT_FOR_PROFILE", 0L, 0L),

                                addToBackStack = true
                        )
                    }
            )
        initOnScrollListener()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = activityLineTopAdapter
        dataFirst
    }



    /**
     * The screen_name property is set to events before the event is logged, so the event carries
     * it; a JSONException is only printed and the object is sent as it is.
     */
    fun sendGiftTapEvent(){
        val userProperties = JSONObject()
        try {
            userProperties.put("screen_name", "events")
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(userProperties)


        Amplitude.getInstance().logEvent("Gift button tap")
    }

    private fun initOnScrollListener() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Example: with 6 visible children, first visible position 10 and 20 items, 6 + 10
                // = 16 is at least 20 - 5 = 15, so a load starts.
                val visibleItemCount = (recyclerView.layoutManager as LinearLayoutManager).childCount
                val totalItemCount = (recyclerView.layoutManager as LinearLayoutManager).itemCount
                val firstVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                if (!isLoading!!) {
                    // reload once the list is scrolled to within five items of its end
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount - 5) {
                        isLoading = true
                        data
                    }
                }
            }
        })
    }


    /**
     * Reading this property has a side effect: it disposes the previous subscription, so only the
     * latest request's response or error reaches the handlers.
     */
    private val data: Unit
        get() {
            if (disposable != null)
                disposable!!.dispose()
            disposable = yammyService.value.getActivityLineTopObservable(isOpenPush106).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<ModelsResponse<ActivityLineTopItem>> {
                override fun accept(response: ModelsResponse<ActivityLineTopItem>) {
                    isLoading = false
                    // distinctBy keeps the first item for each userId, and the result goes into
                    // the shared companion list, which dataFirst and later instances reuse.
                    activeProfiles = response.data?.distinctBy { it.userId }?.toMutableList()
                    for (i in activeProfiles!!) {
                      if (App.getApplicationContext() != null)
                        // First names are transliterated for the device locale's language; the
                        // step is skipped when no application context is available.
                        i.firstName = getTranlited(i.firstName!!, App.getApplicationContext()!!.resources.configuration.locale.language)
                    }
                    activityLineTopAdapter?.setList(activeProfiles)
                    showProgress(false)
                }
            }, object : Consumer<Throwable?> {
                override fun accept(throwable: Throwable?) {
                    isLoading = false
                 showYaMaxWithAnimationBackground()
                    showProgress(false)
                }
            })
        }

    private val dataFirst: Unit
        get() {
            // Nothing happens if the adapter already holds items, or if it is null, because null
            // compared with 0 is false.
            if (activityLineTopAdapter?.itemCount == 0) {
                if (activeProfiles == null || activeProfiles!!.size == 0) {
                    data
                } else {
                    activityLineTopAdapter?.setList(activeProfiles)
                }
            }
        }

    /**
     * With check true and YaMax disabled, no request is made and the dialog is shown. Otherwise an
     * empty cache goes through dataFirst, and a filled cache forces a fresh load through data.
     */
    fun onAppeared(check: Boolean = true) {
        if (check && !App.isYaMaxEnabled()) {
            showYaMaxWithAnimationBackground()
        } else {
            if (activeProfiles == null || activeProfiles!!.size == 0) {
                dataFirst
            } else {
                data
            }
        }
    }

    /**
     * The list is cleared before the dialog is shown; closing it returns the host to its first tab.
     */
    fun showYaMaxWithAnimationBackground() {
        activityLineTopAdapter?.setList(null)
        // The page-selected lambda is passed only when the parent fragment is a
        // FragmentActivityLineNew; otherwise null is passed.
        YaMaxBeInTopDialog.show(fragmentManager, "YaMaxBeInTopDialog", (parentFragment as? FragmentActivityLineNew)?.let { ActivityLinePageSelectedLambda(it) })
    }

    /**
     * Disposing here keeps the handlers from touching the adapter or progress view once the
     * fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null)
            disposable!!.dispose()
    }

    fun setIsOpenPush106() {
        isOpenPush106 = "1"
    }

    companion object {
        /**
         * Shared by all instances and kept after a fragment is destroyed, so a new fragment can
         * show the last loaded list without a request.
         */
        var activeProfiles: MutableList<ActivityLineTopItem>? = null
    }
}
