package com.velrato.yammypremium.fragments.main.edit_profile

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.widget.Toast

import com.velrato.yammypremium.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The "in contacts" variant of the contact button: removes the viewed user from the contact list
 * and restores the "add" button. Failures are only logged.
 */
internal class ContactPrivate2ClickListener(private val fragment: NewUserPrivateFragment) : View.OnClickListener {
    @SuppressLint("CheckResult")
    override fun onClick(v: View) {
        fragment.yammyService.value.removeFromContactListObservable(0L, fragment.toUserId!!)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                fragment.isMyContact = false
                fragment.layoutContactPrivate2.visibility = View.GONE
                fragment.layoutContactPrivate.visibility = View.VISIBLE
                Toast.makeText(fragment.context!!.applicationContext, fragment.getString(R.string.user_has_deleted_from_contacts), Toast.LENGTH_SHORT).show()
            }, { e -> Log.d(fragment.javaClass.name, "Can't removeFromContactListObservable" + e.message) })
    }
}
