/*
 * Shows an activity feed as a list of day groups, each holding its own nested list of activity
 * objects. Pages arrive through setList, addAfter (newer objects, merged at the top) and addBefore
 * (older objects, appended at the bottom). Both merges fold incoming objects into an existing
 * group with the same group key, or create a new group, and drop objects through listAddAll's
 * duplicate check. The after and before properties expose the event dates at the two ends of the
 * feed for the next request. Binding a row creates a nested ActivityLineObjectAdapter that
 * receives the constructor callbacks.
 */
package com.velrato.yammypremium.adapters.activity_line

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.ActivityLineGroup
import com.velrato.yammypremium.models.ActivityLineObject
import com.velrato.yammypremium.util.APIChanger
import com.velrato.yammypremium.util.getTranlited

import java.text.SimpleDateFormat

/**
 * Every callback except callBackScrollOnBottom is passed unchanged to each nested row adapter;
 * callBackScrollOnBottom is invoked by this adapter itself when the last row binds.
 */
class ActivityLineGroupAdapter(
    private val apiChanger: APIChanger,
    private val profileCallback: ((Long) -> Unit)? = null,
    private val chatcallback: ((Long, Long) -> Unit)? = null,
    private val giftCallBack: ((Long) -> Unit)? = null,
    private val invisCallback: ((Int) -> Unit)? = null,
    private val profilePrivateCallback: ((Long) -> Unit)? = null,
    private val callback: ActivityLineObjectAdapter.CallbackLineObject,
    private val giftReplyCallBack: ((Long, Int, Long) -> Unit)? = null,
    private val giftReplyCallBack2: ((Long, Long) -> Unit)? = null,
    private val obtainCallBack: ((Int) -> Unit)? = null,
    private val dialogCallBack: ((Int) -> Unit)? = null,
    private val giftedCallBack: ((Long) -> Unit)? = null,
    private val dialogCallBack2: ((String, String, String) -> Unit)? = null,
    private val likeCallBack: ((ActivityLineObject) -> Unit)? = null,
    private val callBackScrollOnBottom: ((Int) -> Unit)? = null
) :
    RecyclerView.Adapter<ActivityLineGroupAdapter.MyViewHolder>() {


    /**
     * Holds the groups in display order. addAfter and addBefore edit it in place, and listAddAll
     * reads it to find duplicates.
     */
    private var activityLineGroups: MutableList<ActivityLineGroup> = mutableListOf()

    /**
     * Clears the list first so addBefore rebuilds it from empty. The notify call below always
     * runs, even when addBefore added nothing and skipped its own notify.
     */
    fun setList(activityLineGroups: List<ActivityLineGroup>) {
        this.activityLineGroups.clear()
        addBefore(activityLineGroups)
        this.notifyDataSetChanged()
    }

    private var VIEW_TYPE_ITEM = 0
    private val VIEW_TYPE_LOADING = 1


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_activity_line_group, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Near the end of the list: ask for the next page
        if (position > activityLineGroups.size - 2) {
            // The condition is position > size - 2, so only the last row triggers it: with 5
            // groups, only position 4 does.
            callBackScrollOnBottom?.invoke(position)
        }
        val activityLineGroup = activityLineGroups[position]
        val items = activityLineGroup.items
        val formatter = SimpleDateFormat("dd MMM yyyy")

        // The group key is used as seconds; times 1000 gives the milliseconds SimpleDateFormat
        // expects, e.g. 1700000000 becomes 1700000000000. A null key throws here.
        holder.textView.text = formatter.format(activityLineGroup.group!! * 1000)
        holder.textView.typeface = App.fontNormal
        holder.recyclerView
            .layoutManager = LinearLayoutManager(holder.itemView.context)
        // A new nested adapter is built on every bind, so recycled rows never keep the objects of
        // the group they showed before.
        val activityLineObjectAdapter = ActivityLineObjectAdapter(apiChanger,
            profileCallback,
            chatcallback,
            giftCallBack,
            invisCallback,
            profilePrivateCallback,
            callback,
            giftReplyCallBack,
            giftReplyCallBack2,
            obtainCallBack,
            dialogCallBack,
            giftedCallBack,
            dialogCallBack2,
            likeCallBack)
        holder.recyclerView
            .adapter = activityLineObjectAdapter

        // A group whose items are null throws here.
        activityLineObjectAdapter.setList(items!!)
    }

    override fun getItemCount(): Int {
        return activityLineGroups.size
    }

    /**
     * Gives the eventDate of the first object in the first group, the newest edge of the feed. It
     * returns 0 when there are no groups, the first group's items are null or empty, or the date
     * is null.
     */
    val after: Long
        get() {
            val first = activityLineGroups.firstOrNull()
            return if (first != null) {
                val items = first.items
                if (items != null) {
                    val firstItem = items.firstOrNull()
                    if (firstItem != null) {
                        firstItem.eventDate ?: 0
                    } else
                        0
                } else
                    0

            } else
                0
        }

    /**
     * Mirrors after for the bottom edge: the eventDate of the last object in the last group, or 0
     * in the same cases.
     */
    val before: Long
        get() {
            val last = activityLineGroups.lastOrNull()
            return if (last != null) {
                val items = last.items
                if (items != null) {
                    val lastItem = items.lastOrNull()
                    if (lastItem != null) {
                        lastItem.eventDate ?: 0
                    } else
                        0
                } else
                    0

            } else
                0
        }

    /**
     * Merges a newer page at the top. For a group already shown, the incoming objects go ahead of
     * its existing ones. New groups are inserted at the top in data order: data [A, B] becomes
     * [A, B, ...old groups].
     */
    fun addAfter(data: List<ActivityLineGroup>) {
        // Counts the new groups placed so far, so each new group lands after the previous one and
        // ahead of all older groups.
        var insertAt = 0
        for (i in data.indices) {

            var hasCommonGroup = false
            //Уже имеются такие группы
            for (g in activityLineGroups) {

                //Текущая группа с-ся в группах
                if (data.get(i).group == g.group) {
                    //Получим общий лист
                    val items: MutableList<ActivityLineObject> = ArrayList()
                    // Titles are rewritten on the incoming objects themselves, including any that
                    // listAddAll then drops as duplicates.
                    for (a in data.get(i).items!!) {
                        a.title = getTranlited(a.title!!, App.language)
                    }
                    // items starts empty, so the accepted new objects come first and the group's
                    // existing objects are appended after them.
                    this.listAddAll(items, data.get(i).items!!)

                    items.addAll(g.items!!)

                    g.items = items

                    hasCommonGroup = true
                }
            }

            //Это уникальная группа, просто вносим объект
            if (!hasCommonGroup) {
                val newGroup = ActivityLineGroup()
                newGroup.group = data.get(i).group

                val items: MutableList<ActivityLineObject> = ArrayList()
                for (a in data.get(i).items!!) {
                    a.title = getTranlited(a.title!!, App.language)
                }
                this.listAddAll(items, data.get(i).items!!)

                newGroup.items = items

                // The loop over existing groups does not stop at a match, so each existing group
                // with an equal key receives the merged objects.
                activityLineGroups.add(insertAt++, newGroup)
            }
        }

        this.notifyDataSetChanged()
    }

    fun addBefore(data: List<ActivityLineGroup>) {
        // Takes the total object count before merging; comparing it afterwards decides whether to
        // notify.
        val countAll = this.countActivityLineAllitems

        for (i in data.indices) {
            var hasCommonGroup = false
            //Уже имеются такие группы
            for (g in activityLineGroups) {

                //Текущая группа с-ся в группах
                if (data.get(i).group == g.group) {

                    //Получим общий лист
                    val items: MutableList<ActivityLineObject> = ArrayList()
                    // Existing objects go first and accepted incoming ones after them, the
                    // opposite of addAfter.
                    items.addAll(g.items!!)
                    for (a in data.get(i).items!!) {
                        // This call uses the one-argument form of getTranlited, while addAfter
                        // passes App.language.
                        a.title = getTranlited(a.title!!)
                    }
                    this.listAddAll(items, data.get(i).items!!)

                    g.items = items

                    hasCommonGroup = true
                }
            }

            //Это уникальная группа, просто вносим объект
            if (!hasCommonGroup) {
                val newGroup = ActivityLineGroup()
                newGroup.group = data.get(i).group

                val items: MutableList<ActivityLineObject> = ArrayList()
                for (a in data.get(i).items!!) {
                    a.title = getTranlited(a.title!!)
                }
                this.listAddAll(items, data.get(i).items!!)

                newGroup.items = items

                // Unmatched groups are appended at the end, keeping the order of data.
                activityLineGroups.add(newGroup)
            }
        }

        // Notifies only when at least one object was added. A new group whose objects were all
        // dropped as duplicates is still inserted without a notify.
        if (countAll != this.countActivityLineAllitems) {
            //Если они добавились, то обновим
            this.notifyDataSetChanged()
        }
    }

    /**
     * Sums the object counts of all groups. It throws if any group's items are null.
     */
    private val countActivityLineAllitems: Int
        get() {
            var count = 0
            for (g in activityLineGroups) {
                count += g.items!!.size
            }

            return count
        }

    /**
     * Adds each object of f to items unless an object with the same fromUserId and eventType is
     * already present.
     */
    private fun listAddAll(items: MutableList<ActivityLineObject>, f: List<ActivityLineObject>) {
        //Добавляяем через дополнительную проверку на дубли
        for (i in f.indices) {

            var isExist = false
            // The check covers every group, not just the target one. If user 7 with event type 2
            // is already listed under another date, a new (7, 2) object is skipped.
            for (g in activityLineGroups) {
                for (o in g.items!!) {
                    if (o.fromUserId == f[i].fromUserId && o.eventType == f[i].eventType) {
                        isExist = true
                        break
                    }
                }

                if (isExist) {
                    break
                }
            }

            if (!isExist) {
                // Catches repeats inside the page being merged: the second (7, 2) in f finds the
                // first one, which was already added to items.
                for (o in items) {
                    if (o.fromUserId == f[i].fromUserId && o.eventType == f[i].eventType) {
                        isExist = true
                        break
                    }
                }

                if (!isExist) {
                    items.add(f[i])
                }
            }
        }
    }

    /**
     * Holds one group row: the date header and the nested list that the bound group's objects
     * fill.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var textView: TextView
        var recyclerView: RecyclerView

        init {
            recyclerView = view.findViewById<View>(R.id.rv_activity_line_items) as RecyclerView
            textView = view.findViewById<View>(R.id.date) as TextView
        }
    }

    /**
     * Looks up the progress bar in the view it is given; onCreateViewHolder shown here always
     * builds MyViewHolder.
     */
    inner class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var progressBar: ProgressBar

        init {
            progressBar = view.findViewById<View>(R.id.progressBar) as ProgressBar
        }
    }
}
