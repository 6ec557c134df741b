/*
 * Shows a help screen with a list of topics and a row that opens a support chat. onViewCreated
 * creates the adapter and click handlers, and onStart, when logged in, loads the topics and the
 * two ids the chat needs. Choosing a topic opens ArticleFragment with its id and title. The
 * wrightToAdmin row opens ChatRoomFragment only once getInfo has filled adminId and myUserId. Both
 * subscriptions are held in fields and disposed in onDestroy.
 */
package com.velrato.yammypremium.fragments.settings

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.TopicsAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.chat.ChatRoomFragment
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.util.convertStringToProfile

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

class HelpFragment : BaseFragment() {
    /**
     * Assigned in onViewCreated, which runs before onStart, so the getTopicsList callback always
     * finds it initialised.
     */
    private lateinit var adapter : TopicsAdapter
    private var disposableChats: Disposable? = null
    private var disposableChats2: Disposable? = null
    /**
     * Both ids stay 0 until getInfo succeeds; tapping wrightToAdmin before that, or after a failed
     * load, requests them again instead of opening the chat.
     */
    private var myUserId:Long = 0L
    /**
     * Set from the adminSupport response and passed to ChatRoomFragment with myUserId.
     */
    private var adminId:Long = 0L


    override fun onStart() {
        super.onStart()
        showTabs(false)
        if (loginService.value.isLoggedIn) {
            // Both requests run on every start, so coming back from an article or chat reloads the
            // list and the ids.
            getTopicsList()
            getInfo()
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mainActivity!!.setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar))
        mainActivity!!.supportActionBar!!.title = null
        requireView().findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener { goBack() }
        val _toolbarTitle = requireView().findViewById<TextView>(R.id.toolbarTitle)
        changeFontInTextViewBold(_toolbarTitle)
        val _text3 = requireView().findViewById<TextView>(R.id.text3)
        changeFontInTextView(_text3)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_help, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rvTopics).layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL, false)
        // The adapter reports the tapped topic's id and title. The new fragment is added with the
        // flag true.
        adapter = TopicsAdapter { topicId: Long, title: String ->
            replaceFragment(ArticleFragment.newInstance(topicId, title),true)
        }
        requireView().findViewById<RecyclerView>(R.id.rvTopics).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rvTopics).adapter = adapter
        requireView().findViewById<LinearLayout>(R.id.wrightToAdmin).setOnClickListener {
            // Example: if getInfo failed on start, both ids are 0. A tap then requests them again
            // and returns, and a later tap after success opens the chat.
            if (adminId == 0L || myUserId == 0L) {
                if (loginService.value.isLoggedIn) getInfo()
                return@setOnClickListener
            }
            replaceFragment(ChatRoomFragment.newInstance(adminId,myUserId,"help"),true)
        }
    }

    private fun getInfo() {
        // The data field holds a string that convertStringToProfile parses. Its userId becomes
        // myUserId.
        val chatsObservable: Observable<ModelSimpleResponse<String>> = yammyService.value.getPublicProfileInfoObservable(0L,0)
        val adminObservable: Observable<ModelSimpleResponse<Long>> = yammyService.value.adminSupport
        // zip pairs the first emission of each source, so the callback runs only after both
        // respond. If either fails, the error branch runs and no id is updated.
        val combined: Observable<Pair<ModelSimpleResponse<String>, ModelSimpleResponse<Long>>> = Observable.zip(
            chatsObservable,
            adminObservable,
            BiFunction<ModelSimpleResponse<String>, ModelSimpleResponse<Long>, Pair<ModelSimpleResponse<String>, ModelSimpleResponse<Long>>> { profile, admin ->
                Pair<ModelSimpleResponse<String>, ModelSimpleResponse<Long>>(
                    profile, admin
                )
            })
        disposableChats = combined
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({ result ->
                myUserId = convertStringToProfile(result.first.data!!).userId
                adminId = result.second.data!!
                // Runs only on success, so a failed load does not reach this call.
                showProgress(false)
            },{
                Log.d(javaClass.name, "Can't getPublicProfileInfoObservable" + it.message)
            })
    }

    private fun getTopicsList() {
        disposableChats2 = yammyService2.value.getTopicsList()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({ response->
                if (response.data!=null) adapter.setList(response.data!!)
            },{
                // A failure only logs, so the list keeps what it showed before.
                Log.d(javaClass.name, "Can't getTopicsList" + it.message)
            })
    }


    override fun onDestroy() {
        super.onDestroy()
        disposableChats?.dispose()
        disposableChats2?.dispose()
    }
}
