/*
 * Plain dialog that resolves YammyService lazily from the application's Kodein container. The
 * secondary constructor requires a non-null context and does not keep the source dialog name.
 */
package com.velrato.yammypremium.dialog

import android.app.Dialog
import android.content.Context

import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.velrato.yammypremium.network.YammyService

class PopupDialogBase(context: Context) : Dialog(context) {

    private val kodein = LazyKodein(appKodein)
    private val yammyService: Lazy<YammyService> = kodein.instance()

    constructor(context: Context?, sourceDialogName: String) : this(context!!)


}
