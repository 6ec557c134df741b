/*
 * Shows the gifts received by the logged-in user in a vertical RecyclerView, with a toolbar whose
 * left area goes back. onViewCreated builds the adapter before onStart runs. onStart then requests
 * gifts from yammyService whenever the user is logged in, so the list reloads each time the
 * fragment becomes visible. Results arrive on the main thread, switch an empty-state label and
 * fill the adapter, and every subscription lives in one CompositeDisposable that is cleared when
 * the view is destroyed.
 */
package com.velrato.yammypremium.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.GiftsFromuserAdapter
import com.velrato.yammypremium.fragments.gifts.NewGiftsFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewUserProfileFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class FragmentForGifts : BaseFragment() {
    private lateinit var adapter: GiftsFromuserAdapter

    /**
     * Holds the gift subscriptions, whose callbacks use requireView() and the adapter. clear()
     * rather than dispose() keeps the container usable if the view is created again.
     */
    private val giftsDisposables = CompositeDisposable()

    override fun onDestroyView() {
        // Clearing before super drops pending results so none reach a view that is gone.
        giftsDisposables.clear()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        showTabs(false)
        // loginService.value is asserted non-null. When the user is logged out, no request is made
        // and the list keeps whatever it showed before.
        if (loginService.value!!.isLoggedIn) {
            getGifts()
        }
        val title = requireView().findViewById<TextView>(R.id.toolbarTitle)
        changeFontInTextViewBold(title)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mainActivity!!.setSupportActionBar(requireView().findViewById(R.id.toolbar))
        mainActivity!!.supportActionBar!!.title = null

        requireView().findViewById<LinearLayout>(R.id.toolbarPublicLeft).setOnClickListener { goBack() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_for_gifts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.rv_gifts).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        requireView().findViewById<RecyclerView>(R.id.rv_gifts).itemAnimator = DefaultItemAnimator()
        // The first callback takes a gift id and opens NewGiftsFragment. The second takes a user
        // id and opens that profile, unless App.primaryPhotoRequired() sends the user to
        // GetYamaxFragment instead.
        adapter = GiftsFromuserAdapter(
                { id: Long ->
                    replaceFragment(NewGiftsFragment.newInstance(id, "GIFT_FOR_PROFILE", 0, 0), true)
                },
                { userId: Long ->
                    if(App.primaryPhotoRequired()){
                        replaceFragment(GetYamaxFragment(), true)
                    }else {
                        replaceFragment(NewUserProfileFragment.newInstance(userId, "gifts", false), true)
                    }
                },
                apiChanger
        )
        requireView().findViewById<RecyclerView>(R.id.rv_gifts).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rv_gifts).isNestedScrollingEnabled = false

    }

    private fun getGifts() {
        // The request runs on a fresh thread per subscription and delivers on the main thread,
        // because both callbacks change views.
        giftsDisposables.add(yammyService.value!!.giftsObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { objectModelSimpleResponse ->
                    if (objectModelSimpleResponse.data!!.size > 0) {
                        requireView().findViewById<TextView>(R.id.tvNoGifts).visibility = View.GONE
                    }
                    else{
                        requireView().findViewById<TextView>(R.id.tvNoGifts).visibility = View.VISIBLE
                    }

                    adapter.setList(objectModelSimpleResponse.data!!)
                    // Progress is hidden on both the success path and the error path.
                    showProgress(false)
                }, Consumer { throwable ->
                    Log.d(javaClass.name, "Can't giftsObservable" + throwable.message)
                    showProgress(false)
                }))
    }
}
