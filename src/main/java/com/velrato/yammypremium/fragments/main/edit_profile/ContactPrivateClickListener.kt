package com.velrato.yammypremium.fragments.main.edit_profile

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.widget.Toast

import com.velrato.yammypremium.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Adds the viewed user to the contact list. On success the contact button swaps to its "in
 * contacts" variant; failures are only logged, so the button stays as it was.
 */
internal class ContactPrivateClickListener(private val fragment: NewUserPrivateFragment) : View.OnClickListener {
    @SuppressLint("CheckResult")
    override fun onClick(v: View) {
        fragment.yammyService.value.addToContactListObservable(fragment.toUserId!!)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                fragment.isMyContact = true
                fragment.layoutContactPrivate2.visibility = View.VISIBLE
                fragment.layoutContactPrivate.visibility = View.GONE
                Toast.makeText(fragment.context!!.applicationContext, fragment.getString(R.string.user_has_added_at_contacts), Toast.LENGTH_SHORT).show()
            }, { e -> Log.d(fragment.javaClass.name, "Can't addToContactListObservable" + e.message) })
    }
}
