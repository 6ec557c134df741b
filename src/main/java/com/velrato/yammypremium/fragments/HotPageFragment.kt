/*
 * Drives a swipeable stack of profile cards that is fed page by page from the server. onStart
 * copies any queue kept in the activity-scoped view model into the shared profilesQueue, then
 * initCardStack builds the HotProfilesPager and loads a page if needed. loadQueue appends the
 * profiles of each page and one FaceData per page to adTypesQueue. Each dismissed card trims the
 * queue, may start the next load, sends a like on a right swipe, and every twelfth dismissal calls
 * showPopupForAdTypeOrMatch. Queue, paging and flag state sit in the companion object so it
 * outlives fragment instances, and viewModel must be set in onCreate before onStart reads it.
 */
package com.velrato.yammypremium.fragments

import android.app.Dialog
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.amplitude.api.Amplitude
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.adapters.FacesGroupAdapter
import com.velrato.yammypremium.adapters.HotProfilesPager
import com.velrato.yammypremium.adapters.my_private_profile.GenericSingleChoiceDictionaryAdapter
import com.velrato.yammypremium.dialog.AssocietPrivateProfileDialog
import com.velrato.yammypremium.dialog.CreditsForPreferencesDialog
import com.velrato.yammypremium.dialog.InvisibilityDialog
import com.velrato.yammypremium.dialog.ModeratorDialog
import com.velrato.yammypremium.dialog.MotivationFillYourProfileDialog
import com.velrato.yammypremium.dialog.MotivationUploadYourPhotoDialog
import com.velrato.yammypremium.dialog.RequestWithGiftDialog
import com.velrato.yammypremium.dialog.TranslateDialog
import com.velrato.yammypremium.dialog.YaStarDialog
import com.velrato.yammypremium.fragments.chat.ChatRoomFragment
import com.velrato.yammypremium.fragments.gifts.NewBillingServicesFragment
import com.velrato.yammypremium.fragments.gifts.NewGiftsFragment
import com.velrato.yammypremium.fragments.main.edit_profile.FragmentMyNameAge2
import com.velrato.yammypremium.fragments.main.edit_profile.NewUserPrivateFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewUserProfileFragment
import com.velrato.yammypremium.models.FaceData
import com.velrato.yammypremium.models.MatchDialogData
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.models.ModelsResponse
import com.velrato.yammypremium.models.PrivateProfile
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.models.RequestPrivateProfile
import com.velrato.yammypremium.models.dictionary.FirstSexWhen
import com.velrato.yammypremium.models.dictionary.FirstSexWhere
import com.velrato.yammypremium.models.dictionary.FirstSexWith
import com.velrato.yammypremium.models.dictionary.HaveFilmedHomeSex
import com.velrato.yammypremium.models.dictionary.ReadyToFirstSex
import com.velrato.yammypremium.models.dictionary.ReadyToNewSexHorizon
import com.velrato.yammypremium.models.dictionary.SexFrequency
import com.velrato.yammypremium.models.dictionary.SexPassion
import com.velrato.yammypremium.models.dictionary.Titleable
import com.velrato.yammypremium.models.dictionary.VirtualSex
import com.velrato.yammypremium.util.GetYamaxPageEnum
import com.velrato.yammypremium.util.convertStringToProfile
import com.velrato.yammypremium.util.getTranlited
import com.velrato.yammypremium.util.amplitude.AmplUtil
import com.velrato.yammypremium.view.cardstackview.CardMyPager
import com.velrato.yammypremium.view.cardstackview.CardPager
import com.velrato.yammypremium.viewModels.MainActivityVM

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Random

import kotlin.jvm.internal.Ref
import kotlin.ranges.IntRange

import org.joda.time.LocalDate
import org.joda.time.Years
import org.json.JSONException
import org.json.JSONObject

/**
 * A Fragment that also serves as the pager's click callback, so private-profile requests started
 * from a card come back to this class.
 */
class HotPageFragment : BaseFragment(), HotProfilesPager.CallbackClick {
    /**
     * The one dialog this fragment keeps open at a time; each show method dismisses the previous
     * value before replacing it, and onResume dismisses it as well.
     */
    internal var mDialog: Dialog? = null
    /**
     * Edit map handed to CreditsForPreferencesDialog; onStart replaces it with a fresh map, so
     * edits never carry over from one start of the screen to the next.
     */
    internal var changes: HashMap<String, Any?> = HashMap()
    /**
     * Created in initCardStack during onStart, refilled in onResume and emptied in onStop; it must
     * not be touched before the first onStart.
     */
    lateinit var adapter: HotProfilesPager
    /**
     * Filled from App.mySexId() each time a gift request dialog is built, with 0 when no id is
     * known.
     */
    private var myGender = 0
    /**
     * Copies the shared face-list Glide options and adds DiskCacheStrategy.ALL, so match dialog
     * images are cached both as the source and as the resized result.
     */
    private val requestOptions: RequestOptions = FacesGroupAdapter.requestOptions.diskCacheStrategy(
        DiskCacheStrategy.ALL
    )
    /**
     * Holds the public profile request; onDestroy disposes it.
     */
    private var disposableInfo: Disposable? = null
    /**
     * Shared by loadMyPrivateInfo and every dictionary request in showFreeCreditsDialog2, so a
     * newer request overwrites the handle of an older one; onStop disposes whatever it holds.
     */
    internal var infoDisposable: Disposable? = null
    /**
     * Handle of the page request from loadQueue, kept so onDestroy can cancel it and roll back
     * currentStep.
     */
    private var queueDisposable: Disposable? = null
    private var usId: Long? = null
    /**
     * True while the tutorial dialog from showStudiedDialog is on screen, so a second call
     * dismisses the first before building another.
     */
    private var isShow = false
    /**
     * Scoped to MainActivity, so its queue and saved match dialog survive this fragment being
     * destroyed and created again.
     */
    lateinit var viewModel: MainActivityVM
    private lateinit var questionAdapter: GenericSingleChoiceDictionaryAdapter<Titleable>

    /**
     * Runs before onResume, so the adapter and card pager exist by the time onResume reattaches
     * them.
     */
    override fun onStart() {
        super.onStart()
        Log.d("svcom", "onStart")
        // The view-model copy wins over the static queue only when it holds profiles; an empty
        // view-model queue leaves whatever the companion already has.
        if (viewModel.profilesQueue.isNotEmpty()) {
            profilesQueue.clear()
            Log.d("QT", "### viewModel.profilesQueue")
            profilesQueue.addAll(viewModel.profilesQueue)
        }
        showTabs(true)
        // A king like applies to one card only, so a new start never inherits the choice from an
        // earlier visit.
        isKingLike = false
        changes = HashMap()
        facesActiveFragment()
        // The paywall check runs only for signed-in users and may replace this fragment before the
        // card stack is built.
        if (loginService.value.isLoggedIn) {
            checkBomg()
        }
        // Must run after the queue restore above, because initCardStack hands profilesQueue
        // straight to the new adapter.
        initCardStack()
    }

    override fun onDestroy() {
        super.onDestroy()
        // loadQueue raised currentStep before sending, so cancelling an unfinished request lowers
        // it again and clears loading; the same page is asked for on the next load instead of
        // being skipped.
        isHotPageFragment = false
        if (disposableInfo != null) disposableInfo!!.dispose()
        // A page request still in flight is dropped with the fragment.
        if (queueDisposable?.isDisposed == false) {
            queueDisposable?.dispose()
            loading = false
            currentStep -= 1
        }
    }

    /**
     * Runs once the activity exists; it puts the fragment's toolbar in as the support action bar
     * with no title and starts both profile refreshes, which skip the network when their cached
     * copy is recent.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Amplitude.getInstance().logEvent("Faces screen view")
        mainActivity!!.setSupportActionBar(requireView().findViewById(R.id.toolbar))
        val supportActionBar = mainActivity!!.supportActionBar
        supportActionBar!!.title = null
        changeFontInTextViewBold(requireView().findViewById<View>(R.id.toolbarTitle) as TextView)
        Dexter.withActivity(mainActivity)
        loadMyPublicInfo()
        loadMyPrivateInfo()
    }

    /**
     * The view model comes from the activity rather than the fragment, so all fragments of
     * MainActivity share the same instance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(activity as MainActivity).get(
            MainActivityVM::class.java
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_for_hot_page, container, false)
    }

    /**
     * When App.isYaMaxRequiredAntiBomg() holds, any open dialog is closed and the screen is
     * replaced by GetYamaxFragment, which is added to the back stack.
     */
    private fun checkBomg() {
        if (App.isYaMaxRequiredAntiBomg()) {
            mDialog?.dismiss()
            replaceFragment(GetYamaxFragment(), true)
        }
    }

