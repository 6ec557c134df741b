/*
 * Feeds a ViewPager with one page per public profile, each built from item_hot_group with a
 * vertical snapping photo list, a name and age line, a photo count, four private-section markers
 * and gift, king-like and chat buttons. setList and clearList replace the backing list, and
 * getItemPosition matches existing pages to profiles by the userId kept in each page's view tag,
 * so only pages whose profile is gone are dropped. instantiateItem stores derived values such as
 * age, photo amount and private-section states on the object ProfileService.translate returns,
 * while sendEvent and sendTapEvent read fields of the same names from list entries to build
 * Amplitude user properties. Taps are passed to the optional constructor callbacks behind a
 * one-second debounce shared within each page, and settled photo swipes are logged to Amplitude.
 */
package com.velrato.yammypremium.adapters

import android.content.Context
import android.graphics.Typeface
import android.os.Parcelable
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import androidx.viewpager.widget.PagerAdapter
import com.amplitude.api.Amplitude
import com.rd.PageIndicatorView
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.Photo
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.service.ProfileService
import com.velrato.yammypremium.util.APIChanger
import com.velrato.yammypremium.util.getTranlited
import com.velrato.yammypremium.util.setupHeartAnimation
import com.velrato.yammypremium.utils.RecyclerItemClickListener
import java.util.Date
import org.joda.time.LocalDate
import org.joda.time.Years
import org.json.JSONException
import org.json.JSONObject

/**
 * Every callback is optional and is invoked with the safe-call operator, so a null callback turns
 * that tap into a no-op; the debounce timer and any local visibility changes still run.
 */
