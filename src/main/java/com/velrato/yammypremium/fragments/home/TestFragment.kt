/*
 * Shows profiles in a three-column grid and appends more of them each time scrolling comes to
 * rest. getDefaultBubbles loads the first batch from two groups, and getNextDefaultBubbles loads
 * later steps from one group. Each batch is added to myList, and the whole list is passed back to
 * the adapter. currentStep is the step sent to getDefaultSearchObservable. disposableSearch holds
 * the request in flight, so a new request cancels the one before it and onStop cancels whatever is
 * pending. retainInstance keeps the list across recreation, so onStart only refills the adapter.
 */
package com.velrato.yammypremium.fragments.home

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.models.CustomActionBlock
import com.velrato.yammypremium.models.FacesGroup
import com.velrato.yammypremium.models.ModelsResponse
import com.velrato.yammypremium.models.PublicProfile

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_test.*

import kotlin.concurrent.thread

class TestFragment : BaseFragment() {
    /**
     * Holds every profile loaded so far; the shown code only ever adds to it.
     */
    private var myList = ArrayList<PublicProfile>()
    /**
     * Stores the latest customActionBlock from a later step's response.
     */
    private var block: CustomActionBlock?=null
    private var disposableSearch: Disposable? = null

    private lateinit var profilesAdapter: NewHomePageAdapter
    /**
     * Goes up by one on each idle scroll past 2% and returns to 0 when a step comes back with no
     * profiles.
     */
    var currentStep:Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, along with myList, block and currentStep, when the activity is
        // recreated.
        retainInstance = true
    }

    override fun onStart() {
        super.onStart()

        // onStart runs after onViewCreated, so profilesAdapter is initialized whenever the else
        // branch refills it.
        if(myList.isEmpty())
            getDefaultBubbles()
        else
            profilesAdapter.setList(myList, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return  inflater.inflate(R.layout.fragment_test, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view!!.findViewById<LinearLayout>(R.id.toolbarPublicRight).setOnClickListener {
        }



        recyclerView.layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
        profilesAdapter = NewHomePageAdapter(apiChanger)
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = true
        recyclerView.adapter = profilesAdapter

        // Loads the next step once the list has been scrolled past 2%
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                val verticalScrollOffset = recyclerView.computeVerticalScrollOffset()
                val verticalScrollExtent = recyclerView.computeVerticalScrollExtent()
                val verticalScrollRange = recyclerView.computeVerticalScrollRange()

                // This is the offset divided by the distance that can be scrolled. An offset of
                // 300 with a range of 5000 and an extent of 2000 gives 100*300/3000 = 10.
                val percentage =
                    (100.0 * verticalScrollOffset / (verticalScrollRange - verticalScrollExtent).toFloat()).toInt()
                Log.e("RecyclerView", "scroll percentage: $percentage%")
                // Each time scrolling comes to rest past 2%, the step advances and a request starts.
                if(percentage>2 && newState == RecyclerView.SCROLL_STATE_IDLE){
                    // The step increment and the request run in a later main-thread task, after
                    // this scroll callback returns.
                    recyclerView.post {
                        currentStep += 1
                        getNextDefaultBubbles()
                    }
                }
            }
        })

    }

    private fun getDefaultBubbles() {
        // Cancels any earlier request so two responses cannot append at once.
        disposableSearch?.dispose()
        disposableSearch = yammyService
            .value.getDefaultSearchObservable(currentStep)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: ModelsResponse<FacesGroup>? ->
                response?.data!!.get(0).profiles?.let { myList.addAll(it) }
                response?.data!!.get(1).profiles?.let {
                    myList.addAll(it)
                }

                profilesAdapter.setList(myList, false)
                showProgress(false)
            }, { e: Throwable ->
                Log.d(javaClass.name, "Can't getDefaultSearchObservable" + e.message)
                showProgress(false)
            })
    }

    internal fun getNextDefaultBubbles() {
        disposableSearch?.dispose()
        disposableSearch = yammyService
            .value.getDefaultSearchObservable(currentStep)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: ModelsResponse<FacesGroup>? ->

                if(response?.data!!.get(0).profiles!!.isEmpty()){
                    currentStep = 0
                }
                else {
                    // Later steps take their profiles only from group 0.
                    val profiles = (response?.data!!.get(0).profiles as ArrayList<PublicProfile>?)!!

                    if (response?.data!!.get(0).customActionBlock != null) {

                        response?.data!!.get(0).customActionBlock?.let { block = it }
                    }
                    // New profiles are appended and the full list is sent to the adapter again.
                    myList.addAll(profiles)
                    profilesAdapter.setList(myList, false)

                }


            }, { e: Throwable ->
                Log.d(javaClass.name, "Can't getDefaultSearchObservable" + e.message)
                showProgress(false)
            })


    }

    override fun onStop() {
        super.onStop()
        // Stops a pending response from updating the adapter after the fragment stops.
        disposableSearch?.dispose()
    }

    private fun insertItemToAdapter() {}
}
