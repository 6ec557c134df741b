/*
 * Base class for fragments shown inside MainActivity. It lazily injects the network services and
 * helpers through Kodein, caches the host activity once that activity is created, and sends
 * navigation, progress and tab visibility, tab icon highlighting and simple dialogs through that
 * cached host. Most helpers do nothing while mainActivity is null, that is, before
 * onActivityCreated or when the host is some other activity. Navigation swaps fragments in
 * R.id.placeholder. goBack pops the back stack, notifies the fragment that comes to the top, and
 * then runs the callback registered through setOnFragmentResumeFromBack.
 */
package com.velrato.yammypremium.fragments

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.helper.DictionaryHelper
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.network.YammyPublicService
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.network.YammyService2
import com.velrato.yammypremium.util.APIChanger
import com.velrato.yammypremium.util.containsTag
import io.reactivex.disposables.Disposable
import java.util.regex.Pattern

abstract class BaseFragment : Fragment {
    /**
     * The container is resolved only when first used. Each Lazy service field resolves on its
     * first .value, and apiChanger, as a delegate, resolves on its first read.
     */
    protected val kodein = LazyKodein(appKodein)
    val loginService: Lazy<LoginService> = kodein.instance()
    val yammyService: Lazy<YammyService> = kodein.instance()
    val yammyService2: Lazy<YammyService2> = kodein.instance()
    protected val dictionaryHelper: Lazy<DictionaryHelper> = kodein.instance()
    val yammyPulicService: Lazy<YammyPublicService> = kodein.instance()
    val apiChanger: APIChanger by kodein.instance()
    /**
     * Assigned only in onActivityCreated, and only when the host is a MainActivity; otherwise it
     * stays null.
     */
    var mainActivity: MainActivity? = null
    // The Java-style call forms subclasses and their helpers use for the members above
    @JvmName("mainActivityValue") fun getMainActivity() = mainActivity
    @JvmName("loginServiceValue") fun getLoginService() = loginService
    @JvmName("yammyServiceValue") fun getYammyService() = yammyService
    @JvmName("yammyService2Value") fun getYammyService2() = yammyService2
    @JvmName("dictionaryHelperValue") fun getDictionaryHelper() = dictionaryHelper
    @JvmName("yammyPulicServiceValue") fun getYammyPulicService() = yammyPulicService
    @JvmName("apiChangerValue") fun getApiChanger() = apiChanger
    private var disposable: Disposable? = null

    private val EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+")

    /**
     * Set only by setOnFragmentResumeFromBack. goBack checks isInitialized first, so calling
     * goBack without registering a callback is fine.
     */
    private lateinit var function: () -> Unit

    constructor() : super()

