/*
 * Lists the articles of one topic. The topic id and title come from the arguments that newInstance
 * puts in a Bundle. On each start, if the user is logged in, the list is requested from
 * yammyService2, and non-null data is passed with the title to ArticlesAdapter. The adapter is
 * created in onViewCreated, which runs before onStart, so it is ready when the response arrives.
 * The request is disposed in onStop and made again on the next start.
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
import com.velrato.yammypremium.adapters.ArticlesAdapter
import com.velrato.yammypremium.fragments.BaseFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ArticleFragment : BaseFragment() {

    private lateinit var adapter: ArticlesAdapter

    /**
     * Stays 0 until onStart reads the argument.
     */
    private var topicId: Long = 0
    private var toolTitle: String? = null
    private var topicsDisposable: Disposable? = null


    override fun onStart() {
        super.onStart()
        showTabs(false)
        // Requires the fragment to be created through newInstance; without arguments, the !!
        // throws.
        topicId = arguments!!.getLong(ARG_TOPIC_ID)
        toolTitle = arguments!!.getString(ARG_TITLE)
        Log.d("id ", topicId.toString())

        // When the user is not logged in, no request is made and the list stays as it is.
        if(loginService.value.isLoggedIn()){
            getTopicsList()
        }
    }

    /**
     * Disposing here stops a response from reaching the adapter after the screen stops; setting
     * the field to null means no stale subscription is kept.
     */
    override fun onStop() {
        topicsDisposable?.dispose()
        topicsDisposable = null
        super.onStop()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mainActivity!!.setSupportActionBar(view!!.findViewById<Toolbar>(R.id.toolbar))
        mainActivity!!.supportActionBar!!.title = null
        // Back pops the fragment manager's back stack, returning to the previous entry.
        view!!.findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener { fragmentManager!!.popBackStack() }
        changeFontInTextViewBold(view!!.findViewById<TextView>(R.id.toolbarTitle))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_topisc, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.rvTopics).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = ArticlesAdapter()
        view.findViewById<RecyclerView>(R.id.rvTopics).adapter = adapter
    }

    private fun getTopicsList(){
        // Cancels any earlier request, so only one article request is live at a time.
        topicsDisposable?.dispose()
        topicsDisposable = yammyService2.value.getArticleList(topicId)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {response ->
                    if(response.data != null)
                        // Null data leaves the adapter unchanged; toolTitle!! relies on
                        // newInstance having set ARG_TITLE.
                        adapter.setList(response.data!!, toolTitle!!)

                }, {error ->
                    Log.d(this.javaClass.name, "Can't getArticleList"+error.message)
                }
            )
    }

    /**
     * The argument keys are private, so code outside this class can fill them only through
     * newInstance.
     */
    companion object {
        val LOG_TAG = "ArticleFragment"
        private val ARG_TOPIC_ID = "u_id"
        private val ARG_TITLE = "my_u_id"

        /**
         * For example, newInstance(5, "Tips") stores 5 under "u_id" and "Tips" under "my_u_id";
         * onStart then reads topicId 5 and requests the articles for topic 5.
         */
        fun newInstance(topicId: Long, topicTitle: String): ArticleFragment {
            val bundle = Bundle()
            bundle.putLong(ARG_TOPIC_ID, topicId)
            bundle.putString(ARG_TITLE, topicTitle)
            val fragment = ArticleFragment()
            fragment.setArguments(bundle)
            return fragment
        }
    }


}