class HotProfilesPager(private val apiChanger: APIChanger,
                       private val context: Context,
                       private val profileCallback: ((Long) -> Unit)? = null,
                       private val giftCallback: ((Long) -> Unit)? = null,
                       private val kinglikeCallback: ((Long, Boolean) -> Unit)? = null,
                       private val chatCallback: ((Long, Int?, String?, Boolean, String) -> Unit)? = null,
                       private val profilePrivateCallback: ((Long) -> Unit)? = null) : PagerAdapter() {

    /**
     * Holds its own copy of the profiles, so later changes to a list passed to setList are not
     * seen until setList is called again.
     */
    private val list: MutableList<PublicProfile> = mutableListOf()
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Reassigned by every instantiateItem call, so it refers to the photo adapter of the page
     * built most recently, not necessarily the page on screen.
     */
    private lateinit var photosAdapter: HotPageImagesAdapter

    /**
     * Replaces the contents and notifies the pager; pages whose profile id is still present are
     * kept and moved to the profile's new index by getItemPosition.
     */
    fun setList(list: List<PublicProfile>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * After clearing, getItemPosition returns POSITION_NONE for every live page, so the pager
     * removes them all and getCount reports zero.
     */
    fun clearList() {
        list.clear()
        notifyDataSetChanged()
    }

    /**
     * getItemPosition keeps a built page while its profile is still in the list, so this does not
     * rebuild those pages. Only the page count and pages for new profiles pick up changes.
     */
    fun refresh() {
        notifyDataSetChanged()
    }

    /**
     * Finds the page's profile by comparing each userId with the tag set in instantiateItem. For
     * example, if a page tagged 42 sits at index 3 and setList moves user 42 to index 0, the page
     * is kept and moved; if 42 is missing, POSITION_NONE makes the pager destroy it.
     */
    override fun getItemPosition(obj: Any): Int {
        val index = list.indexOfFirst { it.userId == (obj as View).tag }
        return if (index >= 0) index else POSITION_NONE
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * The pager builds pages only for indices below this count, and instantiateItem indexes list
     * directly with those positions.
     */
    override fun getCount(): Int {
        return list.size
    }

    /**
     * Builds one page, adds it to the container and returns the view itself as the page key, which
     * isViewFromObject then compares against.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = inflater.inflate(R.layout.item_hot_group, container, false)
        val item = ProfileService.translate(list[position], App.language)
        // The tag holds the userId and is the only link between a built page and its profile when
        // getItemPosition runs later.
        view.tag = item.userId

        val normalFont: Typeface? = App.fontNormal
        val boldFont: Typeface? = App.fontBold

        // Shared by the gift, king-like, chat and photo-tap listeners of this page, so a tap on
        // any of them blocks all of them for one second.
        var lastClickTime: Long = 0

        val images: RecyclerView = view.findViewById(R.id.rv_images)
        val pageIndicator: PageIndicatorView = view.findViewById(com.velrato.yammydating.R.id.pageIndicator)

        val userNameAge: TextView = view.findViewById(R.id.userNameAge)
        val photosCount: TextView = view.findViewById(com.velrato.yammydating.R.id.photosCount)

        val giftLayout: LinearLayout = view.findViewById(R.id.layoutGift)
        val kingLayout: LinearLayout = view.findViewById(R.id.layoutKing)
        val kingPrivateLayout: FrameLayout = view.findViewById(R.id.layoutKingPrivate2)
        val heartImageView: View = view.findViewById(R.id.imageKingPrivate2Anim)
        setupHeartAnimation(heartImageView)
        val firstLayout: LinearLayout = view.findViewById(com.velrato.yammydating.R.id.firstLayout)
        val secondLayout: LinearLayout = view.findViewById(com.velrato.yammydating.R.id.secondLayout)
        val thirdLayout: LinearLayout = view.findViewById(com.velrato.yammydating.R.id.thirdLayout)
        val fourthLayout: LinearLayout = view.findViewById(com.velrato.yammydating.R.id.fourthLayout)
        val chatLayout: LinearLayout = view.findViewById(com.velrato.yammydating.R.id.layoutChat)

        val firstStrawberry: ImageView = view.findViewById(com.velrato.yammydating.R.id.firstStrawberry)
        val secondStrawberry: ImageView = view.findViewById(com.velrato.yammydating.R.id.secondStrawberry)
        val thirdStrawberry: ImageView = view.findViewById(com.velrato.yammydating.R.id.thirdStrawberry)
        val fourthStrawberry: ImageView = view.findViewById(com.velrato.yammydating.R.id.fourthStrawberry)

        photosAdapter = HotPageImagesAdapter(apiChanger)
        images.layoutManager = LinearLayoutManager(context,
                RecyclerView.VERTICAL, false)
        images.adapter = photosAdapter
        // The indicator gets one dot per photo, the same count the photo adapter receives a few
        // lines below.
        pageIndicator.setCount(item.photos.size)
        images.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Starts at 0, so settling on the first photo after the page opens logs no swipe
            // event.
            private var lastItem = 0
            override fun onScrollStateChanged(recyclerView: RecyclerView,
                                              newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Acts only once scrolling has settled, so a single fling produces at most one
                // indicator update and one event.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    pageIndicator.setSelected((recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition())
                    val lastVisibleItemPosition = (images.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    // A swipe event is logged only when the last visible position differs from the
                    // one seen at the previous idle state. For example, settling on photo 1 logs
                    // an event and stores 1, while a drag that springs back to photo 1 logs
                    // nothing.
                    if (lastItem != lastVisibleItemPosition) {
                        sendPhotoSwipeEvent()
                        lastItem = lastVisibleItemPosition
                    }
                }
            }
        })

        // PagerSnapHelper makes the vertical list stop on one photo at a time, so each idle
        // position matches a single photo for the indicator.
        val snapHelper: SnapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(images)

        photosAdapter.setList(item.photos)

        userNameAge.typeface = boldFont
        photosCount.typeface = normalFont

        // A missing first name falls back to the no_content string. Otherwise the name is passed
        // through getTranlited with the current app language.
        val firstName: String = if (item.firstName != null) {
            getTranlited(item.firstName!!, App.language)
        } else {
            context.getString(R.string.no_content)
        }

        if (item.birthDate != null) {
            // birthDate is multiplied by 1000 before being passed to Date, which takes
            // milliseconds, so the stored value is treated as seconds since the epoch.
            val dateOfBirth = Date(item.birthDate!! * 1000)

            // Years.yearsBetween counts only whole years, so a profile whose birthday falls
            // tomorrow still shows the lower age.
            val datePeriod = Years.yearsBetween(LocalDate(dateOfBirth), LocalDate())

            userNameAge.text = "$firstName, ${datePeriod.years}"
            // Stores the age as a string; sendEvent and sendTapEvent send the ages field as the
            // age property.
            item.ages = (datePeriod.years).toString()
        } else {
            userNameAge.text = firstName
        }

        // Both branches give the photo count as text, so an empty list shows "0", the same as size
        // would give.
        if (item.photos.isEmpty()) {
            photosCount.text = "0"
        } else {
            photosCount.text = item.photos.size.toString()
        }

        // The count is read back from the TextView and stored as photo_amount for the Amplitude
        // properties.
        val photo_amount: String = photosCount.text.toString()
        item.photo_amount = photo_amount

        // Each of the four private sections uses the same three-way rule: present and hidden
        // stores "True_lock" with the closed icon, present and visible stores "True" with the open
        // icon, and absent shows the disabled icon on a transparent border without writing the
        // field here. Every branch invokes profilePrivateCallback with no debounce.
        if (item.hasPrivateProfile) {
            if (item.isPrivateProfileHidden) {
                val strawberry_private_photo = "True_lock"
                item.strawberry_private_photo = strawberry_private_photo
                firstStrawberry.setImageResource(R.drawable.strawberry_close_icon)
                firstLayout.setBackgroundResource(R.drawable.border_white)
                firstLayout.setOnClickListener {
                    profilePrivateCallback?.invoke(item.userId)
                }
            } else {
                val strawberry_private_photo = "True"
                item.strawberry_private_photo = strawberry_private_photo
                firstStrawberry.setImageResource(R.drawable.strawberry_open_icon)
                firstLayout.setBackgroundResource(R.drawable.border_white)
                firstLayout.setOnClickListener {
                    profilePrivateCallback?.invoke(item.userId)
                }
            }
        } else {
            firstLayout.setBackgroundResource(R.drawable.border_transparent2)
            firstStrawberry.setImageResource(R.drawable.strawberry_disable_icon)
            firstLayout.setOnClickListener {
                profilePrivateCallback?.invoke(item.userId)
            }
        }

        if (item.hasPrivateProfileGeneralInfo) {
            if (item.isPrivateProfileGeneralInfoHidden) {
                val strawberry_private_general = "True_lock"
                item.strawberry_private_general = strawberry_private_general
                secondStrawberry.setImageResource(R.drawable.strawberry_close_icon)
                secondLayout.setBackgroundResource(R.drawable.border_white)
                secondLayout.setOnClickListener {
                    profilePrivateCallback?.invoke(item.userId)
                }
            } else {
                val strawberry_private_general = "True"
                item.strawberry_private_general = strawberry_private_general
                secondStrawberry.setImageResource(R.drawable.strawberry_open_icon)
                secondLayout.setBackgroundResource(R.drawable.border_white)
                secondLayout.setOnClickListener {
                    profilePrivateCallback?.invoke(item.userId)
                }
            }
        } else {
            secondLayout.setBackgroundResource(R.drawable.border_transparent2)
            secondStrawberry.setImageResource(R.drawable.strawberry_disable_icon)
            secondLayout.setOnClickListener {
                profilePrivateCallback?.invoke(item.userId)
            }
        }

        if (item.hasPrivateProfilePrivateInteresets) {
            if (item.isPrivateProfilePrivateInteresetsHidden) {
                val strawberry_private_interests = "True_lock"
                item.strawberry_private_interests = strawberry_private_interests
                thirdStrawberry.setImageResource(R.drawable.strawberry_close_icon)
                thirdLayout.setBackgroundResource(R.drawable.border_white)
                thirdLayout.setOnClickListener {
                    profilePrivateCallback?.invoke(item.userId)
                }
            } else {
                val strawberry_private_interests = "True"
                item.strawberry_private_interests = strawberry_private_interests
                thirdStrawberry.setImageResource(R.drawable.strawberry_open_icon)
                thirdLayout.setBackgroundResource(R.drawable.border_white)
                thirdLayout.setOnClickListener {
                    profilePrivateCallback?.invoke(item.userId)
                }
            }
        } else {
            thirdLayout.setBackgroundResource(R.drawable.border_transparent2)
            thirdStrawberry.setImageResource(R.drawable.strawberry_disable_icon)
            thirdLayout.setOnClickListener {
                profilePrivateCallback?.invoke(item.userId)
            }
        }

        if (item.hasPrivateProfilePrivatePreferences) {
            if (item.isPrivateProfilePrivatePreferencesHidden) {
                val strawberry_private_preferences = "True_lock"
                item.strawberry_private_preferences = strawberry_private_preferences
                fourthStrawberry.setImageResource(R.drawable.strawberry_close_icon)
                fourthLayout.setBackgroundResource(R.drawable.border_white)
                fourthLayout.setOnClickListener {
                    profilePrivateCallback?.invoke(item.userId)
                }
            } else {
                val strawberry_private_preferences = "True"
                item.strawberry_private_preferences = strawberry_private_preferences
                fourthStrawberry.setImageResource(R.drawable.strawberry_open_icon)
                fourthLayout.setBackgroundResource(R.drawable.border_white)
                fourthLayout.setOnClickListener {
                    profilePrivateCallback?.invoke(item.userId)
                }
            }
        } else {
            fourthLayout.setBackgroundResource(R.drawable.border_transparent2)
            fourthStrawberry.setImageResource(R.drawable.strawberry_disable_icon)
            fourthLayout.setOnClickListener {
                profilePrivateCallback?.invoke(item.userId)
            }
        }

        // King-like functionality

        if (item.isSuperLikedByMe) {
            kingPrivateLayout.visibility = View.VISIBLE
            kingLayout.visibility = View.GONE
        }

        // Gift functionality

        giftLayout.setOnClickListener {
            // Because lastClickTime is updated even when a tap is swallowed, steady tapping stays
            // blocked. For example, taps at 0, 900 and 1800 ms fire only the first, since each gap
            // is under 1000 ms from the tap before it.
            if (SystemClock.elapsedRealtime() - lastClickTime > 1000) {
                giftCallback?.invoke(item.userId)
            }
            lastClickTime = SystemClock.elapsedRealtime()

        }

        // Kinglike functionality

        kingLayout.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > 1000) {
                // The callback always receives true. The button swap below happens locally right
                // away and does not wait for any result.
                kinglikeCallback?.invoke(item.userId, true)

                // Show the King-like private button instead of the public one
                kingPrivateLayout.visibility = View.VISIBLE
                kingLayout.visibility = View.GONE

                // Amplitude event

                val eventProperties = JSONObject()
                try {
                    eventProperties.put("screen_name", "faces")
                } catch (exception: JSONException) {
                    exception.printStackTrace()
                    System.err.println("Invalid JSON")
                }
                // The screen name is set as a user property rather than an event property, so it
                // stays on the user for later events too.
                Amplitude.getInstance().setUserProperties(eventProperties)
                Amplitude.getInstance().logEvent("King-like send")
            }

            lastClickTime = SystemClock.elapsedRealtime()
        }

        // Chat functionality

        chatLayout.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > 1000) {
                // Uses the raw firstName and not the transliterated name shown on the page, with
                // no_content when it is null.
                val mUserName: String = item.firstName ?: context.getString(R.string.no_content)
                // getOrNull gives null for a profile with no photos, so the callback then receives
                // a null URL.
                val firstPhoto: Photo? = item.photos.getOrNull(0)

                chatCallback?.invoke(item.userId, item.sexId, firstPhoto?.url, item.isPassive, mUserName)
            }

            lastClickTime = SystemClock.elapsedRealtime()
        }


        // Open profile event

        val onItemClickListener: RecyclerItemClickListener.OnItemClickListener = object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, itemPosition: Int) {

                // Photo taps share the page's debounce, so tapping a photo within a second of any
                // button tap does not open the profile.
                if (SystemClock.elapsedRealtime() - lastClickTime > 1000) {
                    profileCallback?.invoke(item.userId)
                }

                lastClickTime = SystemClock.elapsedRealtime()

            }
        }
        images.addOnItemTouchListener(RecyclerItemClickListener(context, onItemClickListener))


        // Inserts the page at child index 0 of the container. The returned view is the object
        // passed back to getItemPosition, destroyItem and isViewFromObject.
        container.addView(view, 0)
        return view
    }

    /**
     * Builds a token for each section whose value is not "False", in the order photo, general,
     * interests, preferences. The lock form is "1-lock_" for the first section and "N_lock_" for
     * the others. For example, "True_lock", "False", "True", "False" gives "1-lock_3_". Each token
     * keeps its trailing underscore, and four "False" values give an empty string.
     */
    fun getStrawberryComboForEvent(strawberry_private_photo: String, strawberry_private_general: String, strawberry_private_interests: String, strawberry_private_preferences: String): String {
        val strawberryCombo = StringBuilder()
        if (strawberry_private_photo != "False") {
            if (strawberry_private_photo == "True_lock") {
                strawberryCombo.append("1-lock_")
            } else {
                strawberryCombo.append("1_")
            }
        }
        if (strawberry_private_general != "False") {
            if (strawberry_private_general == "True_lock") {
                strawberryCombo.append("2_lock_")
            } else {
                strawberryCombo.append("2_")
            }
        }
        if (strawberry_private_interests != "False") {
            if (strawberry_private_interests == "True_lock") {
                strawberryCombo.append("3_lock_")
            } else {
                strawberryCombo.append("3_")
            }
        }
        if (strawberry_private_preferences != "False") {
            if (strawberry_private_preferences == "True_lock") {
                strawberryCombo.append("4_lock_")
            } else {
                strawberryCombo.append("4_")
            }
        }
        return strawberryCombo.toString()
    }

    /**
     * position must lie within the current list, because only JSONException is caught. The
     * properties are set on the user before the event named by type is logged, so the event is
     * recorded with them in place.
     */
    fun sendEvent(position: Int, type: String, button_name: String) {

        val eventProperties = JSONObject()

        try {

            eventProperties.put("button_name", button_name)
            eventProperties.put("age", list[position].ages)
            eventProperties.put("strawberry_private_photo", list[position].strawberry_private_photo)
            eventProperties.put("strawberry_private_general", list[position].strawberry_private_general)
            eventProperties.put("strawberry_private_interests", list[position].strawberry_private_interests)
            eventProperties.put("strawberry_private_preferences", list[position].strawberry_private_preferences)
            // The combo is worked out from the same four fields that are sent on their own just
            // above, so both always agree.
            eventProperties.put("strawberry_combo", getStrawberryComboForEvent(list[position].strawberry_private_photo, list[position].strawberry_private_general, list[position].strawberry_private_interests, list[position].strawberry_private_preferences))
            eventProperties.put("photo_amount", list[position].photo_amount)
        } catch (exception: JSONException) {
            exception.printStackTrace()
            System.err.println("Invalid JSON")
        }

        Amplitude.getInstance().setUserProperties(eventProperties)
        Amplitude.getInstance().logEvent(type)

    }

    /**
     * Sends the same properties as sendEvent except button_name, under a fixed event name. It has
     * the same position precondition.
     */
    fun sendTapEvent(position: Int) {

        val eventProperties = JSONObject()

        try {
            eventProperties.put("age", list[position].ages)
            eventProperties.put("strawberry_private_photo", list[position].strawberry_private_photo)
            eventProperties.put("strawberry_private_general", list[position].strawberry_private_general)
            eventProperties.put("strawberry_private_interests", list[position].strawberry_private_interests)
            eventProperties.put("strawberry_private_preferences", list[position].strawberry_private_preferences)
            eventProperties.put("strawberry_combo", getStrawberryComboForEvent(list[position].strawberry_private_photo, list[position].strawberry_private_general, list[position].strawberry_private_interests, list[position].strawberry_private_preferences))
            eventProperties.put("photo_amount", list[position].photo_amount)
        } catch (exception: JSONException) {
            exception.printStackTrace()
            System.err.println("Invalid JSON")
        }

        Amplitude.getInstance().setUserProperties(eventProperties)
        Amplitude.getInstance().logEvent("Faces open profile tap")

    }

    /**
     * Unlike the other senders, it attaches its properties to this event only and does not change
     * user properties.
     */
    fun sendPhotoSwipeEvent() {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("screen_name", "faces")
            eventProperties.put("photo_type", "main")
        } catch (exception: JSONException) {
            exception.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().logEvent("Profile photo swipe", eventProperties)
    }

    /**
     * Uses equality with the view that instantiateItem returned as the page key.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    /**
     * No adapter state is saved, and restoreState ignores what it receives, so the pages are
     * rebuilt from the current list after a restore.
     */
    override fun saveState(): Parcelable? {
        return null
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}

    /**
     * Declares handlers for private-section requests, with and without a gift. birthDate may be
     * null, and each request carries a level value.
     */
    interface CallbackClick {

        fun clickPrivate()
        fun onClickToRequestPrivateWithGift(userId: Long, userName: String, url: String, birthDate: Long?, level: Int)
        fun onClickToRequestPrivateWithoutGift(userId: Long, level: Int)
    }
}
