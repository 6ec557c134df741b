/*
 * Fetches the list of chat groups from the injected YammyService and hands it to bound clients
 * through a PublishSubject. A client binds, takes the service from LocalBinder, subscribes to
 * subject and then calls update. The request runs two seconds later on a new thread, and its
 * result is emitted on the main thread. A PublishSubject replays nothing, so a subscriber only
 * sees lists emitted after it subscribed.
 */
package com.velrato.yammypremium.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.util.Log
import com.github.salomonbrys.kodein.android.KodeinService
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.kodein
import com.velrato.yammypremium.models.ActivityLineChatGroup
import com.velrato.yammypremium.network.YammyService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

class AllChatsService : KodeinService() {
    private val mLocalBinder = LocalBinder()


    private lateinit var yammyService:YammyService

    /**
     * Only non-null response data is emitted, and a failed request is just logged, so the subject
     * is never terminated and subscribers stay attached across calls.
     */
    val subject = PublishSubject.create<List<ActivityLineChatGroup>>()

    override fun onBind(intent: Intent): IBinder {
        return mLocalBinder
    }

    override fun onCreate() {
        super.onCreate()

        yammyService = kodein().value.instance()

    }

    /**
     * Handler() binds to the calling thread's Looper, so this must be called from a thread that
     * has one, such as the main thread, and only after onCreate has set yammyService.
     */
    fun update(){
        Handler().postDelayed(object:Runnable{
            override fun run() {
                yammyService.getChatsListObservable(0,0)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                Consumer { response->
                                    response.data?.let {
                                        subject.onNext(it)
                                    }

                                },
                                Consumer { t ->
                                    Log.d(this@AllChatsService.javaClass.name, "Can't getChatsListObservable" + t.message)
                                }
                        )
            }
        },2000)



    }



    inner class LocalBinder : Binder() {
        val service: AllChatsService
            get() = this@AllChatsService
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return Service.START_NOT_STICKY
    }

}
