/*
 * Lets the user choose private preference associations by moving items between a four-column grid
 * of every association and a horizontal strip of chosen ones, then saves the choice. In init, two
 * SearchPreferencesAdapter instances are wired so that a tap in one removes the item there and
 * appends it to the other. Two yammyService requests are zipped so both lists are filled from one
 * combined result. Pressing OK sends the chosen ids through yammyService2. On success or failure
 * it then calls getPrivateProfile, which caches the fresh profile and hides the progress view. The
 * dialog shows itself at the end of init.
 */
package com.velrato.yammypremium.dialog

import android.app.Dialog
import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.SearchPreferencesAdapter
import com.velrato.yammypremium.adapters.SearchPreferencesAdapter.Companion.ALL_ASSOCIATIONS
import com.velrato.yammypremium.adapters.SearchPreferencesAdapter.Companion.CHOSEN_ASSOCIATIONS
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.network.YammyService2
import com.velrato.yammypremium.util.APIChanger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * The caller's changes map is written into when OK is pressed. progressView is shown while saving
 * and hidden once the profile refresh finishes. Either may be null; the safe calls then skip those
 * steps.
 */
class CreditsForPreferencesDialog(context: Context, changes: HashMap<String, Any?>?, progressView: FrameLayout?) : Dialog(context, R.style.CustomDialog) {
    protected val kodein = LazyKodein(appKodein)
    protected val yammyService: Lazy<YammyService> = kodein.instance()
    protected val yammyService2: Lazy<YammyService2> = kodein.instance()
    protected val loginService: Lazy<LoginService> = kodein.instance()

    private lateinit var chosenAssociationsAdapter: SearchPreferencesAdapter
    private lateinit var allAssociationsAdapter: SearchPreferencesAdapter

    /**
     * Delegated lazily through Kodein and handed to both adapters.
     */
    protected val apiChanger: APIChanger by kodein.instance()

    init {
        setCancelable(true)
        setContentView(R.layout.layout_free_credits_for_preferences)

        val fontNormal = App.fontNormal
        val fontBold = App.fontBold

        val allAssoc = findViewById<View>(R.id.allAssoc) as RecyclerView
        val choosenAssoc = findViewById<View>(R.id.choosenAssoc) as RecyclerView
        val title = findViewById<View>(R.id.title) as TextView
        val subtitle = findViewById<View>(R.id.subtitile) as TextView
        val subtitle2 = findViewById<View>(R.id.sybtitile2) as TextView
        val imgPlus = findViewById<View>(R.id.imgPlus) as ImageView
        val text2 = findViewById<View>(R.id.text2) as TextView
        val okBtn = findViewById<View>(R.id.okBtn) as TextView
        val closeBtn = findViewById<View>(R.id.closeBtn) as TextView

        title.typeface = fontBold
        subtitle.typeface = fontNormal
        subtitle2.typeface = fontNormal
        closeBtn.typeface = fontNormal
        okBtn.typeface = fontNormal
        text2.typeface = fontNormal

        allAssoc.layoutManager = GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)

        // The lambda reads both lateinit adapters, and the chosen one is assigned only further
        // down, so this callback must not run before init reaches the chosen adapter's assignment.
        // It moves the tapped item to the end of the chosen strip and scrolls there so it is
        // visible. The hint is hidden as soon as the strip holds an item.
        allAssociationsAdapter = SearchPreferencesAdapter(apiChanger, ALL_ASSOCIATIONS) { id, item ->
            allAssociationsAdapter.deleteById(id)
            chosenAssociationsAdapter.addItem(item)
            choosenAssoc.scrollToPosition(chosenAssociationsAdapter.itemCount - 1)

            if (chosenAssociationsAdapter.list.size >= 1) {
                imgPlus.visibility = View.GONE
                text2.visibility = View.GONE
            }
        }
        allAssoc.adapter = allAssociationsAdapter
        allAssoc.isNestedScrollingEnabled = false
        choosenAssoc.isNestedScrollingEnabled = false

