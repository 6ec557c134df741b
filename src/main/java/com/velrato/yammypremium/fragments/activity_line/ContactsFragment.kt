/*
 * Shows the user's contacts in a vertical list and sends a tap either to that contact's profile or
 * to the GetYamax screen. onViewCreated builds the adapter before onStart loads data, so the
 * adapter exists by the time results arrive. Loading runs on a new thread and delivers on the main
 * thread into the adapter, with one disposable field tracking the current request until onDestroy.
 */
package com.velrato.yammypremium.fragments.activity_line

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.activity_line.MyContactsAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewUserProfileFragment
import com.velrato.yammypremium.util.GetYamaxPageEnum

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ContactsFragment : BaseFragment(), Pageable {

    private lateinit var contactsAdapter: MyContactsAdapter
    /**
     * Holds the current contacts request and is replaced on each reload.
     */
    private var disposableContacts: Disposable? = null

    override fun onVisible() {
        mainActivity!!.updateBadges()
    }

    override fun onStart() {
        super.onStart()
        showTabs(true)

        // When logged out, no request is made and the adapter keeps whatever it already held.
        if (loginService.value.isLoggedIn()) {
            getUserContactList()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_contact_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)

        recyclerView.layoutManager = LinearLayoutManager(context)
        // If App.primaryPhotoRequired() is true, the GetYamax UNLIMITED_CHAT page opens instead of
        // the tapped contact's profile; both screens go on the back stack.
        contactsAdapter = MyContactsAdapter(apiChanger, profileCallback = { userId ->
            if (App.primaryPhotoRequired())
                replaceFragment(GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_CHAT), true)
            else
                replaceFragment(NewUserProfileFragment.newInstance(userId, "contacts", false), true)
        })
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = contactsAdapter
    }

    private fun getUserContactList() {
        // Disposes the previous request so that repeated onStart calls never leave two
        // subscriptions delivering into the adapter.
        disposableContacts?.dispose()
        disposableContacts = yammyService.value.getMyContactsListObservable()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Replaces the adapter's whole list with a mutable copy of the response data.
                contactsAdapter.setList(it.data!!.toMutableList())
            }, {
                // Failures are only logged, so the list keeps its previous contents.
                Log.d(javaClass.name, "Can't myContactsListObservable" + it.message)
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        disposableContacts?.dispose()
    }
}
