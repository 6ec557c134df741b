/*
 * Shows the signed-in user's "about myself" answers and sends each row to an editor screen. When
 * the view is created, it reads the public profile cached as JSON in Prefs under
 * "my_profile_public" and translates it to the device language. It then gives each row a click
 * handler and starts a server request that rewrites that cache and fills the text views again
 * through getMyInfo. onStart runs after view creation, so it applies fonts and, for a logged-in
 * user, fills the views from whatever profile is held at that moment. The single refresh
 * subscription is disposed in onDestroyView and onDestroy.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.os.Bundle

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.service.ProfileService
import com.velrato.yammypremium.util.convertStringToProfile

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_edit_about_myself.view.*

class FragmentEditAboutMyself : BaseFragment() {

    // Translated profile that getMyInfo reads. It is set from the cache in onViewCreated and
    // replaced after each successful refresh. While it is null, getMyInfo leaves most rows as they
    // are.
    private var profile: PublicProfile? = null
    // Handle to the pending refresh request. It is disposed before a new request starts and again
    // on teardown, so a late response cannot reach a view that is gone.
    private var disposableMyProfile: Disposable? = null

    override fun onStart() {
        super.onStart()
        showTabs(false)
        
        // onStart comes after onViewCreated, so profile already holds the cached copy here. Users
        // who are not logged in keep the layout's default texts until the refresh callback fills
        // them.
        if (loginService.value.isLoggedIn()) {
            getMyInfo()
        }
        
        changeFontInTextViewBold(requireView().toolbarTitle)

        changeFontInTextView(requireView().whatIsSexForYouText)
        changeFontInTextView(requireView().whatIsSexForYouVarian)

        changeFontInTextView(requireView().whatIsFamilyForYouVarian)
        changeFontInTextView(requireView().whatIsFamilyForYouText)

        changeFontInTextView(requireView().whatIsLoveForYouVarian)
        changeFontInTextView(requireView().whatIsLoveForYouText)

        changeFontInTextView(requireView().jobVarian)
        changeFontInTextView(requireView().jobText)

        changeFontInTextView(requireView().characterVarian)
        changeFontInTextView(requireView().characterText)

        changeFontInTextView(requireView().alckoholVarian)
        changeFontInTextView(requireView().alckoholText)

        changeFontInTextView(requireView().smockingVarian)
        changeFontInTextView(requireView().smockingText)

        changeFontInTextView(requireView().bodyTypeVarian)
        changeFontInTextView(requireView().bodyTypeText)

        changeFontInTextView(requireView().kidsVarian)
        changeFontInTextView(requireView().kidsText)

        changeFontInTextView(requireView().livingVarian)
        changeFontInTextView(requireView().livingText)

        changeFontInTextView(requireView().heightVarian)
        changeFontInTextView(requireView().heightText)

        changeFontInTextView(requireView().weightVarian)
        changeFontInTextView(requireView().weightText)

        changeFontInTextView(requireView().interestedInText)
        changeFontInTextView(requireView().interestedInVarian)

        // These four views are looked up by id, not through synthetic properties. The !! makes a
        // missing id throw at once.
        changeFontInTextView(requireView().findViewById(R.id.genderVarian)!!)
        changeFontInTextView(requireView().findViewById(R.id.genderText)!!)

        changeFontInTextView(requireView().findViewById(R.id.relationshipText)!!)
        changeFontInTextView(requireView().findViewById(R.id.relationshipVarian)!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_about_myself, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val gson = Gson()
        // Same key that the refresh callback writes, so this read shows the last saved server
        // copy.
        val json = Prefs.getString("my_profile_public", null)
        // Labels are translated using the language code of the current locale, such as "en".
        profile = ProfileService.translate(gson.fromJson(json, PublicProfile::class.java), App.applicationContext!!.resources.configuration.locale.language)

        // Every row opens FragmentEditAboutMyselfVariants with its own key string and passes true
        // to replaceFragment. The key is the only value that tells the opened screen which row was
        // chosen.
        requireView().findViewById<LinearLayout>(R.id.whatIsSexForYou)!!.setOnClickListener {
            replaceFragment(
                FragmentEditAboutMyselfVariants.newInstance(
                    "sexxx"
                ), true
            )
        }
        requireView().findViewById<LinearLayout>(R.id.whatIsFamilyForYou)!!.setOnClickListener {
            replaceFragment(
                FragmentEditAboutMyselfVariants.newInstance(
                    "family"
                ), true
            )
        }
        requireView().findViewById<LinearLayout>(R.id.whatIsLoveForYou)!!.setOnClickListener {
            replaceFragment(
                FragmentEditAboutMyselfVariants.newInstance(
                    "love"
                ), true
            )
        }
        requireView().findViewById<LinearLayout>(R.id.job)!!.setOnClickListener {
            replaceFragment(
                FragmentEditAboutMyselfVariants.newInstance(
                    "job"
                ), true
            )
        }
        requireView().findViewById<LinearLayout>(R.id.character)!!.setOnClickListener {
            replaceFragment(
                FragmentEditAboutMyselfVariants.newInstance(
                    "char"
                ), true
            )
        }
        requireView().findViewById<LinearLayout>(R.id.alckohol)!!.setOnClickListener {
            replaceFragment(
                FragmentEditAboutMyselfVariants.newInstance(
                    "alco"
                ), true
            )
        }
        requireView().findViewById<LinearLayout>(R.id.smocking)!!.setOnClickListener {
            replaceFragment(
                FragmentEditAboutMyselfVariants.newInstance(
                    "smocking"
                ), true
            )
        }
        requireView().findViewById<LinearLayout>(R.id.bodyType)!!.setOnClickListener {
            replaceFragment(
                FragmentEditAboutMyselfVariants.newInstance(
                    "body"
                ), true
            )
        }
        requireView().findViewById<LinearLayout>(R.id.kids)!!.setOnClickListener {
            replaceFragment(
                FragmentEditAboutMyselfVariants.newInstance(
                    "kids"
                ), true
            )
        }
        requireView().findViewById<LinearLayout>(R.id.living)!!.setOnClickListener {
            replaceFragment(
                FragmentEditAboutMyselfVariants.newInstance(
                    "living"
                ), true
            )
        }
        requireView().findViewById<LinearLayout>(R.id.height)!!.setOnClickListener {
            replaceFragment(
                FragmentEditAboutMyselfVariants.newInstance(
                    "height"
                ), true
            )
        }
        requireView().findViewById<LinearLayout>(R.id.weight)!!.setOnClickListener {
            replaceFragment(
                FragmentEditAboutMyselfVariants.newInstance(
                    "weight"
                ), true
            )
        }
        requireView().findViewById<LinearLayout>(R.id.interestedIn)!!.setOnClickListener {
            replaceFragment(
                FragmentEditAboutMyselfVariants.newInstance(
                    "interestedIn"
                ), true
            )
        }
        requireView().findViewById<LinearLayout>(R.id.gender)!!.setOnClickListener {
            replaceFragment(
                FragmentEditAboutMyselfVariants.newInstance(
                    "gender"
                ), true
            )
        }

        requireView().findViewById<LinearLayout>(R.id.relationship)!!.setOnClickListener {
            replaceFragment(
                FragmentEditAboutMyselfVariants.newInstance(
                    "relationship"
                ), true
            )
        }

        // Refresh the cached public profile from the server and show it again
        disposableMyProfile?.dispose()
        // The request runs on a new thread and the result is delivered on the main thread. The
        // Prefs writes and all view updates in the callback therefore happen on the UI thread.
        disposableMyProfile = yammyService.value.getPublicProfileInfoObservable(0L, 0)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    val gson = Gson()
                    // If data is null, the !! throws inside the success lambda. RxJava's lambda
                    // observer then disposes and passes the exception to the error lambda below,
                    // which logs it.
                    val myJson = gson.toJson(convertStringToProfile(response.data!!))
                    Prefs.putString("my_profile_public", myJson)
                    // elapsedRealtime counts time since boot, not wall-clock time. Any reader of
                    // this timestamp must compare it against elapsedRealtime as well.
                    Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())
                    // The profile is rebuilt from the same JSON just cached, so the in-memory copy
                    // and the stored copy match.
                    val profile = gson.fromJson(myJson, PublicProfile::class.java)
                    // Assigns the field, not the local val of the same name. getMyInfo reads the
                    // field.
                    this.profile = ProfileService.translate(profile, App.applicationContext!!.resources.configuration.locale.language)
                    // Fills the views again now that the fresh profile is in place.
                    getMyInfo()
                },
                { error ->
                    Log.d(javaClass.name, "Can't getPublicProfileInfoObservable" + error.message)
                }
            )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The layout's toolbar becomes the activity's action bar, and its system title is cleared.
        getMainActivity()!!.setSupportActionBar(requireView().findViewById(R.id.toolbar))
        getMainActivity()!!.supportActionBar!!.title = null

        requireView().toolbarPublicLeft.setOnClickListener {
            goBack()
        }

    }


    private fun getMyInfo() {
        // joinToString uses ", " by default. For example, titles ["Man", "Gay"] become "Man, "
        // followed by the gayOrLesbian result for "Gay". If the profile or the list is null, the
        // text is "".
        requireView().interestedInVarian.text =
            profile?.interestedGenders?.joinToString { gayOrLesbian("${it.title}") } ?: ""
        requireView().characterVarian.text =
            profile?.traits?.joinToString { "${it.title}" } ?: ""

        // When a field is null, the let block is skipped and the view keeps its previous text.
        profile?.gender?.let { requireView().genderVarian.text = gayOrLesbian("${it.title}") }
        profile?.relationship?.let { requireView().relationshipVarian.text = it.title }

        // Weight and height are shown as template strings, so the text is whatever the value
        // prints as.
        requireView().weightVarian.text = "${profile?.weight}"
        requireView().heightVarian.text =  "${profile?.height}"

        // Only the ids 1 to 4 set a label. Any other id, or a null profile or id, leaves
        // livingVarian unchanged.
        when (profile?.liveWithId?.toInt()) {
            1 -> requireView().livingVarian.text = getString(R.string.profile_live_parents)
            2 -> requireView().livingVarian.text = getString(R.string.profile_live_separately)
            3 -> requireView().livingVarian.text = getString(R.string.profile_live_roomates)
            4 -> requireView().livingVarian.text = getString(R.string.profile_live_own_appt)
        }

        profile?.kid?.let { requireView().kidsVarian.text = it.title }
        profile?.bodyType?.let { requireView().bodyTypeVarian.text = it.title }
        profile?.smoking?.let { requireView().smockingVarian.text = it.title }
        profile?.alcohol?.let { requireView().alckoholVarian.text = it.title }
        profile?.job?.let { requireView().jobVarian.text = it.title }
        profile?.infoAboutLove?.let { requireView().whatIsLoveForYouVarian.text = it }
        profile?.infoAboutFamily?.let { requireView().whatIsFamilyForYouVarian.text = it }
        profile?.infoAboutSex?.let { requireView().whatIsSexForYouVarian.text = it }
    }

    // Returns R.string.lesby only if the profile exists, its sexId is 2, and the title equals
    // R.string.gay ignoring case. For example, with sexId 2 and a title in different case from the
    // gay string, lesby is returned. With sexId 1, the title comes back as is.
    private fun gayOrLesbian(gender: String): String {
        if (profile != null && profile!!.sexId == 2 && getString(R.string.gay).toLowerCase() == gender.toLowerCase()){
            return getString(R.string.lesby)
        }  else {
            return gender
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing here stops the refresh callback before it can call requireView on a destroyed
        // view.
        disposableMyProfile?.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposable.dispose can be called more than once, so repeating it after onDestroyView has
        // no further effect.
        disposableMyProfile?.dispose()
    }
}
