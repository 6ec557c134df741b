/*
 * Shows the signed-in user's chat list in a RecyclerView driven by NewChatsAdapter, and keeps a
 * JSON copy of that list in Prefs under CACHED_CHATS_LIST_KEY_2. On onStart the cached copy is
 * shown first. On onResume, loadData fetches page 1, then rewrites or clears the cache and
 * switches between the list and an empty placeholder. Scrolling near the end, or a local broadcast
 * with EventType 9, calls loadNextPage, which adapter.isLoading keeps to one request at a time.
 * Tapping a chat goes through getVerifiedStatus, which opens ChatRoomFragment and may put a
 * GetYamaxFragment screen on top of it.
 */
package com.velrato.yammypremium.fragments.chat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amplitude.api.Amplitude
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.NewChatsAdapter
import com.velrato.yammypremium.adapters.isLoading
import com.velrato.yammypremium.adapters.list
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.fragments.home.HomeFragment
import com.velrato.yammypremium.models.ChatNewAll
import com.velrato.yammypremium.models.ModelsResponse
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.util.GetYamaxPageEnum
import com.velrato.yammypremium.util.amplitude.AmplUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject

class ChatFragment : BaseFragment() {

    private lateinit var adapter : NewChatsAdapter
    /**
     * Decides whether loadData shows the progress indicator and the connection-error toast.
     * onResume and a shown cache clear it. The chat-delete callback sets it again, so in practice
     * only a delete-triggered reload shows progress.
     */
    private var showProgressFlag = true
    private var disposableChats: Disposable? = null
    private var disposableDeleteChats: Disposable? = null
    /**
     * Set from App.publicProfile in onViewCreated. Comparing a chat's ids against it picks out the
     * other participant.
     */
    private var myId : Long = 0
    private lateinit var publicProfile: PublicProfile

    private var profileHasYaMax = false

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart")
        showTabs(true)
        hideKeyboard()
        chatActiveFragment()

        // adapter is assigned in onViewCreated, which runs before onStart, so showCachedChats can
        // fill it here.
        if (loginService.value!!.isLoggedIn()) showCachedChats()

        val tvPlaceholderTitle = requireView().findViewById<TextView>(R.id.chatPlaceholderTitle)
        changeFontInTextViewBold(tvPlaceholderTitle)
        val tvPlaceholderSubTitle = requireView().findViewById<TextView>(R.id.chatPlaceholderSubTitle)
        changeFontInTextView(tvPlaceholderSubTitle)
        val tvPlaceholderButton = requireView().findViewById<TextView>(R.id.chatPlaceholderButton)
        changeFontInTextView(tvPlaceholderButton)

