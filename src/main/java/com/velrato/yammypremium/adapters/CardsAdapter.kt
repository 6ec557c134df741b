/*
 * Shows user profiles as cards in an ArrayAdapter, and sends taps on each card to callbacks
 * supplied by the host. getView reuses a recycled view when one is passed in, or inflates
 * item_card_stack and caches its child views in a ViewHolder stored as the view's tag. Each bind
 * then resets every part of the card for the current profile: the photo pager and its indicator,
 * name and age, location, photo count, the four private sections, and the king, gift and chat
 * buttons. Because views are recycled, every branch sets images, backgrounds and listeners
 * explicitly, so nothing from the previously bound profile carries over. Taps on private sections
 * go to CallbackClick, and the other buttons go to the optional lambdas.
 */
package com.velrato.yammypremium.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import com.rd.PageIndicatorView
import com.rd.animation.type.AnimationType
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.service.ProfileService
import com.velrato.yammypremium.util.APIChanger
import com.velrato.yammypremium.utils.VerticalViewPager
import java.util.Date
import org.joda.time.LocalDate
import org.joda.time.Years

/**
 * The three lambdas default to null, and their clicks do nothing when they are absent because they
 * are invoked with ?.invoke. The adapter passes resource 0 to ArrayAdapter because getView
 * inflates its own layout. apiChanger is only handed to each ImagesPager.
 */