    constructor(layoutId: Int) : super(layoutId)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (activity is MainActivity)
            mainActivity = activity as MainActivity
    }

    fun showProgress(show: Boolean) {
        mainActivity?.progressView?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showTabs(show: Boolean)
    {
        mainActivity?.bottomTabs?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun isTabsShown() : Boolean
    {
        // Returns false both when the tabs are hidden and when there is no MainActivity host.
        if(mainActivity?.bottomTabs?.visibility == View.VISIBLE)
            return true
        return false
    }

    @JvmOverloads
    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean = true, tag: String? = null) {
        // The transaction is null without a MainActivity host, so every later step is skipped and
        // nothing is committed.
        val transaction = mainActivity?.supportFragmentManager?.beginTransaction()
        transaction?.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
        if(tag==null) transaction?.replace(R.id.placeholder, fragment) else transaction?.replace(R.id.placeholder, fragment, tag)
        if (addToBackStack)
            // The back-stack entry is named after the fragment's class name.
            transaction?.addToBackStack(fragment.javaClass.name)
        transaction?.commit()
    }

    @JvmOverloads
    fun addFragment(fragment: Fragment, addToBackStack: Boolean = true, tag: String? = null) {
        val transaction = mainActivity?.supportFragmentManager?.beginTransaction()
        transaction?.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
        // Adds the new fragment on top of the current one and tags it with its simple class name
        // unless a tag is given.
        if(tag==null) transaction?.add(R.id.placeholder, fragment, fragment.javaClass.simpleName) else transaction?.add(R.id.placeholder, fragment, tag)
        if (addToBackStack)
            // This back-stack entry has no name, so goBack(tag) cannot pop to it by name and
            // relies on its tag scan instead.
            transaction?.addToBackStack(null)
        transaction?.commit()
    }

    fun hideKeyboard() {
        // Takes the input method service from the cached host when present, otherwise from the
        // plain activity.
        val inputMethodManager = if (mainActivity == null)
            activity?.applicationContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        else
            mainActivity?.applicationContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (inputMethodManager.isActive)
            // The keyboard is hidden through this fragment's own window token, so nothing happens
            // once the view is gone.
            view?.let { inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0) }
    }

    fun goBack() {
        // This branch covers hosts other than MainActivity, which get no badge update or
        // onFragmentBack call.
        if(mainActivity==null)
        {
            if(activity?.supportFragmentManager!!.backStackEntryCount > 0) {
                activity?.supportFragmentManager!!.popBackStackImmediate()
                // Only the last visible fragment is notified
                var visibleFragment: BaseFragment? = null
                for (fragment in activity?.supportFragmentManager?.fragments!!) {
                    if (fragment != null && fragment.isVisible) {
                        Log.i("VisibleFragment", fragment.id.toString())
                        visibleFragment = fragment as? BaseFragment
                    }

                }
                visibleFragment?.onAppeared()
                try {
                    // The fragment now in the placeholder gets onFragmentResumeFromBack; any
                    // exception here is logged and ignored.
                    val fragment = activity?.supportFragmentManager!!.findFragmentById(R.id.placeholder)
                    if (fragment is BaseFragment) {
                        (fragment as? BaseFragment)?.onFragmentResumeFromBack()
                    }

                } catch (e: Exception) {
                    Log.e("BaseFragment", ": onFragmentBack()", e)

                }

            }
        }
        else if (mainActivity?.supportFragmentManager!!.backStackEntryCount > 0) {
            // Badges are refreshed before the pop. The activity is told about the change only
            // after popBackStackImmediate has finished.
            mainActivity?.updateBadges()
            mainActivity?.supportFragmentManager!!.popBackStackImmediate()
            mainActivity?.onFragmentBack()


        }
        // Runs after either branch, even when the back stack was empty and nothing was popped.
        if (this::function.isInitialized)
            function.invoke()
    }

    fun goBack(tag : String) {
        // Only the MainActivity fragment manager is used here, and the registered callback is not
        // run.
        if (mainActivity?.supportFragmentManager!!.backStackEntryCount > 0) {
            val fragmentManager = mainActivity?.supportFragmentManager
            mainActivity?.updateBadges()

            // Flag 1 makes the pop inclusive, so the entry named by tag is removed along with
            // everything above it.
            val fragmentPopped = fragmentManager?.popBackStackImmediate(tag, 1)!!
            // If no back-stack entry has that name, the method falls back to matching fragment
            // tags.
            if (!fragmentPopped && fragmentManager?.fragments != null) {

                val fragments = fragmentManager.fragments
                if (fragments.containsTag(tag)) {
                    // Pop entries one by one until the tagged fragment is on top
                    for (i in (fragments.size - 1).downTo(0)) {
                        val frg = fragmentManager.fragments[i] as Fragment
                        if (tag == frg.tag) {
                            break
                        }
                        fragmentManager.popBackStackImmediate()
                    }
                }
            }
            mainActivity?.onFragmentBack()
        }
    }

    /**
     * Fonts come from the shared typefaces held on App; the extension forms below just delegate to
     * these methods.
     */
    fun changeFontInTextView(view: TextView) {
        view.setTypeface(App.fontNormal)
    }

    fun changeFontInTextViewBold(view: TextView) {
        view.setTypeface(App.fontBold)
    }

    fun changeFontInEditTextView(view: EditText) {
        view.setTypeface(App.fontNormal)
    }

    @JvmName("changeFontInTextViewExt") fun TextView.changeFontInTextView() = changeFontInTextView(this)
    @JvmName("changeFontInTextViewBoldExt") fun TextView.changeFontInTextViewBold() = changeFontInTextViewBold(this)
    @JvmName("changeFontInEditTextViewExt") fun EditText.changeFontInEditTextView() = changeFontInEditTextView(this)

    /**
     * The dialog cannot be cancelled, so only the action button closes it. It needs an attached
     * context, and its title is always the fixed error string.
     */
    fun showSimpleDialog(subTitle : String) {
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.dialog_with_ok_button)
        dialog.setCancelable(false)
        val title = dialog.findViewById<TextView>(R.id.title)
        changeFontInTextViewBold(title)
        title.text = getString(R.string.text_error_cups)
        val subtitle = dialog.findViewById<TextView>(R.id.subtitle)
        changeFontInTextView(subtitle)
        subtitle.text = subTitle

        val action = dialog.findViewById<TextView>(R.id.action)
        changeFontInTextView(action)
        action.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    fun checkEmail(email : String) : Boolean
    {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches()
    }

    /**
     * Reads the public profile JSON saved in Prefs under "my_profile_public" and returns its
     * sexId. The profile must have been stored before this is called.
     */
    fun myGender() : Int
    {
        return Gson().fromJson(Prefs.getString("my_profile_public", null), PublicProfile::class.java).sexId
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    /**
     * The base implementation returns false; subclasses override it to handle back presses
     * themselves.
     */
    open fun onBackPressed() : Boolean
    {
        return false
    }

    fun verificationStatus() : Int
    {
        return 2
    }

    /**
     * Each highlight method turns exactly one bottom tab icon red and the other four gray;
     * clearActiveFragment turns all five gray.
     */
    fun searchActiveFragment()
    {
        mainActivity?.apply {
            imgSearch.setImageResource(R.drawable.icon_new_search_red)
            imgFaces.setImageResource(R.drawable.icon_new_faces_gray)
            imgBell.setImageResource(R.drawable.icon_new_bell_gray)
            imgChat.setImageResource(R.drawable.icon_new_chat_gray)
            imgProfile.setImageResource(R.drawable.icon_new_profile_gray)
        }
    }

    fun facesActiveFragment()
    {
        mainActivity?.apply {
            imgSearch.setImageResource(R.drawable.icon_new_search_gray)
            imgFaces.setImageResource(R.drawable.icon_new_faces_red)
            imgBell.setImageResource(R.drawable.icon_new_bell_gray)
            imgChat.setImageResource(R.drawable.icon_new_chat_gray)
            imgProfile.setImageResource(R.drawable.icon_new_profile_gray)
        }
    }

    fun bellsActiveFragment()
    {
        mainActivity?.apply {
            imgSearch.setImageResource(R.drawable.icon_new_search_gray)
            imgFaces.setImageResource(R.drawable.icon_new_faces_gray)
            imgBell.setImageResource(R.drawable.icon_new_bell_red)
            imgChat.setImageResource(R.drawable.icon_new_chat_gray)
            imgProfile.setImageResource(R.drawable.icon_new_profile_gray)
        }
    }

    fun chatActiveFragment()
    {
        mainActivity?.apply {
            imgSearch.setImageResource(R.drawable.icon_new_search_gray)
            imgFaces.setImageResource(R.drawable.icon_new_faces_gray)
            imgBell.setImageResource(R.drawable.icon_new_bell_gray)
            imgChat.setImageResource(R.drawable.icon_new_chat_red)
            imgProfile.setImageResource(R.drawable.icon_new_profile_gray)
        }
    }

    fun profileActiveFragment() {
        // Unlike the other highlight methods, this one also makes the tab bar visible.
        showTabs(true)
        mainActivity?.apply {
            imgSearch.setImageResource(R.drawable.icon_new_search_gray)
            imgFaces.setImageResource(R.drawable.icon_new_faces_gray)
            imgBell.setImageResource(R.drawable.icon_new_bell_gray)
            imgChat.setImageResource(R.drawable.icon_new_chat_gray)
            imgProfile.setImageResource(R.drawable.icon_new_profile_red)
        }
    }

    fun clearActiveFragment()
    {
        mainActivity?.apply {
            imgSearch.setImageResource(R.drawable.icon_new_search_gray)
            imgFaces.setImageResource(R.drawable.icon_new_faces_gray)
            imgBell.setImageResource(R.drawable.icon_new_bell_gray)
            imgChat.setImageResource(R.drawable.icon_new_chat_gray)
            imgProfile.setImageResource(R.drawable.icon_new_profile_gray)
        }
    }

    /**
     * Called by goBack on the placeholder fragment, but only when the host is not a MainActivity.
     */
    open fun onFragmentResumeFromBack()
    {

    }

    /**
     * Only one callback is kept, so a later call replaces the earlier one. It runs at the end of
     * every goBack() call but not goBack(tag).
     */
    open fun setOnFragmentResumeFromBack(function: () -> Unit)
    {
        this.function = function
    }

    /**
     * Called by goBack on the last visible BaseFragment after a pop, when the host is not a
     * MainActivity.
     */
    open fun onAppeared()
    {

    }

    /**
     * Casts the host directly instead of using mainActivity, so a host other than MainActivity
     * throws ClassCastException here.
     */
    fun setOnMaintenance()
    {
        (activity as MainActivity).setOnMaintenance()
    }
}