    /**
     * Sends the screen and pop-up names as Amplitude user properties and then logs a bare "Pop-up
     * appear" event, so the names travel with the user rather than with the event itself.
     */
    fun sendPopupAppearEvent(screen_name: String?, pop_up_name: String?) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("screen_name", screen_name) //faces
            eventProperties.put("pop-up_name", pop_up_name)
        } catch (exception: JSONException) {
            exception.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(eventProperties)
        Amplitude.getInstance().logEvent("Pop-up appear")
    }

    /**
     * Same pattern as sendPopupAppearEvent, with the banner name taken from getBannerName for the
     * given page.
     */
    fun sendBannerAppearEvent(page: Int) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("screen_name", "faces")
            eventProperties.put("banner_name", getBannerName(page))
        } catch (exception: JSONException) {
            exception.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(eventProperties)
        Amplitude.getInstance().logEvent("Banner appear")
    }

    /**
     * Maps pages 0 to 5 to their string resources and any other page to an empty string; callers
     * in this class pass 0, 1, 3 and 4.
     */
    private fun getBannerName(page: Int): String {
        return when (page) {
            0 -> {
                getString(R.string.yammy_max)
            }
            1 -> {
                getString(R.string.yamax_new_yastar_message)
            }
            2 -> {
                getString(R.string.yamax_second)
            }
            3 -> {
                getString(R.string.yamax_third)
            }
            4 -> {
                getString(R.string.yamax_fourth)
            }
            5 -> {
                getString(R.string.yamax_fifth)
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Called on every twelfth dismissed card and takes one FaceData off the front of adTypesQueue.
     * Its adType chooses a popup or paywall; an empty queue or a missing adType means 4. Any type
     * not listed below falls to the branch that shows the private-preference match.
     */
    fun showPopupForAdTypeOrMatch() {
        var faceData: FaceData? = null
        var adType = 4
        // First in, first out: loadQueue adds one FaceData per loaded page, and each call here
        // uses one of them up.
        if (adTypesQueue.size > 0) {
            faceData = adTypesQueue[0]
            adTypesQueue.removeAt(0)
            adType = if (faceData!!.adType != null) {
                faceData.adType!!.type
            } else {
                4
            }
        }
        var showMatch = false
        when (adType) {
            1 -> {
                mDialog?.dismiss()
                fragmentManager?.let {
                    MotivationUploadYourPhotoDialog().show(it, "MotivationUploadYourPhotoDialog")
                    sendBannerAppearEvent(1)
                }
            }
            2 -> {
                mDialog?.dismiss()
                fragmentManager?.let {
                    MotivationFillYourProfileDialog().show(it, "MotivationFillYourProfileDialog")
                    sendPopupAppearEvent("faces", "fill_profile")
                }
            }
            3 -> {
                mDialog?.dismiss()
                fragmentManager?.let {
                    AssocietPrivateProfileDialog().show(it, "AssocietPrivateProfileDialog")
                    sendPopupAppearEvent("faces", "AssociatePrivateProfile")
                }
            }
            // With the helper below, the draw yields 1, 2 or 3, so two draws in three log banner
            // page 0 and one logs the purchase pop-up event; both branches open the same paywall.
            4 -> {
                mDialog?.dismiss()
                if (1 != Random().nextInt(IntRange(1, 4))) {
                    sendBannerAppearEvent(0)
                    replaceFragment(GetYamaxFragment(), true)
                } else {
                    sendPopupAppearEvent("faces", "купить Yammy Premium")
                    replaceFragment(GetYamaxFragment(), true)
                }
            }
            5 -> {
                mDialog?.dismiss()
                sendPopupAppearEvent("faces", "купить Yammy Premium")
                fragmentManager?.let {
                    YaStarDialog().show(it, "YaStarDialog")
                }
            }
            6 -> {
                mDialog?.dismiss()
                sendPopupAppearEvent("faces", "invisibility")
                fragmentManager?.let {
                    InvisibilityDialog().show(it, "InvisibilityDialog")
                }
            }
            7 -> {
                mDialog?.dismiss()
                sendPopupAppearEvent("faces", "translator")
                fragmentManager?.let {
                    TranslateDialog().show(it, "TranslateDialog")
                }
            }
            // Type 8 shows nothing, and it does not set showMatch either.
            8 -> {
            }
            9 -> {
                mDialog?.dismiss()
                sendPopupAppearEvent("faces", "moderator")
                fragmentManager?.let {
                    ModeratorDialog().show(it, "ModeratorDialog")
                }
            }
            // Reads the private profile cached by loadMyPrivateInfo. Gson returns null for a
            // missing entry, and the safe call makes that count as empty, so
            // CreditsForPreferencesDialog is shown. Otherwise the first unanswered question in
            // this fixed order is asked, and if all nine are answered no dialog follows.
            11 -> {
                mDialog?.dismiss()
                val privateProfile = Gson().fromJson(
                    Prefs.getString("my_profile_private", null),
                    PrivateProfile::class.java
                )
                sendPopupAppearEvent("faces", "free_credits")
                // Example: firstSexWithId is set but firstSexWhenId is null, so the first_sex_when
                // question is shown and showFreeCreditsDialog2 loads that dictionary list.
                if (privateProfile?.privatePreferences.isNullOrEmpty()) {
                    showFreeCreditsDialog()
                } else if (privateProfile!!.firstSexWithId == null) {
                    // show first_sex_with dialog
                    showFreeCreditsDialog2(getString(R.string.first_sex_with))
                } else if (privateProfile.firstSexWhenId == null) {
                    // show first_sex_when
                    showFreeCreditsDialog2(getString(R.string.first_sex_when))
                } else if (privateProfile.firstSexWhereId == null) {
                    // show first_sex_where
                    showFreeCreditsDialog2(getString(R.string.first_sex_where))
                } else if (privateProfile.readyToNewSexHorizonsId == null) {
                    // показать диалог не информации 'Are you ready for new sex horizons?' .
                    showFreeCreditsDialog2(getString(R.string.are_you_ready))
                } else if (privateProfile.haveFilmedHomeSexId == null) {
                    // показать диалог не информации 'Have you ever secretly filmed homemade sex?' .
                    showFreeCreditsDialog2(getString(R.string.home_video))
                } else if (privateProfile.readyToFirstSexId == null) {
                    // показать диалог не информации 'When you're ready for your first sex?'.
                    showFreeCreditsDialog2(getString(R.string.when_you_ready_for_sex))
                } else if (privateProfile.sexPassionsId == null) {
                    // показать диалог не информации  'What would you                        like most: ...' .
                    showFreeCreditsDialog2(getString(R.string.what_you_like_in_sex))
                } else if (privateProfile.sexFrequencyId == null) {
                    // показать диалог не информации  'How often do you have sex?' .
                    showFreeCreditsDialog2(getString(R.string.how_often))
                } else if (privateProfile.virtualSexId == null) {
                    // показать диалог не информации 'How do you feel about virtual sex?' .
                    showFreeCreditsDialog2(getString(R.string.virtual_sex))
                }
            }
            else -> {
                mDialog?.dismiss()
                showMatch = true
            }
        }
        // Only types that reach the else branch, with a FaceData actually taken from the queue,
        // can show a match; a missing match or a missing primary photo URL shows nothing.
        if (showMatch && faceData != null) {
            val match = faceData.match
            if (match != null) {
                val associets = match.privatePreferences
                // prCount is the full number of shared preferences, while at most three of their
                // image URLs are passed on; a match with five preferences sends "5", which the
                // dialog shows as "3+".
                val prCount = associets!!.size
                var firstAssoc: String? = ""
                var secondAssoc: String? = ""
                var thirdAssoc: String? = ""
                // Lists of one, two or three fill that many URL slots and leave the rest empty;
                // longer lists use their first three entries.
                when (associets.size) {
                    1 -> {
                        firstAssoc = associets.get(0).image!!.url
                    }
                    2 -> {
                        firstAssoc = associets.get(0).image!!.url
                        secondAssoc = associets.get(1).image!!.url
                    }
                    3 -> {
                        firstAssoc = associets.get(0).image!!.url
                        secondAssoc = associets.get(1).image!!.url
                        thirdAssoc = associets.get(2).image!!.url
                    }
                    else -> {
                        firstAssoc = associets.get(0).image!!.url
                        secondAssoc = associets.get(1).image!!.url
                        thirdAssoc = associets.get(2).image!!.url
                    }
                }

                val toUser = match.toUser
                val primaryPhoto = toUser?.primaryPhoto
                val seperatedStringUrl = primaryPhoto?.url
                if (seperatedStringUrl != null) {
                    // Setting this makes the next successful like response skip the simple match
                    // dialog, so it cannot replace the dialog opened here; like() clears the flag
                    // after each response.
                    isPrivateMatchShownToPreserveSimpleMatchToShow = true

                    showDialogWithMatch(match.toUserId!!,
                        match.title!!, seperatedStringUrl, prCount.toString(),
                        firstAssoc!!, secondAssoc!!, thirdAssoc!!)

                    // The same arguments are saved in the view model so onResume can show this
                    // dialog again; only the start button clears the saved state.
                    viewModel.shouldShowMatchDialog = true
                    viewModel.matchDialogData = MatchDialogData(match.toUserId!!,
                        match.title!!, seperatedStringUrl, prCount.toString(),
                        firstAssoc, secondAssoc, thirdAssoc)
                }
            }
        }
    }

    /**
     * Bounded draw for java.util.Random: start plus nextInt(last minus start), so IntRange(1, 4)
     * gives 1 + nextInt(3), which is 1, 2 or 3.
     */
    fun Random.nextInt(range: IntRange): Int = range.start + nextInt(range.last - range.start)

    /**
     * Builds CreditsForPreferencesDialog around the shared changes map and the activity's progress
     * view, and stores it in mDialog so the next dialog can dismiss it.
     */
    private fun showFreeCreditsDialog() {
        mDialog?.dismiss()
        mDialog = CreditsForPreferencesDialog(
            requireContext(), changes, mainActivity!!.progressView
        )
    }

    /**
     * Shows one unanswered private-profile question with a single-choice list of answers. The
     * quest text picks which dictionary request fills the list, by comparing it with the same
     * string resources the caller used, so the two must stay in step. answer_id is a mutable long
     * box shared by the list's selection handler and the OK listener.
     */
    private fun showFreeCreditsDialog2(quest: String) {
        mDialog?.dismiss()
        mDialog = Dialog(requireContext(), R.style.CustomDialog)
        mDialog?.setCancelable(true)
        mDialog?.setContentView(R.layout.layout_free_credits_for_questions)
        val answer_id = Ref.LongRef()
        val fontNormal = App.fontNormal
        val fontBold = App.fontBold
        val title = mDialog?.findViewById<TextView>(R.id.title)
        val subtitile = mDialog?.findViewById<TextView>(R.id.subtitile)
        val question = mDialog?.findViewById<TextView>(R.id.question)
        val okBtn = mDialog?.findViewById<TextView>(R.id.okBtn)
        val closeBtn = mDialog?.findViewById<TextView>(R.id.closeBtn)
        val rvAnswers = mDialog?.findViewById<RecyclerView>(R.id.rvAnswers)
        title?.typeface = fontBold
        subtitile?.typeface = fontNormal
        question?.typeface = fontNormal
        okBtn?.typeface = fontNormal
        closeBtn?.typeface = fontNormal
        question?.text = quest
        if (question != null) {
            question.paintFlags = question.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
        // remembers the answer picked in the list
        questionAdapter = GenericSingleChoiceDictionaryAdapter<Titleable>(AnswerSelectionHandler(answer_id))
        rvAnswers?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvAnswers?.hasFixedSize()
        rvAnswers?.itemAnimator = DefaultItemAnimator()
        rvAnswers?.adapter = questionAdapter
        // Each branch below follows one pattern: load the list off the main thread, pass a
        // maintenance status to setOnMaintenance, fill the adapter on the main thread, and hide
        // the progress view on error. A quest matching none of the strings leaves the list empty.
        if (quest == getString(R.string.first_sex_with)) {
            infoDisposable = yammyService.value.getFirstSexWithListObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: ModelsResponse<FirstSexWith> ->
                    if (!response.isStatus) setOnMaintenance()
                    // response.data is assumed present whenever the call succeeds; the setList
                    // call runs even after setOnMaintenance.
                    questionAdapter.setList(
                        response.data!!)
                }) { throwable: Throwable ->
                    Log.d(javaClass.name, "Can't firstSexWithListObservable" + throwable.message)
                    showProgress(false)
                }
        } else if (quest == getString(R.string.first_sex_when)) {
            infoDisposable = yammyService.value.getFirstSexWhenListObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: ModelsResponse<FirstSexWhen> ->
                    if (!response.isStatus) setOnMaintenance()
                    questionAdapter.setList(
                        response.data!!)
                }) { throwable: Throwable ->
                    Log.d(javaClass.name, "Can't firstSexWhenListObservable" + throwable.message)
                    showProgress(false)
                }
        } else if (quest == getString(R.string.first_sex_where)) {
            infoDisposable = yammyService.value.getFirstSexWhereListObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: ModelsResponse<FirstSexWhere> ->
                    if (!response.isStatus) setOnMaintenance()
                    questionAdapter.setList(
                        response.data!!)
                }) { throwable: Throwable ->
                    Log.d(javaClass.name, "Can't firstSexWhereListObservable" + throwable.message)
                    showProgress(false)
                }
        } else if (quest == getString(R.string.are_you_ready)) {
            infoDisposable = yammyService.value.getReadyToNewSexHorizontListObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: ModelsResponse<ReadyToNewSexHorizon> ->
                    if (!response.isStatus) setOnMaintenance()
                    questionAdapter.setList(
                        response.data!!)
                }) { throwable: Throwable ->
                    Log.d(javaClass.name, "Can't readyToNewSexHorizontListObservable" + throwable.message)
                    showProgress(false)
                }
        } else if (quest == getString(R.string.home_video)) {
            infoDisposable = yammyService.value.getHaveFilmedHomeSexListObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: ModelsResponse<HaveFilmedHomeSex> ->
                    if (!response.isStatus) setOnMaintenance()
                    questionAdapter.setList(
                        response.data!!)
                }) { throwable: Throwable ->
                    Log.d(javaClass.name, "Can't haveFilmedHomeSexListObservable" + throwable.message)
                    showProgress(false)
                }
        } else if (quest == getString(R.string.when_you_ready_for_sex)) {
            infoDisposable = yammyService.value.getReadyToFirstSexListObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: ModelsResponse<ReadyToFirstSex> ->
                    if (!response.isStatus) setOnMaintenance()
                    questionAdapter.setList(
                        response.data!!)
                }) { throwable: Throwable ->
                    Log.d(javaClass.name, "Can't readyToFirstSexListObservable" + throwable.message)
                    showProgress(false)
                }
        } else if (quest == getString(R.string.what_you_like_in_sex)) {
            infoDisposable = yammyService.value.getSexPassionListObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: ModelsResponse<SexPassion> ->
                    if (!response.isStatus) setOnMaintenance()
                    questionAdapter.setList(
                        response.data!!)
                }) { throwable: Throwable ->
                    Log.d(javaClass.name, "Can't sexPassionListObservable" + throwable.message)
                    showProgress(false)
                }
        } else if (quest == getString(R.string.how_often)) {
            infoDisposable = yammyService.value.getSexFrequencyListObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: ModelsResponse<SexFrequency> ->
                    if (!response.isStatus) setOnMaintenance()
                    questionAdapter.setList(
                        response.data!!)
                }) { throwable: Throwable ->
                    Log.d(javaClass.name, "Can't sexFrequencyListObservable" + throwable.message)
                    showProgress(false)
                }
        } else if (quest == getString(R.string.virtual_sex)) {
            infoDisposable = yammyService.value.getVirtualSexListObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: ModelsResponse<VirtualSex> ->
                    if (!response.isStatus) setOnMaintenance()
                    questionAdapter.setList(
                        response.data!!)
                }) { throwable: Throwable ->
                    Log.d(javaClass.name, "Can't virtualSexListObservable" + throwable.message)
                    showProgress(false)
                }
        }
        // OK saves the answer kept in answer_id, close saves the refusal; both close the dialog.
        okBtn?.setOnClickListener(FreeCreditsAnswerClickListener(this, answer_id, quest))
        closeBtn?.setOnClickListener(HotPageFreeCreditsClickListener(this, quest))
        mDialog?.show()
    }

    /**
     * Fetches the caller's own private profile with id 0 and discards the response; failures are
     * only logged.
     */
    fun getPrivateProfile() {
        yammyService.value.getPrivateProfileInfoObservable(0L)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ message: ModelSimpleResponse<*> ->

            }, { throwable: Throwable ->
                Log.d(javaClass.name, "Can't getPrivateProfileInfoObservable" + throwable.message)
            })
    }

    /**
     * Match dialog for shared private preferences, reached from showPopupForAdTypeOrMatch and from
     * onResume. It reads the caller's own public profile cached by loadMyPublicInfo, which must
     * hold a first name. Its sexId picks the start button text and what the button does.
     */
    private fun showDialogWithMatch(
        userId: Long, usName: String, usImage: String, prCount: String,
        firstAssoc: String, secondAssoc: String, thirdAssoc: String
    ) {
        val prof = Gson().fromJson(
            Prefs.getString("my_profile_public", null),
            PublicProfile::class.java
        )
        // The transliterated name is written back into this local copy only; the cached JSON stays
        // as it was.
        val firstName = prof.firstName!!
        prof.firstName = getTranlited(firstName)
        val gender = prof.sexId
        mDialog?.dismiss()
        mDialog = Dialog(requireContext(), R.style.CustomDialog)
        mDialog?.setCancelable(false)
        mDialog?.setContentView(R.layout.dialog_for_match_preferences)
        val currentApi = apiChanger.currentApi
        val fontNormal = App.fontNormal
        val fontBold = App.fontBold
        val prFoundedCount = mDialog?.findViewById<TextView>(R.id.text2)
        val usNameTV = mDialog?.findViewById<TextView>(R.id.nameTextView)
        val title = mDialog?.findViewById<TextView>(R.id.title)
        val subtitile = mDialog?.findViewById<TextView>(R.id.subTitle)
        val textStart = mDialog?.findViewById<TextView>(R.id.textStart)
        val textClose = mDialog?.findViewById<TextView>(R.id.closeText)
        val avatar = mDialog?.findViewById<ImageView>(R.id.avatar)
        val text = mDialog?.findViewById<TextView>(R.id.text)
        val onePrefs = mDialog?.findViewById<ImageView>(R.id.onePrefs)
        val twoPrefs = mDialog?.findViewById<ImageView>(R.id.twoPrefs)
        val cardSeconnd = mDialog?.findViewById<CardView>(R.id.cardSecond)
        val threePrefs = mDialog?.findViewById<ImageView>(R.id.threePrefs)
        val cardThird = mDialog?.findViewById<CardView>(R.id.cardThird)
        // Sex id 2 gets the send label and a visible subtitle; every other id gets the
        // look-at-user label with the subtitle hidden.
        if (gender == 2) {
            textStart?.text = getString(R.string.send)
            subtitile?.visibility = View.VISIBLE
        } else {
            textStart?.text = getString(R.string.look_at_user)
            subtitile?.visibility = View.GONE
        }
        // "1" to "3" show that many preferences. Any higher count stands for four or more and is
        // shown as "3+".
        when (prCount) {
            "1" -> {
                prFoundedCount!!.text = "1"
                // Preference images are requested as API base plus stored path plus "200?Token="
                // plus the access token, the same form used for every preference slot below.
                Glide.with(this)
                    .load(currentApi + firstAssoc + "200?Token=" + loginService.value.accessToken)
                    .apply(requestOptions)
                    .into(onePrefs!!)
            }
            "2" -> {
                prFoundedCount!!.text = "2"
                cardSeconnd!!.visibility = View.VISIBLE
                Glide.with(this)
                    .load(currentApi + firstAssoc + "200?Token=" + loginService.value.accessToken)
                    .apply(requestOptions)
                    .into(onePrefs!!)
                Glide.with(this)
                    .load(currentApi + secondAssoc + "200?Token=" + loginService.value.accessToken)
                    .apply(requestOptions)
                    .into(twoPrefs!!)
            }
            "3" -> {
                prFoundedCount!!.text = "3"
                cardSeconnd!!.visibility = View.VISIBLE
                cardThird!!.visibility = View.VISIBLE
                Glide.with(this)
                    .load(currentApi + firstAssoc + "200?Token=" + loginService.value.accessToken)
                    .apply(requestOptions)
                    .into(onePrefs!!)
                Glide.with(this)
                    .load(currentApi + secondAssoc + "200?Token=" + loginService.value.accessToken)
                    .apply(requestOptions)
                    .into(twoPrefs!!)
                Glide.with(this)
                    .load(currentApi + thirdAssoc + "200?Token=" + loginService.value.accessToken)
                    .apply(requestOptions)
                    .into(threePrefs!!)
            }
            else -> {
                prFoundedCount!!.text = "3+"
                cardSeconnd!!.visibility = View.VISIBLE
                cardThird!!.visibility = View.VISIBLE
                Glide.with(this)
                    .load(currentApi + firstAssoc + "200?Token=" + loginService.value.accessToken)
                    .apply(requestOptions)
                    .into(onePrefs!!)
                Glide.with(this)
                    .load(currentApi + secondAssoc + "200?Token=" + loginService.value.accessToken)
                    .apply(requestOptions)
                    .into(twoPrefs!!)
                Glide.with(this)
                    .load(currentApi + thirdAssoc + "200?Token=" + loginService.value.accessToken)
                    .apply(requestOptions)
                    .into(threePrefs!!)
            }
        }
        prFoundedCount!!.typeface = fontBold
        title!!.typeface = fontBold
        usNameTV!!.typeface = fontNormal
        subtitile!!.typeface = fontNormal
        textStart!!.typeface = fontNormal
        textClose!!.typeface = fontNormal
        text!!.typeface = fontNormal
        usNameTV.text = usName
        // The matched user's photo uses the "?effect=blur" query, so the avatar comes back blurred
        // from the server.
        Glide.with(this)
            .load(currentApi + usImage + "?effect=blur&Token=" + loginService.value.accessToken)
            .apply(requestOptions)
            .into(avatar!!)
        // Starting clears both the saved view-model dialog and the flag that holds back the simple
        // match dialog. Then a caller with sex id 1 is sent to the paywall or to the matched
        // user's profile, and anyone else sends a reply request.
        textStart.setOnClickListener {
            mDialog?.dismiss()
            viewModel.shouldShowMatchDialog = false
            isPrivateMatchShownToPreserveSimpleMatchToShow = false
            if (gender == 1) {
                if (App.primaryPhotoRequired()) {
                    replaceFragment(GetYamaxFragment(), true)
                } else {
                    addFragment(NewUserProfileFragment.newInstance(userId, "activity_line", true), true)
                }
            } else {
                sendReplyRequest(userId)
            }
        }
        textClose.setOnClickListener(ReplyCancelAdClickListener(this, userId))
        Log.d("svcom", "show match dialog")
        mDialog?.show()
    }

    /**
     * Posts the private-profile request for userId with level 0; the response is ignored apart
     * from hiding the progress view.
     */
    private fun sendReplyRequest(userId: Long) {
        yammyService.value.getRequestPrivateProfileProfileBoolObservable(userId, 0)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ message: ModelSimpleResponse<*> ->
                showProgress(false)
            }, { throwable: Throwable ->
                Log.d(javaClass.name, "Can't getRequestPrivateProfileProfileBoolObservable" + throwable.message)
                showProgress(false)
            })
    }

    /**
     * Code 531 opens YaStarDialog and code 530 offers a top-up through showDialogAction; every
     * other successful code does nothing here. Errors go to PrivateProfileRequestRetry with the
     * same user and level.
     */
    override fun onClickToRequestPrivateWithoutGift(userId: Long, level: Int) {
        yammyService.value.getRequestPrivateProfileProfileObservable(userId, level)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ message: ModelSimpleResponse<RequestPrivateProfile> ->
                if (message.data?.code == 531) {
                    (context as MainActivity).progressView?.visibility = View.GONE
                    fragmentManager?.let {
                        YaStarDialog().show(it, "YaMaxDialog")
                        this.sendPopupAppearEvent("faces", "купить Yammy Premium")
                    }
                } else if (message.data?.code == 530) {
                    (context as MainActivity).progressView?.visibility = View.GONE
                    showDialogAction(
                        getString(R.string.match_no_credit),
                        getString(R.string.cancel_action2),
                        getString(R.string.balans_add_2)
                    )
                }
            }, PrivateProfileRequestRetry(this, userId, level))
    }

    /**
     * Builds the argument bundle for RequestWithGiftDialog. birthDate is in seconds, so it is
     * multiplied by 1000 to get milliseconds before Joda counts the whole years up to today. For
     * example, a birth date 30 years and a few months back gives "30", and a null birthDate gives
     * the not_set string.
     */
    override fun onClickToRequestPrivateWithGift(
        userId: Long,
        userName: String,
        url: String,
        birthDate: Long?,
        level: Int
    ) {
        val dialog = RequestWithGiftDialog()
        val args = Bundle()
        args.putString("fragment", "NewHotPage")
        args.putString("tag", "faces")
        args.putLong("userId", userId)
        args.putString("name", userName)
        if (birthDate != null) {
            val date = Date(birthDate * 1000)
            val years =
                Years.yearsBetween(LocalDate(date), LocalDate())
            args.putString("age", years.years.toString())
        } else {
            args.putString("age", getString(R.string.not_set))
        }
        // myGender, the user's own sex id, is sent to the gift dialog.
        myGender = App.mySexId() ?: 0
        args.putInt("gender", myGender)
        args.putInt("level", level)
        args.putString("photo", url)
        dialog.arguments = args
        fragmentManager?.let {
            dialog.show(it, "RequestWithGiftDialog")
        }
    }

    /**
     * Full-screen, borderless, lightly dimmed two-button dialog. The first button only closes it;
     * the second closes it and opens billing with "low_balance".
     */
    fun showDialogAction(
        dialogTitle: String,
        firstBtn: String?,
        secondBtn: String?
    ) {
        val fontNormal = App.fontNormal
        val dialogEditChat = Dialog(requireContext())
        dialogEditChat.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogEditChat.setCancelable(true)
        dialogEditChat.setContentView(R.layout.dialog_with_action)
        dialogEditChat.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialogEditChat.window?.setDimAmount(0.2f)
        dialogEditChat.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val mTitle = dialogEditChat.findViewById<TextView>(R.id.title)
        mTitle.typeface = fontNormal
        mTitle.text = dialogTitle
        val firstActiontv = dialogEditChat.findViewById<TextView>(R.id.firstButtonText)
        firstActiontv.typeface = fontNormal
        firstActiontv.text = firstBtn
        val secondActiontv = dialogEditChat.findViewById<TextView>(R.id.secondButtonText)
        secondActiontv.typeface = fontNormal
        secondActiontv.text = secondBtn
        firstActiontv.setOnClickListener { dialogEditChat.dismiss() }
        secondActiontv.setOnClickListener {
            dialogEditChat.dismiss()
            addFragment(NewBillingServicesFragment.newInstance("low_balance"), true)
        }
        dialogEditChat.show()
    }

    /**
     * Opens the private profile of the front card, so profilesQueue must not be empty when the
     * pager calls this.
     */
    override fun clickPrivate() {
        addFragment(
            NewUserPrivateFragment.newInstance(
                profilesQueue[0].userId,
                true
            ), true
        )
    }

    /**
     * One-time tutorial of four panels in a single dialog. Each tap on the root hides the visible
     * panel and shows the next, and a tap on the fourth stores "hot_page_screen" so loadQueue
     * never shows it again.
     */
    private fun showStudiedDialog() {
        if (isShow) {
            isShow = false
            mDialog!!.dismiss()
        }
        mDialog = Dialog(requireContext(), R.style.CustomDialog)
        mDialog!!.setCancelable(true)
        mDialog!!.setContentView(R.layout.studiet_layout)
        val fontNormal: Typeface = App.fontNormal
        val container = mDialog!!.findViewById<FrameLayout>(R.id.root)
        val firstStep = mDialog!!.findViewById<FrameLayout>(R.id.first_step)
        val secondStep = mDialog!!.findViewById<FrameLayout>(R.id.second_step)
        val thirdStep = mDialog!!.findViewById<FrameLayout>(R.id.third_step)
        val fourthStep = mDialog!!.findViewById<FrameLayout>(R.id.fourth_step)
        val firstText = mDialog!!.findViewById<TextView>(R.id.text)
        val sText = mDialog!!.findViewById<TextView>(R.id.text2)
        val cText = mDialog!!.findViewById<TextView>(R.id.photosCount2)
        val fithText = mDialog!!.findViewById<TextView>(R.id.text3)
        val sixText = mDialog!!.findViewById<TextView>(R.id.text4)
        val mText = mDialog!!.findViewById<TextView>(R.id.text5)
        val nText = mDialog!!.findViewById<TextView>(R.id.text6)
        val kText = mDialog!!.findViewById<TextView>(R.id.text7)
        val pText = mDialog!!.findViewById<TextView>(R.id.text8)
        val bText = mDialog!!.findViewById<TextView>(R.id.text9)
        val dText = mDialog!!.findViewById<TextView>(R.id.text10)
        cText!!.text = 3.toString()
        firstText!!.typeface = fontNormal
        sText!!.typeface = fontNormal
        fithText!!.typeface = fontNormal
        sixText!!.typeface = fontNormal
        mText!!.typeface = fontNormal
        nText!!.typeface = fontNormal
        cText.typeface = fontNormal
        kText!!.typeface = fontNormal
        pText!!.typeface = fontNormal
        bText!!.typeface = fontNormal
        dText!!.typeface = fontNormal
        container!!.setOnClickListener {
            if (firstStep!!.visibility == View.VISIBLE) {
                firstStep.visibility = View.GONE
                secondStep!!.visibility = View.VISIBLE
            } else if (secondStep!!.visibility == View.VISIBLE) {
                firstStep.visibility = View.GONE
                secondStep.visibility = View.GONE
                thirdStep!!.visibility = View.VISIBLE
            } else if (thirdStep!!.visibility == View.VISIBLE) {
                thirdStep.visibility = View.GONE
                fourthStep!!.visibility = View.VISIBLE
            } else if (fourthStep!!.visibility == View.VISIBLE) {
                Prefs.putBoolean("hot_page_screen", true)
                mDialog!!.dismiss()
            }
        }
        mDialog!!.show()
        isShow = true
    }

    /**
     * Sends a like or super like with yammyService2. On success, unless a private match dialog was
     * just shown, a true status with data opens the simple match dialog; a false status with data
     * opens the paywall page for the like type. Banner events 3 and 4 are logged only when
     * App.isYaMaxTrialAvailable() is false.
     */
    private fun like(userId: Long, isSuper: Boolean) {

        yammyService2.value.likeOrSuperLikeUserObservable(userId, isSuper)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t ->
                showProgress(false)
                if (!isPrivateMatchShownToPreserveSimpleMatchToShow) {
                    Log.d("1234", "like " + isPrivateMatchShownToPreserveSimpleMatchToShow + " " +  t.isStatus + " " +  t.data )
                    if (t.isStatus) {
                        if (t.data != null) {
                            // Both photo URLs come from the response's fromUser and toUser primary
                            // photos, built the same way as the preference images.
                            val myUrl = apiChanger.currentApi + t.data!!.fromUser!!.primaryPhoto!!.url + "200?Token=" + loginService.value.accessToken
                            val userUrl = apiChanger.currentApi + t.data!!.toUser!!.primaryPhoto!!.url + "200?Token=" + loginService.value.accessToken
                            showDialogWithMatch(
                                myUrl, userUrl, t.data!!.title!!, t.data!!.subTitle!!,
                                userId, App.myUserId()
                            )
                        }
                    } else {
                        Log.d("1234", "like " + isPrivateMatchShownToPreserveSimpleMatchToShow + " " +  t.isStatus + " " +  t.data )
                        if (t.data != null) {
                            if (!App.isYaMaxTrialAvailable()) {
                                if (isSuper) {
                                    sendBannerAppearEvent(3)
                                    replaceFragment(
                                        GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_KING_LIKE), true
                                    )
                                } else {
                                    sendBannerAppearEvent(4)
                                    replaceFragment(
                                        GetYamaxFragment(GetYamaxPageEnum.ACTIVATED_YAMAX), true
                                    )
                                }
                            } else if (isSuper) {
                                replaceFragment(
                                    GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_KING_LIKE), true
                                )
                            } else {
                                replaceFragment(
                                    GetYamaxFragment(GetYamaxPageEnum.ACTIVATED_YAMAX), true
                                )
                            }
                        }
                    }
                }

                // Cleared on every successful response, so holding back the simple match dialog
                // covers only the one like after a private match was shown.
                isPrivateMatchShownToPreserveSimpleMatchToShow = false

            }, { throwable ->
                Log.d(
                    javaClass.name,
                    "Can't likeOrSuperLikeUserObservable" + throwable.message
                )
                showProgress(false)
            })

        // Runs as soon as the request is subscribed, not when it answers; the value was already
        // read as this method's isSuper argument.
        isKingLike = false
    }

    /**
     * The adapter is emptied when the screen stops, and onResume refills it from profilesQueue.
     */
    override fun onStop() {
        clearCardsState()
        if (infoDisposable != null) infoDisposable!!.dispose()
        super.onStop()
    }

    /**
     * Routes a card's verify tap: each paywall condition, checked in order, opens GetYamaxFragment
     * on the unlimited-chat page, and only when neither applies is a ChatRoomFragment added above
     * the current screen.
     */
    private fun getVerifiedStatus(userId: Long) {
        if (App.isYaMaxRequiredAntiBomg()) {
            sendPopupAppearEvent("faces", "купить Yammy Premium")
            AmplUtil.log("Chat block")
            replaceFragment(
                GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_CHAT), true
            )
        } else if (App.primaryPhotoRequired()) {
            sendPopupAppearEvent("faces", "купить Yammy Premium")
            replaceFragment(
                GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_CHAT), true
            )
        } else {
            // The chat fragment is stored on the activity and added, not swapped in, under
            // "chat_one" with a back-stack entry, so going back returns to the cards.
            mainActivity!!.fragment = ChatRoomFragment.newInstance(
                userId,
                App.myUserId(),
                "faces"
            )
            val transaction = mainActivity!!
                .supportFragmentManager.beginTransaction()
            transaction.add(R.id.placeholder, mainActivity!!.fragment as ChatRoomFragment, "chat_one")
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }

    /**
     * Dismisses any leftover dialog first, so the only dialog after resuming is a saved match
     * dialog restored by showPreviousMatchDialog.
     */
    override fun onResume() {
        super.onResume()
        FirebaseAnalytics.getInstance(App.applicationContext!!)
            .logEvent("FACES", null)
        Log.d("svcom", "onResume")
        showTabs(true)
        mDialog?.dismiss()
        setPreviousCardVisible()
        showPreviousMatchDialog()
    }

    /**
     * Shows the saved match dialog again only while the view model's flag is set and its data is
     * not null.
     */
    private fun showPreviousMatchDialog() {
        if (viewModel.shouldShowMatchDialog) {
            with(viewModel.matchDialogData) {
                if (this != null) {
                    showDialogWithMatch(userId, usName, usImage, prCount, firstAssoc, secondAssoc, thirdAssoc)
                }
            }
        }
    }

    /**
     * Attaches the adapter to the pager again and refills it from the shared queue that onStop
     * left intact.
     */
    private fun setPreviousCardVisible() {
        val cardMyPager = requireView().findViewById<CardMyPager>(R.id.viewPager)
        cardMyPager.adapter = adapter
        adapter.setList(profilesQueue)
    }

    private fun clearCardsState() {
        adapter.clearList()
    }

    /**
     * Simple match dialog opened after a like. Both photos load with the shared options, and the
     * start button opens a chat. A caller with sex id 2 gets the women's background and a fixed
     * label, and passes false as the last ChatRoomFragment argument; everyone else passes true.
     */
    private fun showDialogWithMatch(
        myImage: String, userImage: String, ttl: String,
        subTtl: String, myId: Long, userId: Long
    ) {
        Log.d("1234", "showDialogWithMatch")
        mDialog?.dismiss()
        // If the fragment has no activity, mDialog becomes null and the safe calls below turn into
        // no-ops until the non-null asserts on the image views.
        mDialog = activity?.let { Dialog(it, R.style.CustomDialog) }
        mDialog?.setCancelable(false)
        mDialog?.setContentView(R.layout.dialog_match)
        val bg1 =
            mDialog?.findViewById<ImageView>(R.id.background_match_man)
        val fontNormal = App.fontNormal
        val fontBold = App.fontBold
        val title = mDialog?.findViewById<TextView>(R.id.title)
        val subTitle = mDialog?.findViewById<TextView>(R.id.subTitle)
        val textStart = mDialog?.findViewById<TextView>(R.id.textStart)
        val textClose = mDialog?.findViewById<TextView>(R.id.closeText)
        title?.typeface = fontBold
        subTitle?.typeface = fontNormal
        textStart?.typeface = fontNormal
        textClose?.typeface = fontNormal
        val ivMy = mDialog?.findViewById<ImageView>(R.id.myImg)
        val ivUser = mDialog?.findViewById<ImageView>(R.id.userImg)
        title?.text = subTtl
        subTitle?.text = ttl
        Glide.with(requireContext())
            .load(myImage).apply(requestOptions)
            .into(ivMy!!)
        Glide.with(requireContext())
            .load(userImage).apply(requestOptions)
            .into(ivUser!!)
        if (App.mySexId() == 2) {
            Log.d("1234", "showDialogWithMatch mySexId=" + App.mySexId())
            bg1!!.setImageResource(R.drawable.background_match_women)
            if (textStart != null) {
                textStart.text = "Начать общение"
                textStart.setOnClickListener {
                    mDialog?.dismiss()
                    addFragment(ChatRoomFragment.newInstance(myId, userId, "", false), true)
                }
            }
        } else {
            Log.d("1234", "showDialogWithMatch mySexId=" + App.mySexId())
            if (textStart != null) {
                textStart.setOnClickListener {
                    mDialog?.dismiss()
                    addFragment(ChatRoomFragment.newInstance(myId, userId, "", true), true)
                }
            }
        }
        textClose?.setOnClickListener { mDialog?.dismiss() }
        Log.d("1234", "mDialog")
        mDialog?.show()
    }

    private fun loadMyPublicInfo() {
        // Refetches when more than 5 * 60 * 1000 = 300000 ms of elapsedRealtime have passed
        // since the stored stamp, or when the clock reads below the stamp, as after a reboot.
        // A missing stamp reads as 0.
        if (SystemClock.elapsedRealtime() - Prefs.getLong(
                "time_of_update_public",
                0L
            ) !in 0L..5 * 60 * 1000L
        ) {
            // The parsed profile is cached and stamped even when setOnMaintenance was called,
            // because the data steps run after the status checks in every case.
            disposableInfo = yammyService.value.getPublicProfileInfoObservable(0L, 0)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t: ModelSimpleResponse<String> ->
                    if (t.isStatus) {
                        // A true status with code 500 or 400 is treated the same as a false
                        // status.
                        if (t.code != null && t.code == 500) {
                            setOnMaintenance()
                        } else if (t.code != null && t.code == 400) {
                            setOnMaintenance()
                        }
                    } else {
                        setOnMaintenance()
                    }
                    val gson = Gson()
                    val prof =
                        convertStringToProfile(
                            t.data!!
                        )
                    Prefs.putString("my_profile_public", gson.toJson(prof))
                    Prefs.putLong(
                        "time_of_update_public",
                        SystemClock.elapsedRealtime()
                    )
                    // A sexId below 1 counts as an unfinished profile, and the whole screen is
                    // swapped for FragmentMyNameAge2.
                    if (prof.sexId < 1) {
                        val fr: BaseFragment = FragmentMyNameAge2()
                        mainActivity!!.hardReplaceFragment(fr)
                    }
                }, { throwable: Throwable ->
                    Log.d(
                        javaClass.name,
                        "Can't getPublicProfileInfoObservable" + throwable.message
                    )
                })
        }
    }

    /**
     * Same five-minute cache rule as loadMyPublicInfo, using its own "time_of_update_private"
     * stamp. The JSON written here is what showPopupForAdTypeOrMatch reads for the free-credits
     * questions.
     */
    private fun loadMyPrivateInfo() {
        if (SystemClock.elapsedRealtime() - Prefs.getLong(
                "time_of_update_private",
                0L
            ) !in 0L..5 * 60 * 1000L
        ) {
            infoDisposable = yammyService.value.getPrivateProfileInfoObservable(0L)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t: ModelSimpleResponse<PrivateProfile> ->
                    if (t.isStatus) {
                        if (t.code != null && t.code == 500) {
                            setOnMaintenance()
                        } else if (t.code != null && t.code == 400) {
                            setOnMaintenance()
                        }
                    } else {
                        setOnMaintenance()
                    }
                    val gson = Gson()
                    Prefs.putString("my_profile_private", gson.toJson(t.data))
                    Prefs.putLong(
                        "time_of_update_private",
                        SystemClock.elapsedRealtime()
                    )
                }, { throwable: Throwable ->
                    Log.d(
                        javaClass.name,
                        "Can't getPrivateProfileInfoObservable" + throwable.message
                    )
                    showProgress(false)
                })
        }
    }

    /**
     * Builds the card adapter with one listener per card action, installs the swipe callbacks on
     * the pager, and decides whether a new page has to be loaded.
     */
    private fun initCardStack() {
        // A username tap logs a tap event for the current card and adds the public profile above
        // this screen, unless a primary photo is required first.
        val usernameClickListener: (Long) -> Unit =
            { userId: Long ->
                if (App.primaryPhotoRequired()) {
                    replaceFragment(GetYamaxFragment(), true)
                } else {
                    val cardPager = requireView().findViewById<CardMyPager>(R.id.viewPager)
                    adapter.sendTapEvent(cardPager.currentItem)
                    val activity = mainActivity
                    activity!!.fragment = NewUserProfileFragment.newInstance(userId, "hot", false)
                    val transaction = activity.supportFragmentManager.beginTransaction()
                    transaction.add(R.id.placeholder, mainActivity!!.fragment!!, "profile_tag_public")
                    transaction.addToBackStack(null)
                    transaction.commit()
                }
            }
        // A gift tap logs its event, sets NewGiftsFragment.dontShowTabsOnStop to false, and adds
        // the gift screen for that user under "gifts_tag".
        val onGiftClickListener: (Long) -> Unit =
            { userId: Long ->
                sendGiftEvent()
                NewGiftsFragment.dontShowTabsOnStop = false
                val activity = mainActivity
                mainActivity!!.fragment = NewGiftsFragment.newInstance(
                    userId,
                    "GIFT_FOR_PROFILE",
                    0L,
                    0L,
                    1
                )
                val transaction = activity!!.supportFragmentManager.beginTransaction()
                transaction.add(R.id.placeholder, mainActivity!!.fragment!!, "gifts_tag")
                transaction.addToBackStack(null)
                transaction.commit()
            }
        // Only records the choice; the like itself is sent from onCardDismissed, which reads
        // isKingLike.
        val onLikeClickListener =
            { userId: Long, isKin: Boolean ->
                isKingLike = isKin
                usId = userId
            }
        val verifyClickListener =
            { userId: Long, status: Int?, tag: String?, shouldVerifyOnStart: Boolean, dialogTitle: String ->
                getVerifiedStatus(userId)
            }

        val initCardStackCallback =
            { userId: Long ->
                addFragment(NewUserPrivateFragment.newInstance(userId, true), true)
            }

        adapter = HotProfilesPager(
            apiChanger,
            requireContext(),
            usernameClickListener,
            onGiftClickListener,
            onLikeClickListener,
            verifyClickListener,
            initCardStackCallback
        )

        // Swipe callbacks: offsets show the like and dislike hints, dismissals advance the queue,
        // and the end or freeze of the stack starts a new load.
        requireView().findViewById<CardMyPager>(R.id.viewPager).setOnCardChangeListener(object : CardPager.OnCardChangeListener {
                // An offset past 50 pixels either way shows one hint. For example, -80 shows the
                // dislike icon and 30 shows neither.
                override fun onCardScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    requireView().findViewById<ImageView>(R.id.iv_like)?.visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_dislike)?.visibility = View.GONE
                    if (positionOffsetPixels < -50) requireView().findViewById<ImageView>(R.id.iv_dislike)?.visibility = View.VISIBLE
                    if (positionOffsetPixels > 50) requireView().findViewById<ImageView>(R.id.iv_like)?.visibility = View.VISIBLE
                }

                // The liked user is read from the front of the queue before it is trimmed. A right
                // swipe on an empty queue gives 0, and no like is sent for it.
                override fun onCardDismissed(position: Int, right: Boolean) {
                    hideTips()
                    val activeUserId =
                        if (right && profilesQueue.size > 0) profilesQueue[0].userId else 0L
                    val pagerPosition =
                        requireView().findViewById<CardMyPager>(R.id.viewPager).currentItem
                    if (right && profilesQueue.size > 0) {
                        adapter.sendEvent(pagerPosition, "Faces profile like", "Card Dismissed")
                    } else {
                        adapter.sendEvent(pagerPosition, "Faces profile skip", "Carc Dismissed")
                    }
                    // With 7 profiles queued, viewedCardsCount becomes 1, the queue is not yet
                    // low, and removeViewedCardFromQueue brings it to 6. The next dismissal sees
                    // 6, which is at most 6, so a page is loaded if none is pending.
                    viewedCardsCount++
                    cardsToPopupCounter++
                    val cardsLeftInQueueIsLow = profilesQueue.size <= 6
                    // cardsToPopupCounter is never reset here, so popups come on dismissals 12,
                    // 24, 36 and so on.
                    when (cardsToPopupCounter % 12){
                        0 -> {
                            showPopupForAdTypeOrMatch()
                        }
                    }

                    if (cardsLeftInQueueIsLow && !loading) {
                        Log.e("HOT_PAGE_LOADING", "loadQueue onCardDismissed cardsLeftInQueueIsLow && !loading")
                        loadQueue()
                    }

                    // Runs after the low-queue check, so that check counts the dismissed card as
                    // still queued.
                    removeViewedCardFromQueue()
                    if (activeUserId > 0L) {
                        like(activeUserId, isKingLike)
                    }
                }

                // Loads only when the ended position is the adapter's last item, and only if no
                // page request is marked in flight.
                override fun onCardQueueEnded(position: Int, right: Boolean) {
                    if (position == adapter.count - 1) {
                        profilesQueueSize = 12
                        if (!loading) {
                            Log.e("HOT_PAGE_LOADING", "loadQueue onCardQueueEnded")
                            loadQueue()
                        }
                    }
                }

                // Full reset: the queue and adapter are emptied and a fresh load starts. loading
                // is forced false first so that an earlier request still marked in flight cannot
                // block it.
                override fun onCardFreezed(targetPage: Int, currentPage: Int) {
                    loading = false
                    Log.e("HOT_PAGE_LOADING", "FALSE onCardFreezed")
                    profilesQueue.clear()
                    adapter.refresh()
                    viewedCardsCount = 0
                    profilesQueueSize = 12
                    Log.e("HOT_PAGE_LOADING", "loadQueue onCardFreezed")
                    loadQueue()
                }

                override fun onCardScrollStateChanged(state: Int) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        requireView().findViewById<ImageView>(R.id.iv_dislike)?.visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.iv_like)?.visibility = View.GONE
                    }
                }
            })

        val cardMyPager = requireView().findViewById<CardMyPager>(R.id.viewPager)
        cardMyPager.adapter = adapter

        adapter.setList(profilesQueue)

        var needLoadQueue = true

        // activityInited lives in the companion object, so only the first stack built in the
        // process always loads. Later builds drop already viewed cards and load only when nothing
        // is left.
        if (activityInited) {
            removeViewedCardFromQueue()
            needLoadQueue = profilesQueue.size == 0
        } else {
            activityInited = true
        }

        if (needLoadQueue) {
            Log.e("HOT_PAGE_LOADING", "loadQueue initCardStack shouldLoadQueue")
            loadQueue()
        }

        hideTips()
    }

    /**
     * Logs "Gift button tap" with the screen name sent as a user property, the same pattern as the
     * other analytics helpers.
     */
    private fun sendGiftEvent() {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("screen_name", "faces")
        } catch (exception: JSONException) {
            exception.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(eventProperties)
        Amplitude.getInstance().logEvent("Gift button tap")
    }

    /**
     * currentStep is stored in Prefs and is raised before the request, so the next call asks for
     * the next page even while this one is pending. On error it is set back to the failed step,
     * after resetStep has cleared the queue.
     */
    private fun loadQueue() {
        loading = true
        Log.e("HOT_PAGE_LOADING", "TRUE loadQueue start")
        val step = currentStep
        currentStep = step + 1
        queueDisposable = yammyService.value.getHotPageListObservable(step)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t ->
                if (!t.isStatus) setOnMaintenance()
                loading = false
                Log.e("HOT_PAGE_LOADING", "FALSE loadQueue success")
                var addedOrNot = false

                // Every page with data adds its FaceData to adTypesQueue, even when its profile
                // list is empty.
                t.data?.run {
                    adTypesQueue.add(this)

                    dataProfile?.run {
                        if (isNotEmpty()) {
                            addedOrNot = true
                            // Cards dismissed while the page was loading are removed before the
                            // new profiles are appended, so the front of the queue stays the card
                            // on screen.
                            removeViewedCardFromQueue()

                            Log.d("QT", "### profiles")
                            profilesQueue.addAll(this)

                            viewModel.updateProfilesList(profilesQueue)

                            profilesQueueSize = profilesQueue.size
                            tries = 0

                            // Any exception while refreshing the pager is swallowed, for example
                            // requireView failing after the view is gone; the queue and view model
                            // are already updated by then.
                            try {
                                showProgress(false)
                                adapter.setList(profilesQueue)
                                val cardMyPager = requireView().findViewById<CardMyPager>(R.id.viewPager)
                                cardMyPager.adapter = adapter
                            } catch (e: Exception) {
                            }

                            if (!Prefs.getBoolean("hot_page_screen", false)) {
                                showStudiedDialog()
                            }
                        }
                    }
                }

                // An empty page starts a retry chain. The first one resets to step 0 and clears
                // the queue, and at most three requests are made in total. For example: empty, so
                // tries is 1 and a retry goes out; empty, tries is 2, retry; empty, tries is 3, so
                // it stops, resets and sets tries back to 0.
                if (!addedOrNot) {
                    if (tries == 0) resetStep()
                    tries++
                    if (tries < 3) {
                        Log.e("HOT_PAGE_LOADING", "loadQueue tries < 3")
                        loadQueue()
                    } else {
                        loading = false
                        Log.e("HOT_PAGE_LOADING", "FALSE loadQueue tries >= 3")
                        showProgress(false)
                        resetStep()
                        tries = 0
                    }
                }

                hideTips()

            }) { throwable: Throwable ->
                loading = false
                Log.e("HOT_PAGE_LOADING", "FALSE loadQueue ERROR")
                Log.d(
                    javaClass.name,
                    "Can't getHotPageListObservable" + throwable.message
                )
                showProgress(false)
                resetStep()
                currentStep = step
            }
        // Runs right after subscribing, before any response, so hints left from the previous card
        // are cleared whether or not the load succeeds.
        hideTips()
    }

    /**
     * Drops viewedCardsCount profiles from the front of both the static queue and the view-model
     * queue so the two stay aligned. Nothing is dropped when the count is 0 or not below the queue
     * size, and the count is reset to 0 either way.
     */
    private fun removeViewedCardFromQueue() {
        if ((viewedCardsCount > 0) && (viewedCardsCount < profilesQueue.size)) {
            for (ii in 0 until viewedCardsCount) {
                if (profilesQueue.size > 0) {
                    if (profilesQueue.isNotEmpty()) profilesQueue.removeAt(0)
                    if (viewModel.profilesQueue.isNotEmpty()) viewModel.profilesQueue.removeAt(0)
                } else {
                    break
                }
            }
        }
        viewedCardsCount = 0
    }

    /**
     * Posts a 1 ms delayed task on the current thread's looper that hides both hint icons if
     * either one is showing.
     */
    fun hideTips() {
        Handler().postDelayed( {
            if (requireView().findViewById<ImageView>(R.id.iv_dislike)?.visibility == View.VISIBLE || requireView().findViewById<ImageView>(R.id.iv_like)?.visibility == View.VISIBLE){
                requireView().findViewById<ImageView>(R.id.iv_dislike)?.visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_like)?.visibility = View.GONE
            }
        }, 1 )
    }

    /**
     * State shared by every instance of this fragment, so paging, queues and flags survive a
     * fragment being rebuilt.
     */
    companion object {
        /**
         * Clears the shared queue and goes back to the first page; called when loadQueue gets an
         * empty page or an error.
         */
        fun resetStep() {
            profilesQueue.clear()
            currentStep = 0
        }
        var isKingLike = false
        var dialogShown = false
        @JvmName("setDialogShownValue") fun setDialogShown(shown: Boolean) { dialogShown = shown }
        /**
         * Counts consecutive empty pages in loadQueue's retry chain.
         */
        var tries = 0
        var profilesQueueSize = 12
        val profilesQueue: MutableList<PublicProfile> =
            ArrayList()

        val adTypesQueue: ArrayList<FaceData> =
            ArrayList()

        /**
         * Stored in Prefs under "hotpage_currentStep", so the page position outlives the process
         * as well as the fragment.
         */
        var currentStep: Int
            get() = Prefs.getInt("hotpage_currentStep", 0)
            set(step) {
                Prefs.putInt("hotpage_currentStep", step)
            }
        var activityInited = false
        var viewedCardsCount = 0
        /**
         * Counts dismissals without being reset by this class, and drives the every-twelfth popup
         * in onCardDismissed.
         */
        var cardsToPopupCounter = 0
        /**
         * Set while a private-preference match dialog is shown, so like() skips its simple match
         * dialog once.
         */
        var isPrivateMatchShownToPreserveSimpleMatchToShow = false
        /**
         * Marks a page request as in flight; onCardDismissed and onCardQueueEnded check it before
         * loading.
         */
        var loading = false
        private var isHotPageFragment = false
    }
}

// The call forms the helpers and the popup dialogs use for the members above.
fun HotPageFragment.Companion.setPrivateMatchShownToPreserveSimpleMatchToShow(shown: Boolean) { isPrivateMatchShownToPreserveSimpleMatchToShow = shown }
fun HotPageFragment.getChanges() = changes
/**
 * Replaces the handle that onStop disposes, without disposing the one it held before.
 */
fun HotPageFragment.setInfoDisposable(disposable: Disposable?) { infoDisposable = disposable }
fun HotPageFragment.getViewModel() = viewModel