class CardsAdapter(
    context: Context,
    private val giftCallback: ((userId: Long) -> Unit)? = null,
    private val kinglikeCallback: ((userId: Long) -> Unit)? = null,
    private val chatCallback: ((userId: Long) -> Unit)? = null,
    private val callback: CallbackClick,
    private val apiChanger: APIChanger
) : ArrayAdapter<PublicProfile>(context, 0) {

    /**
     * Reassigned on every getView, so it holds only the adapter of the card bound most recently;
     * each pager keeps its own adapter. Reading it before the first bind throws, because it is
     * lateinit.
     */
    private lateinit var photoAdapter: ImagesPager

    /**
     * The parameter is copied into a var so that a newly inflated view can replace a null one.
     */
    override fun getView(position: Int, _convertView: View?, parent: ViewGroup): View {

        var convertView = _convertView

        val viewHolder: ViewHolder
        val fontNormal = App.fontNormal
        val fontBold = App.fontBold

        // Inflated with attachToRoot false so that the AdapterView attaches the row itself. A
        // holder is built only once for each inflated view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_card_stack, parent, false)
            convertView.tag = ViewHolder(convertView)
        }

        // A view reaching this line either came from this adapter or was just inflated, so its tag
        // holds a ViewHolder.
        viewHolder = convertView?.tag as ViewHolder


        // The !! throws if the stored item is null. All bindings and click listeners below use the
        // value returned by translate for the app's language, not the stored item.
        val profile: PublicProfile = ProfileService.translate(getItem(position)!!, App.language)


        val photos = profile.photos

        val context = context
        // A new pager adapter is built on every bind, replacing whatever the recycled pager
        // showed.
        photoAdapter = ImagesPager(context, photos, apiChanger)
        viewHolder.pager.adapter = photoAdapter


        // With no photos the indicator count is 0.
        viewHolder.pageIndicator.count = photos.size
        viewHolder.pageIndicator.animationType = AnimationType.THIN_WORM
        // Without this removal a recycled pager would gain one more listener on every bind.
        viewHolder.pageListener?.let { viewHolder.pager.removeOnPageChangeListener(it) }
        viewHolder.pageListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // This position is the page index and hides getView's position parameter.
            override fun onPageSelected(position: Int) {
                viewHolder.pageIndicator.selection = position
            }
        }
        // The field was assigned just above, so the !! finds a value.
        viewHolder.pager.addOnPageChangeListener(viewHolder.pageListener!!)

        //Fonts
        viewHolder.userNameAge.typeface = fontBold
        viewHolder.userLocation.typeface = fontNormal
        viewHolder.photosCount.typeface = fontNormal


        // A null first name becomes empty, so the text can begin with ", " followed by the age.
        val firstName = profile.firstName ?: ""

        // Name with age in years, birth date is in seconds

        if (profile.birthDate != null) {
            // Multiplying by 1000 converts seconds to the milliseconds that Date expects.
            // yearsBetween counts only whole years, so someone whose birthday has not yet come
            // this year is shown one year younger than the difference of the calendar years.
            val date = Date(profile.birthDate!! * 1000)
            val dateStart = LocalDate(date)
            val dateNow = LocalDate()
            val iYears = Years.yearsBetween(dateStart, dateNow)
            // For example, a first name and 27 whole years give "firstName, 27".
            viewHolder.userNameAge.text =
                "$firstName, ${iYears.years}"
        } else {
            viewHolder.userNameAge.text = firstName
        }

        // If locatin is null, the no_content string is shown in its place.
        if (profile.locatin != null) {
            viewHolder.userLocation.text = profile.locatin!!.title
        } else {
            viewHolder.userLocation.text = context!!.getString(R.string.no_content)
        }

        // Both branches show the size of the list, which is "0" when it is empty.
        if (photos.isNotEmpty()) {
            viewHolder.photosCount.text = photos.size.toString()
        } else {
            viewHolder.photosCount.text = "0"
        }


        // The four strawberry sections follow the same pattern, with gift levels 0, 1, 2 and 3 in
        // order. If the section is absent, it shows the disabled icon and a transparent border,
        // and any listener is cleared. If it is hidden, it shows the closed icon and requests access
        // with a gift. If it is visible, it shows the open icon and requests access without a
        // gift.
        if (profile.hasPrivateProfile) {
            // In every section the request without a gift passes level 3, while the request with a
            // gift passes the section's own index.
            if (profile.isPrivateProfileHidden) {
                viewHolder.firstStrawberry.setImageResource(R.drawable.strawberry_close_icon)
                viewHolder.firstLayout.setBackgroundResource(R.drawable.border_white)
                // The gift request requires userName and birthDate to be non-null. Otherwise the
                // click throws. Without photos it goes with an empty photo url.
                viewHolder.firstLayout.setOnClickListener {
                    callback.onClickToRequestPrivateWithGift(
                        userId = profile.userId,
                        userName = profile.userName!!,
                        birthDate = profile.birthDate!!,
                        url = profile.photos.firstOrNull()?.url.orEmpty(),
                        level = 0
                    )
                }
            } else {
                viewHolder.firstStrawberry.setImageResource(R.drawable.strawberry_open_icon)
                viewHolder.firstLayout.setBackgroundResource(R.drawable.border_white)
                viewHolder.firstLayout.setOnClickListener {
                    callback.onClickToRequestPrivateWithoutGift(
                        userId = profile.userId, level = 3
                    )
                }
            }
        } else {
            // The listener must be cleared because a recycled layout may still hold a listener
            // that captured an earlier profile, and tapping it would send that other user's id.
            viewHolder.firstLayout.setBackgroundResource(R.drawable.border_transparent2)
            viewHolder.firstLayout.setOnClickListener(null)
            viewHolder.firstStrawberry.setImageResource(R.drawable.strawberry_disable_icon)
        }


        // Second section, with general info: the gift request uses level 1.
        if (profile.hasPrivateProfileGeneralInfo) {
            if (profile.isPrivateProfileGeneralInfoHidden) {
                viewHolder.secondStrawberry.setImageResource(R.drawable.strawberry_close_icon)
                viewHolder.secondLayout.setBackgroundResource(R.drawable.border_white)
                viewHolder.secondLayout.setOnClickListener {
                    callback.onClickToRequestPrivateWithGift(
                        userId = profile.userId,
                        userName = profile.userName!!,
                        birthDate = profile.birthDate!!,
                        url = profile.photos.firstOrNull()?.url.orEmpty(),
                        level = 1
                    )
                }
            } else {
                viewHolder.secondStrawberry.setImageResource(R.drawable.strawberry_open_icon)
                viewHolder.secondLayout.setBackgroundResource(R.drawable.border_white)
                viewHolder.secondLayout.setOnClickListener {
                    callback.onClickToRequestPrivateWithoutGift(
                        userId = profile.userId, level = 3
                    )
                }
            }
        } else {
            viewHolder.secondLayout.setBackgroundResource(R.drawable.border_transparent2)
            viewHolder.secondLayout.setOnClickListener(null)
            viewHolder.secondStrawberry.setImageResource(R.drawable.strawberry_disable_icon)
        }


        // Third section, with private interests: the gift request uses level 2.
        if (profile.hasPrivateProfilePrivateInteresets) {
            if (profile.isPrivateProfilePrivateInteresetsHidden) {
                viewHolder.thirdStrawberry.setImageResource(R.drawable.strawberry_close_icon)
                viewHolder.thirdLayout.setBackgroundResource(R.drawable.border_white)
                viewHolder.thirdLayout.setOnClickListener {
                    callback.onClickToRequestPrivateWithGift(
                        userId = profile.userId,
                        userName = profile.userName!!,
                        birthDate = profile.birthDate!!,
                        url = profile.photos.firstOrNull()?.url.orEmpty(),
                        level = 2
                    )
                }
            } else {
                viewHolder.thirdStrawberry.setImageResource(R.drawable.strawberry_open_icon)
                viewHolder.thirdLayout.setBackgroundResource(R.drawable.border_white)
                viewHolder.thirdLayout.setOnClickListener {
                    callback.onClickToRequestPrivateWithoutGift(
                        userId = profile.userId, level = 3
                    )
                }
            }
        } else {
            viewHolder.thirdLayout.setBackgroundResource(R.drawable.border_transparent2)
            viewHolder.thirdLayout.setOnClickListener(null)
            viewHolder.thirdStrawberry.setImageResource(R.drawable.strawberry_disable_icon)
        }

        // Fourth section, with private preferences: both branches pass level 3, so only the method
        // called tells the two kinds of request apart.
        if (profile.hasPrivateProfilePrivatePreferences) {
            if (profile.isPrivateProfilePrivatePreferencesHidden) {
                viewHolder.fourthStrawberry.setImageResource(R.drawable.strawberry_close_icon)
                viewHolder.fourthLayout.setBackgroundResource(R.drawable.border_white)
                viewHolder.fourthLayout.setOnClickListener {
                    callback.onClickToRequestPrivateWithGift(
                        userId = profile.userId,
                        userName = profile.userName!!,
                        birthDate = profile.birthDate!!,
                        url = profile.photos.firstOrNull()?.url.orEmpty(),
                        level = 3
                    )
                }
            } else {
                viewHolder.fourthStrawberry.setImageResource(R.drawable.strawberry_open_icon)
                viewHolder.fourthLayout.setBackgroundResource(R.drawable.border_white)
                viewHolder.fourthLayout.setOnClickListener {
                    callback.onClickToRequestPrivateWithoutGift(
                        userId = profile.userId, level = 3
                    )
                }
            }
        } else {
            viewHolder.fourthLayout.setBackgroundResource(R.drawable.border_transparent2)
            viewHolder.fourthLayout.setOnClickListener(null)
            viewHolder.fourthStrawberry.setImageResource(R.drawable.strawberry_disable_icon)
        }

        // Exactly one of the two king layouts is visible. Once the profile is super-liked, the
        // FrameLayout from layoutKingPrivate2 replaces layoutKing, and this adapter sets no click
        // listener on it.
        if (profile.isSuperLikedByMe) {
            viewHolder.layoutKing2.visibility = View.VISIBLE
            viewHolder.layoutKing.visibility = View.GONE
        } else {
            viewHolder.layoutKing2.visibility = View.GONE
            viewHolder.layoutKing.visibility = View.VISIBLE
        }

        // Listeners are set again on every bind, so each one captures the userId of the current
        // profile and not that of a recycled one.
        viewHolder.layoutGift.setOnClickListener {
            giftCallback?.invoke(profile.userId)
        }

        viewHolder.layoutKing.setOnClickListener {
            // The toast uses the application context, and then the optional kinglike lambda
            // receives the user id.
            Toast.makeText(context.applicationContext, "layoutKing in CardsAdapter", Toast.LENGTH_SHORT).show()
            kinglikeCallback?.invoke(profile.userId)
        }
        viewHolder.layoutChat.setOnClickListener {
            chatCallback?.invoke(profile.userId)
        }


        // The returned view is the one whose tag holds the holder that was just bound.
        return convertView
    }


    /**
     * Each cast requires the view with that id to exist in item_card_stack with a matching type. A
     * missing view or a different type throws when the holder is created. Several ids are taken
     * from com.velrato.yammydating.R rather than this package's R.
     */
    class ViewHolder(view: View) {

        var go_to_private_profile = view.findViewById<View>(R.id.go_to_private_profile) as LinearLayout
        var pager = view.findViewById<View>(R.id.pager) as VerticalViewPager
        /**
         * Holds the listener added by the latest bind, so that the next bind on this recycled view
         * can remove it. It is null until the first bind.
         */
        var pageListener: ViewPager.OnPageChangeListener? = null
        var pageIndicator =
            view.findViewById<View>(com.velrato.yammydating.R.id.pageIndicator) as PageIndicatorView
        var userNameAge = view.findViewById<View>(R.id.userNameAge) as TextView
        var userLocation = view.findViewById<View>(R.id.userLocation) as TextView
        var photosCount =
            view.findViewById<View>(com.velrato.yammydating.R.id.photosCount) as TextView
        var layoutGift = view.findViewById<View>(R.id.layoutGift) as LinearLayout
        var layoutKing = view.findViewById<View>(R.id.layoutKing) as LinearLayout
        var layoutKing2 = view.findViewById<View>(R.id.layoutKingPrivate2) as FrameLayout
        var layoutChat =
            view.findViewById<View>(com.velrato.yammydating.R.id.layoutChat) as LinearLayout
        var firstLayout =
            view.findViewById<View>(com.velrato.yammydating.R.id.firstLayout) as LinearLayout
        var secondLayout =
            view.findViewById<View>(com.velrato.yammydating.R.id.secondLayout) as LinearLayout
        var thirdLayout =
            view.findViewById<View>(com.velrato.yammydating.R.id.thirdLayout) as LinearLayout
        var fourthLayout =
            view.findViewById<View>(com.velrato.yammydating.R.id.fourthLayout) as LinearLayout
        var firstStrawberry =
            view.findViewById<View>(com.velrato.yammydating.R.id.firstStrawberry) as ImageView
        var secondStrawberry =
            view.findViewById<View>(com.velrato.yammydating.R.id.secondStrawberry) as ImageView
        var thirdStrawberry =
            view.findViewById<View>(com.velrato.yammydating.R.id.thirdStrawberry) as ImageView
        var fourthStrawberry =
            view.findViewById<View>(com.velrato.yammydating.R.id.fourthStrawberry) as ImageView
    }

    /**
     * Implemented by the host to handle taps on the four private sections. getView passes the
     * current profile's userId to it.
     */
    interface CallbackClick {
        /**
         * level is 0 to 3 according to the section tapped. url is empty when the profile has no
         * photos.
         */
        fun onClickToRequestPrivateWithGift(userId: Long, userName: String, birthDate: Long, url: String, level: Int)
        fun clickPrivate()
        /**
         * getView passes level 3 from every section.
         */
        fun onClickToRequestPrivateWithoutGift(userId: Long, level: Int)
    }
}