        // Registered in onStart and unregistered in onStop, so broadcasts are handled only while
        // the fragment is started.
        LocalBroadcastManager.getInstance(mainActivity!!).registerReceiver(mMessageReceiver, IntentFilter("custom-event-name"))
    }

    private fun showCachedChats(){
        Log.d(TAG,"showCachedChats")
        // loadData and loadNextPage write this same key. loadData removes it when the server
        // returns no chats.
        val cachedChats = Prefs.getString("CACHED_CHATS_LIST_KEY_2", null)
        val gson = Gson()
        if (cachedChats != null && !TextUtils.isEmpty(cachedChats)) {
            requireView().findViewById<LinearLayout>(R.id.placeholderRv).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.chatPlaceholder).visibility = View.GONE
            adapter.list = gson.fromJson(cachedChats, object : TypeToken<ArrayList<ChatNewAll>>() {}.type)
            // The list is already visible from the cache, so a later loadData shows no progress
            // indicator over it.
            showProgressFlag = false
        }
    }

    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (loginService.value!!.isLoggedIn()) mainActivity!!.updateBadges()

            intent.extras?.let {

                // All three extras must be present. toString makes an Int 9 and a String "9" match
                // alike. Other event types only refresh the badges above.
                if (it.get("EventType") != null && it.get("FromUserId") != null && it.get("ToUserId") != null)
                    if (it.get("EventType").toString() == "9")
                        loadNextPage(1)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(mainActivity!!).unregisterReceiver(mMessageReceiver)
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalytics.getInstance(App.applicationContext!!).logEvent("CHAT", null)
        Log.d(TAG, "onResume")
        showTabs(true)
        // Clearing the flag before loadData means a resume-time load shows no progress and no
        // error toast.
        showProgressFlag = false
        loadData()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
                R.layout.new_all_chats_fragment, container,
                false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(TAG, "onViewCreated")
        Amplitude.getInstance().logEvent("Chats screen view")
        myId = App.publicProfile.userId
        val rvChats = requireView().findViewById<RecyclerView>(R.id.rvAllChats)
        rvChats.layoutManager = LinearLayoutManager(context)
        // Item click goes to getVerifiedStatus and long click only logs. A deleted chat reloads
        // page 1 with progress. A position callback of 0 scrolls the list back to the top.
        adapter = NewChatsAdapter(
            { user1Id, user2Id, isBlur -> getVerifiedStatus(user1Id, user2Id, isBlur) },
            { user1Id, user2Id, name -> Log.d(TAG, "long click $user1Id $user2Id $name")
            },
            object : ChatDeleteListener {
                override fun onChatDelete() {
                    showProgressFlag = true
                    if (loginService.value!!.isLoggedIn()) loadData()
                }
            },
            { p ->
                if (p == 0)
                    requireView().findViewById<RecyclerView>(R.id.rvAllChats).scrollToPosition(0)
            },
            getApiChanger()
        )
        requireView().findViewById<RecyclerView>(R.id.rvAllChats).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rvAllChats).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val rvAllChats = requireView().findViewById<RecyclerView>(R.id.rvAllChats)
                val manager = rvAllChats.layoutManager as LinearLayoutManager
                val lastVisibleItemPosition = manager.findLastVisibleItemPosition()
                val totalItemCount = adapter.list.size
                // Request the next page once the list is scrolled close to its end
                if (totalItemCount > CHATS_ON_PAGE - 1 && totalItemCount - lastVisibleItemPosition < 3) {
                    val pageToLoad = (Math.rint(
                        (adapter.list.size / CHATS_ON_PAGE).toDouble()
                    ) + 1).toInt()
                    loadNextPage(pageToLoad)
                }
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The title is cleared so only the custom toolbarTitle TextView shows text.
        mainActivity!!.setSupportActionBar(requireView().findViewById(R.id.toolbar))
        mainActivity!!.supportActionBar!!.title = null
        val tvToolbarTitle = requireView().findViewById<TextView>(R.id.toolbarTitle)
        changeFontInTextViewBold(tvToolbarTitle)
    }

    private fun getVerifiedStatus(fromId:Long, toId: Long, isBlurred: Boolean) {

        // Because && binds tighter than ||, this reads as (YaMax required and the other
        // participant's id is not 362) or the chat is blurred. A blurred chat always takes the
        // first branch.
        if (App.isYaMaxRequiredAntiBomg() && (if (fromId == myId) toId else fromId) != 362L || isBlurred) {
            AmplUtil.log("Chat block")
            sendPopupAppearEvent()

            // The chat room is opened before the GetYamaxFragment screen is shown, so both
            // transactions happen in this order.
            openDialogChat(fromId, toId, isBlurred)
            replaceFragment(GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_CHAT), true)
        } else {
            openDialogChat(fromId, toId, isBlurred)
        }

    }


    /**
     * Opens the room with the other participant's id, replaces the placeholder container, and adds
     * the change to the back stack so Back returns to the list. The four animations cover enter,
     * exit and their pop reversals.
     */
    private fun openDialogChat(fromId:Long, toId: Long, isBlurred: Boolean){

        val ft = activity!!.supportFragmentManager.beginTransaction()
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
        ft.replace(R.id.placeholder,
                ChatRoomFragment.newInstance(if(fromId == myId)toId else fromId, myId,"chat",false, isBlurred),
                "frag1")
        ft.addToBackStack(null)
        ft.commit()
    }

    /**
     * A JSONException is only printed, and the user properties and event are sent anyway.
     */
    private fun sendPopupAppearEvent(){
        val userProperties = JSONObject()
        try {
            userProperties.put("screen_name", "message")
            userProperties.put("pop-up_name", "купить YaMax")
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(userProperties)
        Amplitude.getInstance().logEvent("Pop-up appear")
    }

    /**
     * Fetches page 1 and replaces the whole adapter list. The placeholder mode is chosen from the
     * result, and the YaMax state comes from App.publicProfile at response time.
     */
    private fun loadData() {
        Log.d(TAG, "loadData")
        showProgress(showProgressFlag)
        if (loginService.value!!.isLoggedIn()) mainActivity!!.updateBadges()
        // The Disposable is kept so onDestroy can cancel this request.
        disposableChats = yammyService.value!!.getChatsListByPage(1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response: ModelsResponse<ChatNewAll> ->
                    if (!response.isStatus) setOnMaintenance()
                    val hasChats = response.data!!.isNotEmpty()
                    publicProfile = App.publicProfile
                    profileHasYaMax = publicProfile.isYaMaxEnabled
                    switchChatsMode(hasChats, publicProfile.isYaMaxEnabled)

                    // An empty response removes the cached list from Prefs, so
                    // showCachedChats shows no old chats on the next onStart.
                    if (hasChats) {
                        adapter.list = response.data as java.util.ArrayList<ChatNewAll>
                        Prefs.putString("CACHED_CHATS_LIST_KEY_2", Gson().toJson(adapter.list))
                    } else {
                        Prefs.remove("CACHED_CHATS_LIST_KEY_2")
                    }

                    showProgress(false)
                    showProgressFlag = false
                },
                { error: Throwable ->
                    Log.d(javaClass.name, "Can't getChatsListByPage" + error.message)
                    showProgress(false)
                    // The toast appears only if showProgressFlag is still set, meaning the failure
                    // came from a delete-triggered reload.
                    if (showProgressFlag) App.toast(getString(R.string.error_inet_connection))
                })

    }

    /**
     * With chats, only the list is shown. Without chats, the placeholder button opens HomeFragment
     * for YaMax users, and its text is changed only for them. Other users are sent to
     * GetYamaxFragment and keep the layout's button text.
     */
    private fun switchChatsMode(profileHasChats: Boolean, profileHasYaMax: Boolean) {
        if (profileHasChats) {
            requireView().findViewById<LinearLayout>(R.id.placeholderRv).visibility =  View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.chatPlaceholder).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.placeholderRv).visibility =  View.GONE
            requireView().findViewById<LinearLayout>(R.id.chatPlaceholder).visibility = View.VISIBLE
            if (profileHasYaMax) {
                requireView().findViewById<TextView>(R.id.chatPlaceholderButton).text = getString(R.string.start_chating)
                requireView().findViewById<TextView>(R.id.chatPlaceholderButton).setOnClickListener {
                    mainActivity!!.hardReplaceFragment(HomeFragment.newInstance())
                }
            } else {
                requireView().findViewById<TextView>(R.id.chatPlaceholderButton).setOnClickListener {
                    replaceFragment(GetYamaxFragment(), true)
                }
            }

        }
    }

    /**
     * Page 1 replaces the list and later pages go to adapter.insertList. isLoading is reset on
     * both success and error, so a failed request does not block later paging.
     */
    private fun loadNextPage(page: Int) {
        if (adapter.isLoading) return
        adapter.isLoading = true

        yammyService.value!!.getChatsListByPage(page)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    if (!response.isStatus) setOnMaintenance()
                    requireView().findViewById<LinearLayout>(R.id.placeholderRv).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.chatPlaceholder).visibility = View.GONE
                    if (page == 1) {
                        adapter.list = response.data as java.util.ArrayList<ChatNewAll>
                    } else {
                        // response.data is passed on as it is here, even when it is empty.
                        adapter.insertList(page, response.data!!)
                    }

                    // The cache is rewritten after every page, so it holds every page loaded so
                    // far.
                    Prefs.putString("CACHED_CHATS_LIST_KEY_2", Gson().toJson(adapter.list))
                    adapter.isLoading = false
                },
                { error ->
                    Log.d(javaClass.name, "Can't getChatsListByPage" + error.message)
                    adapter.isLoading = false
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the page-1 request stored by loadData. loadNextPage does not store its
        // subscription.
        disposableChats?.dispose()
        disposableDeleteChats?.dispose()
    }

    /**
     * The instance given to the adapter in onViewCreated reloads page 1 with the progress
     * indicator.
     */
    interface ChatDeleteListener {
        fun onChatDelete()
    }

    companion object {
        /**
         * The scroll listener starts paging only once the list holds at least this many chats. It
         * also divides by this value to pick the next page number.
         */
        const val CHATS_ON_PAGE = 10
        const val TAG = "ChatFragment"
    }
}
