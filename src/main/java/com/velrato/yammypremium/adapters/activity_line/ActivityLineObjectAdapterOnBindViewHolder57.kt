/*
 * Click listener that sends the same accept/decline request as the 48 listener, with 1 and 0L, on
 * yammyService2, running off the main thread and handling the result on it. A true status removes
 * the item by its current index. On a false status the code from the reply's data map picks the
 * branch: 530 calls obtainCallBack, 531 calls dialogCallBack, both with the bound position, and
 * any other code toasts the localized message. Failures only reach the log.
 */
package com.velrato.yammypremium.adapters.activity_line

import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.models.ActivityLineObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ActivityLineObjectAdapterOnBindViewHolder57(private val adapter: ActivityLineObjectAdapter,
                                                  private val activityObject: ActivityLineObject,
                                                  private val position:Int,
                                                  private val holder: RecyclerView.ViewHolder) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The !! on id throws on the UI thread if the item has no id.
        adapter.yammyService2.acceptDeclineRequestObservable(activityObject.id!!, 1, 0L)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({message ->
                if(message.isStatus){
                    val index = adapter.activityLineObjects.indexOf(activityObject)
                    if (index >= 0) {
                        adapter.activityLineObjects.removeAt(index)
                        adapter.notifyItemRemoved(index)
                    }
                }else{
                    // data is expected to be a map holding a numeric code and a localized string;
                    // a missing key yields null.
                    val code = (message.data as Map<String, Double>)["code"]
                    val localized = (message.data as Map<String, String>)["localized"]
                    // The nullable Double is compared directly: 530.0 matches, while a null code
                    // fails both checks and reaches the toast.
                    if(code == 530.0){
                        adapter.obtainCallBack?.let { it(position) }
                    }
                    else if(code == 531.0){
                        adapter.dialogCallBack?.let { it(position) }
                    }else{
                        // localized.toString() shows "null" when the map had no localized entry.
                        Toast.makeText(holder.itemView.context!!, localized.toString(), Toast.LENGTH_SHORT).show()
                    }
                }
            }
                , { e ->
                    Log.d(adapter.javaClass.name, "Can't acceptDeclineRequestObservable" + e.message)
                }
            )
    }
}