        choosenAssoc.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // This is the reverse move. The hint image and text come back only when the strip becomes
        // empty again.
        chosenAssociationsAdapter =
            SearchPreferencesAdapter(apiChanger, CHOSEN_ASSOCIATIONS) { id, item ->
                chosenAssociationsAdapter.deleteById(id)
                allAssociationsAdapter.addItem(item)

                if (chosenAssociationsAdapter.list.size < 1) {
                    imgPlus.visibility = View.VISIBLE
                    text2.visibility = View.VISIBLE
                }
            }
        choosenAssoc.adapter = chosenAssociationsAdapter


        val getAllPreference = yammyService.value.privatePreferenceListObservable
        val getMyPreference = yammyService.value.getPrivateProfileInfoObservable(0)
        // zipWith emits once, only after both requests respond. If either fails, the error
        // consumer just logs and both adapters keep whatever list they had. For example, if all
        // associations have ids 1,2,3,4 and the user's preferences are 2 and 4, the strip shows
        // 2,4 and the grid shows 1,3.
        getAllPreference.zipWith(getMyPreference, BiFunction { t1, t2 -> Pair(t1, t2) }
        ).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer { t ->
                    val myPreference = t.second.data?.privatePreferences ?: emptyList()

                    // A null data object or a null preference list yields an empty strip, so the
                    // hint stays visible.
                    chosenAssociationsAdapter.list = myPreference.toMutableList()
                    if (chosenAssociationsAdapter.list.size >= 1) {
                        choosenAssoc.scrollToPosition(chosenAssociationsAdapter.itemCount - 1)
                        imgPlus.visibility = View.GONE
                        text2.visibility = View.GONE
                    }
                    // Everything not already chosen goes into the full list
                    allAssociationsAdapter.list = t.first.data!!
                        .filter { it.id !in myPreference.map { it.id } }
                        .toMutableList()
                },
                Consumer { throwable -> Log.d(javaClass.name, "Can't privatePreferenceListObservable$throwable") })

        closeBtn.setOnClickListener {
            dismiss()
        }

        okBtn.setOnClickListener {
            // The dialog closes first in every case. With nothing chosen, no request is sent and
            // progressView is left untouched.
            dismiss()
            if (chosenAssociationsAdapter.list.size == 0)
                return@setOnClickListener
            progressView?.visibility = View.VISIBLE
            // joinToString uses its default ", " separator, so ids 2 and 4 are sent as "2, 4".
            changes?.put("PrivatePreferences", chosenAssociationsAdapter.list.map { it.id }.joinToString())
            changes?.put("ReplyMotivation", true)
            yammyService2.value.updateMyPrivateProfileObservable(loginService.value.accessToken, changes)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    getPrivateProfile(progressView)
                }, Consumer { throwable ->
                    Log.d(javaClass.name, "Can't updateMyPrivateProfileObservable" + throwable.message)
                    // The profile is refreshed even after a failed update, which is what hides the
                    // progress view on this path.
                    getPrivateProfile(progressView)
                })
        }

        show()
    }

    /**
     * Fetches the private profile and stores its data as JSON in Prefs, together with a timestamp.
     * The given progress view is hidden whether the request succeeds or fails.
     */
    fun getPrivateProfile(progressPublicView: FrameLayout?) {
        yammyService.value.getPrivateProfileInfoObservable(0)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { privateProfile ->
                Prefs.putString("my_profile_private", Gson().toJson(privateProfile.data))
                // elapsedRealtime counts from device boot, so this value can only be compared with
                // readings taken since the same boot.
                Prefs.putLong("time_of_update_private", SystemClock.elapsedRealtime())
                progressPublicView?.visibility = View.GONE
            }, Consumer { throwable ->
                Log.d(javaClass.name, "Can't getPrivateProfileInfoObservable" + throwable.message)
                progressPublicView?.visibility = View.GONE
            })
    }


}
