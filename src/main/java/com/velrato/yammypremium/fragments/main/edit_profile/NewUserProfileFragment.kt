/*
 * Shows a user's profile as a two-page pager, with the public page at index 0 and the private page
 * at index 1, both built from the fragment arguments read in onCreate. onActivityCreated wires the
 * toolbar buttons and installs the pager, whose page listener swaps the public and private header
 * layouts. onStart runs after that, so it can lock a private profile onto page 1 and, when logged
 * in, load the user's name into both headers through a single RxJava subscription. The origin
 * string decides where back navigation goes and which tab method runs on detach.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.ProfilesPagerAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.activity_line.Pageable
import com.velrato.yammypremium.fragments.home.HomeFragment
import com.velrato.yammypremium.util.convertStringToProfile
import com.velrato.yammypremium.util.getTranlited

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.user_profile_fragment.view.*

class NewUserProfileFragment: BaseFragment() {

    // Holds the current name request so that a later getInfo, onDestroyView or onDestroy can
    // cancel it.
    private var disposableUserProfile: Disposable? = null
    // Null only when the fragment has no arguments; getInfo then does nothing and the pager gets
    // no pages.
    private var toUserId: Long? = null
    private var isPrivate: Boolean = false
    // Origin tag that switchBack and onDetach compare against literals such as "home", "faces",
    // "hot" and "chat".
    private var fromWhere: String? = null
    // Passed unchanged to both child pages together with isPassive.
    private var overrideIsPassive = false
    private var isPassive = false

    companion object {
        val LOG_TAG = "NewUserProfileFragment"

        private const val ARG_TO_USER_ID = "id"
        private const val ARG_FROM_CHAT = "chat"
        private const val ARG_PRIVAT = "privat"
        private const val ARG_overrideIsPassive = "ARG_overrideIsPassive"
        private const val ARG_isPassive = "ARG_isPassive"

        /**
         * Packs every parameter into the arguments bundle, which onCreate reads back; both passive
         * flags default to false.
         */
        fun newInstance(toUserId: Long, fromChat: String, isPrivate: Boolean, overrideIsPassive: Boolean = false, isPassive: Boolean = false): NewUserProfileFragment {
            return NewUserProfileFragment().apply {
                arguments = Bundle().apply {
                    putLong(ARG_TO_USER_ID, toUserId)
                    putString(ARG_FROM_CHAT, fromChat)
                    putBoolean(ARG_PRIVAT, isPrivate)
                    putBoolean(ARG_overrideIsPassive, overrideIsPassive)
                    putBoolean(ARG_isPassive, isPassive)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments, the flags fall back to false and the id and origin stay null.
        isPrivate = arguments?.getBoolean(ARG_PRIVAT) ?: false
        toUserId = arguments?.getLong(ARG_TO_USER_ID)
        fromWhere = arguments?.getString(ARG_FROM_CHAT)
        overrideIsPassive = arguments?.getBoolean(ARG_overrideIsPassive) ?: false
        isPassive = arguments?.getBoolean(ARG_isPassive) ?: false

    }

    override fun onStart() {
        super.onStart()

        hideKeyboard()
        showTabs(true)
        clearActiveFragment()

        // The name request runs only for a logged-in user; otherwise the header names are not
        // filled in here.
        if (loginService.value.isLoggedIn()) {
            getInfo()
        }

        if (isPrivate) {
            // The adapter was already installed in onActivityCreated, so this change fires
            // onPageSelected, which shows the private header; paging is then switched off.
            requireView().userProfilePager.currentItem = 1
            requireView().userProfilePager.setPagingEnabled(false)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Uses the profile toolbar as the action bar and clears its title.
        mainActivity?.apply {
            setSupportActionBar(findViewById(R.id.toolbarUserProfile))
            supportActionBar?.title = null
        }

        requireView().toolbarPublicLeft.setOnClickListener {
            switchBack()
        }

        requireView().toolbarPublicRight.setOnClickListener {
            requireView().userProfilePager.currentItem = 1
        }

        // A private profile is locked on page 1, so both private-header buttons leave the screen;
        // otherwise they return to the public page at index 0.
        if (isPrivate) {
            requireView().toolbarPrivateLeft.setOnClickListener {
                switchBack()
            }

            requireView().toolbarPrivateRight.setOnClickListener {
                switchBack()
            }
        } else {
            requireView().toolbarPrivateLeft.setOnClickListener {
                requireView().userProfilePager.currentItem = 0
            }

            requireView().toolbarPrivateRight.setOnClickListener {
                requireView().userProfilePager.currentItem = 0
            }
        }

        requireView().userPublicName.changeFontInTextViewBold()
        requireView().userPrivateName.changeFontInTextViewBold()

        requireView().userProfilePager.let {
            setupViewPager(it)
        }
    }

    // Adds the public page before the private page, the index order that onPageSelected and the
    // click handlers depend on. When toUserId is null, the adapter stays empty.
    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = ProfilesPagerAdapter(childFragmentManager)
        toUserId?.let { toUserId ->
            adapter.addFragment(NewUserPublicFragment.newInstance(toUserId, overrideIsPassive, isPassive))
            adapter.addFragment(NewUserPrivateFragment.newInstance(toUserId, isPrivate, overrideIsPassive, isPassive))
        }

        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Calls onVisible only on a Pageable page that is already visible. Position 1 then
            // shows the private header on a black toolbar, and any other position shows the public
            // header on the primary colour.
            override fun onPageSelected(position: Int) {
                val item = adapter.getItem(position)
                if (item is Pageable && item.isVisible) {
                    item.onVisible()
                }
                if (position == 1) {
                    requireView().layoutPublic.visibility = View.GONE
                    requireView().layoutPrivate.visibility = View.VISIBLE
                    requireView().toolbarUserProfile.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black))
                } else {
                    requireView().layoutPublic.visibility = View.VISIBLE
                    requireView().layoutPrivate.visibility = View.GONE
                    requireView().toolbarUserProfile.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.user_profile_fragment, container, false)
    }

    // Disposes any request still in flight before subscribing again, so repeated onStart calls
    // keep only one subscription. Work runs on the io scheduler and results arrive on the main
    // thread, where the views are changed.
    private fun getInfo() {
        toUserId?.let {
            disposableUserProfile?.dispose()
            disposableUserProfile = yammyService.value.getPublicProfileInfoObservable(it, 0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({stringModelSimpleResponse ->

                        if (stringModelSimpleResponse.isStatus) {
                            // Status true with code 500 or 400, or status false, calls
                            // setOnMaintenance; the data below is still read in every case.
                            if (stringModelSimpleResponse.code == 500) {
                                setOnMaintenance()
                            }
                            else if (stringModelSimpleResponse.code == 400) {
                                setOnMaintenance()
                            }
                        } else {
                            setOnMaintenance()
                        }

                        // Present data is parsed into a profile whose first name, passed through
                        // getTranlited, fills both headers. A null name or null data puts the
                        // no_content string in both.
                        if (stringModelSimpleResponse.data != null) {

                            val profile = convertStringToProfile(stringModelSimpleResponse.data!!)
                            if (profile.firstName != null) {
                                requireView().userPublicName.text = profile.firstName.toString().getTranlited()
                                // Copies the public text so that both headers always show the same
                                // name.
                                requireView().userPrivateName.text = requireView().userPublicName.text
                            } else {
                                requireView().userPublicName.text = getString(R.string.no_content)
                                requireView().userPrivateName.text = getString(R.string.no_content)
                            }

                        } else {
                            requireView().userPublicName.text = getString(R.string.no_content)
                            requireView().userPrivateName.text = getString(R.string.no_content)
                        }

                    }, GetInfoErrorConsumer)
        }
    }

    private fun switchBack() {
        // "home" and "notification" replace the screen with a new HomeFragment, passing false.
        // "faces" calls searchActiveFragment before goBack. Any other origin, null included, only
        // goes back.
        when (fromWhere) {
            "home", "notification" -> {
                replaceFragment(HomeFragment.newInstance(), false)
            }
            "faces" -> {
                searchActiveFragment()
                goBack()
            }
            else -> {
                goBack()
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // "chat" and unlisted origins call none of the tab methods. For example, "hot" calls
        // facesActiveFragment and "likes" calls bellsActiveFragment.
        if (fromWhere != "chat") {
            if (fromWhere == "faces") {
                searchActiveFragment()
            } else if (fromWhere == "hot") {
                facesActiveFragment()
            } else if (fromWhere == "all" || fromWhere == "likes" || fromWhere == "matches" || fromWhere == "contacts") {
                bellsActiveFragment()
            }
        }

        // Runs for every origin, so the flag is reset on each detach.
        NewUserPublicFragment.setLikedFromPublic(false)
    }

    override fun onDestroyView() {
        // Cancelling here keeps a late response from calling requireView after the view is gone,
        // which would throw.
        disposableUserProfile?.dispose()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing an already disposed subscription has no further effect.
        disposableUserProfile?.dispose()
    }

    fun showPrivatePage() {
        // Reuses the public right button's handler to switch to page 1; the view must exist.
        requireView().toolbarPublicRight.performClick()
    }
}
