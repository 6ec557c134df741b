/*
 * Drives a RecyclerView that shows a one-to-one chat as message rows, picking one of nineteen view
 * types per message from its object type, its sender and an error status. Data comes in through
 * setList, addMessage, removeMessage, addBefore, addAfter and updateStatus, which change one
 * shared list or the messages in it. onBindViewHolder then fills each row, loading pictures with
 * Glide from URLs built from the current API base, the message path, a query suffix and the login
 * access token. addMessage, removeMessage, addBefore and addAfter also write the whole list as
 * JSON to Prefs under a key derived from toUserId. Row taps are passed out through the constructor
 * callbacks, and a one-shot flag lets list changes and the binding of the last row scroll the view
 * to the bottom once.
 */
package com.velrato.yammypremium.adapters.chat_room

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.PowerManager
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.Constants
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.ActivityLineObject
import com.velrato.yammypremium.models.Chat
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.models.PublicProfileShort
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.util.APIChanger
import com.velrato.yammypremium.util.EventTypes
import com.velrato.yammypremium.util.PlayerAllChats
import com.velrato.yammypremium.util.getTranlited
import com.velrato.yammypremium.util.resources

/**
 * Adapter for one conversation. myUserId decides which rows count as own messages, toUserId only
 * forms the cache key, and opponentInfo supplies the name, photo and photo URL used in blur
 * prompts, retries and map rows; it is a var, and click lambdas read it at tap time. Every
 * callback is optional and invoked with ?., so a callback left null makes the matching action do
 * nothing. Rows read list by position, so list changes and their notify calls must happen together
 * on the main thread, as RecyclerView requires.
 */
@Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
class ChatRoomAdapter(
    private val apiChanger: APIChanger,

    private val myUserId: Long,

    private val toUserId: Long,

    var opponentInfo: PublicProfileShort,

    private val giftCallback: ((id: Long?) -> Unit)? = null,

    private val textCallback: ((id: Long?, message: String, name: String, photo: String?) -> Unit)? = null,

    private val copyCallback: ((message: String?) -> Unit)? = null,

    val saveCallback: ((url: String?) -> Unit)? = null,

    val blurCallback: ((name: String?, photo: String?) -> Unit)? = null,

    private val messageTappedCallback: ((String) -> Unit)? = null,

    private val dataUpdatedCallback: ((isEmpty: Boolean) -> Unit)? = null,

    private val callBackScrollOnTop: ((position: Int) -> Unit)? = null

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for every position-based call. setList and addAfter replace it with a fresh
     * MutableList, the other mutators change it in place. Click lambdas that read this.list at tap
     * time therefore see the latest contents, not those at bind time.
     */
    private var list = mutableListOf<Chat>()
    /**
     * Captured when the adapter is attached. It stays null when the RecyclerView uses a layout
     * manager that is not a LinearLayoutManager, and then scrollToBottom only clears the flag.
     */
    private var layoutManager: LinearLayoutManager? = null
    /**
     * One-shot request to jump to the last row. setList, addMessage and removeMessage set it and
     * scrollToBottom consumes it. setList does not scroll itself, so after it the jump happens
     * when onBindViewHolder reaches the last position.
     */
    private var needToScrollBottom = true

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The safe cast gives null instead of throwing for other layout managers.
        layoutManager = recyclerView.layoutManager as? LinearLayoutManager
    }

    /**
     * Replaces the whole conversation and redraws every row. toMutableList makes a new list, so
     * later changes to the caller's list do not reach the adapter. Unlike the other list mutators
     * it does not write the cache, so Prefs keeps the previous JSON until the next add, remove or
     * page load.
     */
    fun setList(list: List<Chat>) {
        needToScrollBottom = true
        this.list = list.toMutableList()
        notifyDataSetChanged()
        checkIfEmptyFormNeedToBeShowen()
    }

    /**
     * Called by setList, addMessage, removeMessage, addBefore and addAfter, but not by
     * updateStatus. It passes true only when no message is left.
     */
    private fun checkIfEmptyFormNeedToBeShowen() {
        dataUpdatedCallback?.invoke(list.isEmpty())
    }

    /**
     * Appends at the end, so the notified position is the old size: with 5 messages the new one
     * lands at index 5, which is list.size - 1 after the add. The flag is set right before
     * scrollToBottom, so this call scrolls whenever a LinearLayoutManager is attached. The cache
     * is written before the view is notified, so the stored JSON already contains the new message.
     */
    fun addMessage(message: Chat) {
        list.add(message)
        needToScrollBottom = true
        cacheMessagesList()
        checkIfEmptyFormNeedToBeShowen()
        notifyItemInserted(list.size - 1)
        scrollToBottom()
    }

    /**
     * The index is read before removal because afterwards indexOf would no longer find this
     * message. Both indexOf and remove use equals and act on the first match, so they refer to the
     * same entry. A message that is not in the list still rewrites the cache, reports emptiness
     * and scrolls, but sends no removal notice.
     */
    fun removeMessage(message: Chat) {
        val index = list.indexOf(message)
        list.remove(message)
        needToScrollBottom = true
        cacheMessagesList()
        checkIfEmptyFormNeedToBeShowen()
        if (index != -1) {
            notifyItemRemoved(index)
        }
        scrollToBottom()
    }

    /**
     * Consumes the flag whether or not a scroll took place. The target is the last index,
     * list.size - 1, which is -1 on an empty list. The offset -1000 goes to LinearLayoutManager as
     * the distance in pixels between the row's start edge and the list's start edge.
     */
    private fun scrollToBottom() {
        if (needToScrollBottom) {
            layoutManager?.scrollToPositionWithOffset(list.size - 1, -1000)
            needToScrollBottom = false
        }
    }

    /**
     * Counts messages not sent by me, with a null sender counted as the opponent, and is true only
     * from three upward: two incoming messages give false and three give true. Own messages never
     * count, however many there are.
     */
    fun isChating() =
        list.count {
            (it.fromUserId == null || it.fromUserId != myUserId)
        } > 2

    /**
     * Picks the row type in a fixed order: first the object type with its own or opponent variant,
     * then the "\r\n" test, then the error status, and last plain text. A null fromUserId, or any
     * id other than myUserId, gives the opponent variant. For Photo and Audio a status of -2 wins
     * over the sender, so failed media from either side uses the own error layouts.
     */
    override fun getItemViewType(position: Int): Int {
        val item = list[position]
        when (item.obj?.type) {
            "Map" -> {
                return if (item.fromUserId == null || item.fromUserId != myUserId) MAP else MY_MAP
            }

            "Photo" -> {
                if (item.status == -2L) return ERROR_IMAGE
                return if (item.fromUserId == null || item.fromUserId != myUserId) IMAGE else MY_IMAGE
            }

            "Service" -> {
                return if (item.fromUserId == null || item.fromUserId != myUserId) SERVICES else MY_SERVICES
            }

            "Audio" -> {
                if (item.status == -2L) return ERROR_VOICE
                return if (item.fromUserId == null || item.fromUserId != myUserId) VOICE else MY_VOICE
            }

            "Coins" -> {
                return if (item.fromUserId == null || item.fromUserId != myUserId) COINS else MY_COINS
            }

            "Gift" -> {
                return if (item.fromUserId == null || item.fromUserId != myUserId) GIFT else MY_GIFT
            }

            "Sticker" -> {
                return if (item.fromUserId == null || item.fromUserId != myUserId) STICKER else MY_STICKER
            }
        }

        // Object types not matched above reach this point, and message() must not be null for
        // them. A message beginning with "\r\n" returns MAP, the opponent's map layout, whichever
        // side sent it.
        if (item.message()!!.startsWith("\r\n") || opponentInfo.isJannet && item.fromUserId == myUserId) {
            if (opponentInfo.isJannet && item.fromUserId != myUserId) {
                return MAP
            }
            if (item.message()!!.startsWith("\r\n")) {
                return MAP
            }
        }

        // Status -2 picks the error layouts. Photo and Audio are handled in their branches above;
        // for text it is checked only after the "\r\n" check has had its turn, so the order of
        // these blocks decides which layout wins.
        if (item.status == -2L) {
            when (item.obj?.type) {
                "Text" -> return ERROR_MESSAGE
                "Audio" -> return ERROR_VOICE
                "Photo" -> return ERROR_IMAGE
            }
        }

        // Everything else, including messages with no object or an unknown object type, becomes a
        // text row. For example, with myUserId 7 a message from user 12 gives TEXT, and one from
        // user 7 gives MY_TEXT.
        return if (item.fromUserId == null || item.fromUserId != myUserId) TEXT else MY_TEXT
    }

    /**
     * Maps each view type to its holder class and layout. MY_MAP reuses MyImageMessageHolder with
     * the own image layout, so own map messages are drawn like own photos. The view types stay
     * distinct, so RecyclerView still keeps their recycled holders in separate pools. The cast to
     * ViewGroup assumes each layout's root is a ViewGroup.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(viewGroup.context)
        if (viewType == GIFT) {
            return GiftMessageHolder(
                layoutInflater.inflate(
                    R.layout.item_for_user_gift,
                    viewGroup,
                    false
                ) as ViewGroup
            )
        } else if (viewType == COINS) {
            return CoinsMessageHolder(
                layoutInflater.inflate(
                    R.layout.item_for_user_coin,
                    viewGroup,
                    false
                ) as ViewGroup
            )
        } else if (viewType == SERVICES) {
            return ServicesMessageHolder(
                layoutInflater.inflate(
                    R.layout.item_for_user_service,
                    viewGroup,
                    false
                ) as ViewGroup
            )
        } else if (viewType == MY_GIFT) {
            return MyGiftMessageHolder(
                layoutInflater.inflate(
                    R.layout.item_for_my_gift,
                    viewGroup,
                    false
                ) as ViewGroup
            )
        } else if (viewType == MY_COINS) {
            return MyCoinsMessageHolder(
                layoutInflater.inflate(
                    R.layout.item_for_my_coins,
                    viewGroup,
                    false
                ) as ViewGroup
            )
        } else if (viewType == MY_SERVICES) {
            return MyServicesMessageHolder(
                layoutInflater.inflate(
                    R.layout.item_for_my_service,
                    viewGroup,
                    false
                ) as ViewGroup
            )
        } else if (viewType == IMAGE) {
            return ImageMessageHolder(
                layoutInflater.inflate(
                    R.layout.item_for_user_image_messages,
                    viewGroup,
                    false
                ) as ViewGroup
            )
        } else if (viewType == MY_IMAGE) {
            return MyImageMessageHolder(
                layoutInflater.inflate(
                    R.layout.item_for_my_image_messages,
                    viewGroup,
                    false
                ) as ViewGroup
            )
        } else if (viewType == MAP) {
            // Building this holder already starts loading a Google map; see the init block of
            // MapMessageHolder.
            return MapMessageHolder(
                layoutInflater.inflate(
                    R.layout.item_for_user_map_messages,
                    viewGroup,
                    false
                ) as ViewGroup
            )
        } else if (viewType == MY_MAP) {
            // Same holder and layout as MY_IMAGE; the bind code for MY_MAP relies on this class.
            return MyImageMessageHolder(
                layoutInflater.inflate(
                    R.layout.item_for_my_image_messages,
                    viewGroup,
                    false
                ) as ViewGroup
            )
        } else if (viewType == TEXT) {
            return TextMessageHolder(
                layoutInflater.inflate(
                    R.layout.item_for_user_text_messages,
                    viewGroup,
                    false
                ) as ViewGroup
            )
        } else if (viewType == MY_TEXT) {
            return MyTextMessageHolder(
                layoutInflater.inflate(
                    R.layout.item_for_my_text_messages,
                    viewGroup,
                    false
                ) as ViewGroup
            )
        } else if (viewType == VOICE) {
            return VoiceMessageHolder(
                layoutInflater.inflate(
                    R.layout.item_for_user_voice_messages,
                    viewGroup,
                    false
                ) as ViewGroup
            )
        } else if (viewType == MY_VOICE) {
            return MyVoiceMessageHolder(
                layoutInflater.inflate(
                    R.layout.item_for_my_voice_messages,
                    viewGroup,
                    false
                ) as ViewGroup
            )
        } else if (viewType == STICKER) {
            return StickerMessageHolder(
                layoutInflater.inflate(
                    R.layout.item_for_user_sticker_messages,
                    viewGroup,
                    false
                ) as ViewGroup
            )
        } else if (viewType == MY_STICKER) {
            return MyStickerMessageHolder(
                layoutInflater.inflate(
                    R.layout.item_for_my_sticker_messages,
                    viewGroup,
                    false
                ) as ViewGroup
            )
        } else if (viewType == ERROR_MESSAGE) {
            return MyErrorMessageHolder(
                layoutInflater.inflate(
                    R.layout.item_for_my_error_messages,
                    viewGroup,
                    false
                ) as ViewGroup
            )
        } else if (viewType == ERROR_VOICE) {
            return MyErrorVoiceMessageHolder(
                layoutInflater.inflate(
                    R.layout.item_for_my_error_voice_messages,
                    viewGroup,
                    false
                ) as ViewGroup
            )
        } else if (viewType == ERROR_IMAGE) {
            return MyErrorImageMessageHolder(
                layoutInflater.inflate(
                    R.layout.item_for_my_error_image_messages,
                    viewGroup,
                    false
                ) as ViewGroup
            )
        }
        // Any number not handled above gets an empty FrameLayout. onBindViewHolder has no branch
        // for it, so such a row stays blank.
        return NoCrashHolder(FrameLayout(viewGroup.context))
    }

    /**
     * Binds a row by its view type after two position checks. Binding the last row carries out any
     * pending scroll to the bottom. Binding any of the first three rows while more than 8 messages
     * are loaded reports the position through callBackScrollOnTop: with 20 messages, binding
     * position 1 calls it with 1, but with 8 messages nothing is reported. Each branch casts the
     * holder to the class that onCreateViewHolder made for the same view type, so the two methods
     * must stay in step.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position == (list.size - 1)) {
            scrollToBottom()
        }
        if (position < 3 && list.size > 8) {
            callBackScrollOnTop?.invoke(position)
        }

        val context = holder.itemView.context
        val item = list[position]
        // Base address placed before every media path in this method. Each URL is currentApi +
        // path + an optional suffix + a token query carrying the access token.
        val currentApi = apiChanger.getCurrentApi()
        val fontNormal = App.fontNormal

        // The LoginService is looked up through Kodein on every bind. Its access token is appended
        // to each media URL below, so the token in effect at bind time is the one used.
        val loginService: LoginService =
            LazyKodein(holder.itemView.context!!.applicationContext.appKodein).instance<LoginService>().value
        // Shared options for the remote Glide loads in this bind; DiskCacheStrategy.ALL keeps both
        // the fetched data and the decoded resource on disk. Because the token is part of the URL
        // string that Glide uses as its cache key, a new token makes Glide treat the same picture
        // as a different image.
        val roundRequestOption: RequestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
        when (holder.itemViewType) {
            TEXT -> {
                val messageHolder = holder as TextMessageHolder
                messageHolder.tvMessageText.text = item.message()
                // eventDate must be non-null. It is multiplied by 1000 before it is passed to
                // Constants.FORMATTER_TIME, so 90 becomes 90000.
                messageHolder.tvMessageTime.text =
                    Constants.FORMATTER_TIME.format(item.eventDate!! * 1000)
                messageHolder.tvMessageText.typeface = fontNormal
                messageHolder.tvMessageTime.typeface = fontNormal
                messageHolder.blurText.typeface = fontNormal
                if (item.isBlurred) {


                    // BlurMaskFilter is not drawn by hardware-accelerated rendering, so the text
                    // view is switched to a software layer first.
                    messageHolder.tvMessageText.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                    // The blur radius scales with the font: a text size of 42 px gives a radius of
                    // 14 px.
                    val radius = messageHolder.tvMessageText.textSize / 3
                    val filter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
                    // The filter stays on this TextView's paint when the holder is recycled, which
                    // is why the unblurred branch below sets maskFilter back to null.
                    messageHolder.tvMessageText.paint.maskFilter = filter
                    messageHolder.blurText.visibility = View.VISIBLE
                    // Builds a two-part prompt from two string resources, each wrapped in its own
                    // font colour and separated by a space.
                    messageHolder.blurText.text =

                            Html.fromHtml("<font color='#FF4081'>${context.getString(R.string.blur_text)}</font><font color='#AAAAAA'> ${context.getString(
                                R.string.blur_text_2
                            )}</font>")

                    // While blurred, a tap on the row only reports the opponent's transliterated
                    // name and photo through blurCallback. The tap and copy handlers from the other
                    // branch are cleared here.
                    messageHolder.itemView.setOnClickListener() {
                        val name = getTranlited(opponentInfo.name!!)
                        blurCallback?.invoke(name, opponentInfo.photo)
                    }
                    // With its listener removed and clickable set to false, the text view no
                    // longer consumes taps, so they reach the row listener above.
                    messageHolder.tvMessageText.setOnClickListener(null)
                    messageHolder.tvMessageText.isClickable = false
                    messageHolder.itemView.setOnLongClickListener(null)
                } else {
                    // Undoes a blurred state left by an earlier item in this recycled holder by
                    // hiding the prompt and removing the mask filter.
                    messageHolder.blurText.visibility = View.GONE
                    messageHolder.tvMessageText.paint.maskFilter = null

                    // The text view and the row both report the message, so a tap reaches the
                    // callback wherever it lands. message().toString() turns a null message into
                    // the string "null".
                    messageHolder.tvMessageText.setOnClickListener() {
                        messageTappedCallback?.invoke(item.message().toString())
                    }

                    messageHolder.itemView.setOnClickListener() {
                        messageTappedCallback?.invoke(item.message().toString())
                    }
                    // Returning true marks the long press as handled, so lifting the finger does
                    // not also fire the click listener.
                    messageHolder.itemView.setOnLongClickListener() {
                        copyCallback?.invoke(item.message().toString())
                        true
                    }
                }
            }
            MY_TEXT -> {
                val myMessageHolder = holder as MyTextMessageHolder
                myMessageHolder.tvMessageText.text = item.message()
                myMessageHolder.tvMessageTime.text =
                    Constants.FORMATTER_TIME.format(item.eventDate!! * 1000)
                myMessageHolder.tvMessageText.typeface = fontNormal
                myMessageHolder.tvMessageTime.typeface = fontNormal
                // Sets the send-state icon. -1 hides it but keeps its space, while 0, 1 and 2 show
                // chat_send_status, chat_delivered_status and chat_readed_status. Any other status
                // leaves the icon as the previous item in this holder left it.
                when (item.status) {
                    -1L -> myMessageHolder.ivStatus.visibility = View.INVISIBLE
                    0L -> {
                        myMessageHolder.ivStatus.visibility = View.VISIBLE
                        myMessageHolder.ivStatus.setImageResource(R.drawable.chat_send_status)
                    }
                    1L -> {
                        myMessageHolder.ivStatus.visibility = View.VISIBLE
                        myMessageHolder.ivStatus.setImageResource(R.drawable.chat_delivered_status)
                    }
                    2L -> {
                        myMessageHolder.ivStatus.visibility = View.VISIBLE
                        myMessageHolder.ivStatus.setImageResource(R.drawable.chat_readed_status)
                    }
                }

                // A resend goes to whichever party is not me. With myUserId 7, a message from 7 to
                // 12 is resent to 12 through toUserId, and a message from 12 is resent to 12
                // through fromUserId. The id used must be non-null. The text is read from the
                // view, not from the item.
                myMessageHolder.iconRetry.setOnClickListener {
                    val name = getTranlited(opponentInfo.name!!)
                    if (myUserId == item.fromUserId) {
                        textCallback?.invoke(
                            item.toUserId!!,
                            myMessageHolder.tvMessageText.text.toString(),
                            name,
                            opponentInfo.photo
                        )
                    } else {
                        textCallback?.invoke(
                            item.fromUserId!!,
                            myMessageHolder.tvMessageText.text.toString(),
                            name,
                            opponentInfo.photo
                        )
                    }
                }



                // Same tap and long-press wiring as the opponent text row. This branch never looks
                // at isBlurred, so the handlers are set on every bind.
                myMessageHolder.tvMessageText.setOnClickListener() {
                    messageTappedCallback?.invoke(item.message().toString())
                }

                myMessageHolder.itemView.setOnClickListener() {
                    messageTappedCallback?.invoke(item.message().toString())
                }
                myMessageHolder.itemView.setOnLongClickListener() {
                    copyCallback?.invoke(item.message().toString())
                    true
                }
            }
            IMAGE -> {
                val imageHolder = holder as ImageMessageHolder
                imageHolder.tvTime.text =
                    Constants.FORMATTER_TIME.format(item.eventDate!! * 1000)
                imageHolder.tvTime.typeface = fontNormal
                imageHolder.blurText.typeface = fontNormal
                // A blurred photo's request URL carries effect=blur and no blur is applied on the
                // device. The row also shows the same two-part prompt as blurred text.
                if (item.isBlurred) {
                    // The spinner is shown on every bind and hidden by the listener when Glide
                    // finishes.
                    imageHolder.progress.visibility = View.VISIBLE
                    imageHolder.blurText.visibility = View.VISIBLE
                    imageHolder.blurText.text =
                        Html.fromHtml("<font color='#FF4081'>${context.getString(R.string.blur_text)}</font><font color='#AAAAAA'> ${context.getString(
                            R.string.blur_text_2
                        )}</font>")

                    Glide.with(holder.itemView.context)
                        .load(
                            currentApi + item.url +
                                    "250?effect=blur&Token=" + loginService.getAccessToken()
                        )
                        .apply(roundRequestOption)
                        .listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // On a failed load the spinner is hidden only when the failure
                                // concerns the first requested resource. Both methods return
                                // false, so Glide still applies its own result or error handling
                                // to the target.
                                if (isFirstResource) {
                                    imageHolder.progress.visibility = View.GONE
                                }
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: Target<Drawable>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {

                                imageHolder.progress.visibility = View.GONE
                                return false
                            }

                        })
                        .into(imageHolder.ivImage)
                } else {
                    // The unblurred path differs only in the URL suffix and in hiding the prompt
                    // left by an earlier blurred item.
                    imageHolder.progress.visibility = View.VISIBLE
                    imageHolder.blurText.visibility = View.GONE
                    Glide.with(holder.itemView.context)
                        .load(
                            currentApi + item.url +
                                    "250?Token=" + loginService.getAccessToken()
                        )
                        .apply(roundRequestOption)
                        .listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                if (isFirstResource) {
                                    imageHolder.progress.visibility = View.GONE
                                }
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: Target<Drawable>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                imageHolder.progress.visibility = View.GONE
                                return false
                            }

                        })
                        .into(imageHolder.ivImage)
                }

                // A tap builds the gallery from every non-blurred Photo message in the current
                // list, in list order, using the 300 URL form, then opens MainActivity.dialog at
                // this photo's index. Inside the lambda the local list shadows the field, so
                // this.list means the adapter's messages. The context cast requires the
                // RecyclerView to sit in a MainActivity. Example: photos A (blurred), B and C,
                // with C tapped, give the list [B, C] and index 1.
                imageHolder.itemView.setOnClickListener() {
                    val list: MutableList<String> = mutableListOf()
                    for (n in
                        this.list) {
                        if (n.obj?.type == "Photo" && !n.isBlurred) {
                            list.add(currentApi + n.url + "300?Token=" + loginService.getAccessToken())
                        }
                    }

                    // A blurred photo opens no gallery and passes the opponent's transliterated
                    // name and photo to blurCallback instead.
                    if (!item.isBlurred) {
                        val index = list.indexOf(currentApi + item.url + "300?Token=" + loginService.getAccessToken())
                        (holder.itemView.context as MainActivity).dialog(list, index, saveCallback)
                    } else {
                        blurCallback?.invoke(getTranlited(opponentInfo.name!!), opponentInfo.photo)
                    }
                }
            }
            // Own photos are always loaded unblurred and carry a send-state icon; their tap
            // handling matches the opponent photo row.
            MY_IMAGE -> {
                val myImageHolder = holder as MyImageMessageHolder
                myImageHolder.tvTime.text =
                    Constants.FORMATTER_TIME.format(item.eventDate!! * 1000)
                myImageHolder.tvTime.typeface = fontNormal
                myImageHolder.progress.visibility = View.VISIBLE
                Glide.with(holder.itemView.context)
                    .load(
                        currentApi + item.url +
                                "250?Token=" + loginService.getAccessToken()
                    )
                    .apply(roundRequestOption)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            if (isFirstResource) {
                                myImageHolder.progress.visibility = View.GONE
                            }
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            myImageHolder.progress.visibility = View.GONE
                            return false
                        }

                    })
                    .into(myImageHolder.ivImage)

                // Same status-to-icon mapping as the own text row, with the same carry-over for
                // other values.
                when (item.status) {
                    -1L -> myImageHolder.ivStatus.visibility = View.INVISIBLE
                    0L -> {
                        myImageHolder.ivStatus.visibility = View.VISIBLE
                        myImageHolder.ivStatus.setImageResource(R.drawable.chat_send_status)
                    }
                    1L -> {
                        myImageHolder.ivStatus.visibility = View.VISIBLE
                        myImageHolder.ivStatus.setImageResource(R.drawable.chat_delivered_status)
                    }
                    2L -> {
                        myImageHolder.ivStatus.visibility = View.VISIBLE
                        myImageHolder.ivStatus.setImageResource(R.drawable.chat_readed_status)
                    }
                }

                myImageHolder.itemView.setOnClickListener() {
                    val list: MutableList<String> = mutableListOf()
                    for (n in
                        this.list) {
                        if (n.obj?.type == "Photo" && !n.isBlurred) {
                            list.add(currentApi + n.url + "300?Token=" + loginService.getAccessToken())
                        }
                    }

                    if (!item.isBlurred) {
                        val index = list.indexOf(currentApi + item.url + "300?Token=" + loginService.getAccessToken())
                        (holder.itemView.context as MainActivity).dialog(list, index, saveCallback)
                    } else {
                        blurCallback?.invoke(getTranlited(opponentInfo.name!!), opponentInfo.photo)
                    }
                }
            }
            // The opponent gift row shows subTitle as its title and a fixed string resource
            // beneath it, and its picture follows isBlurred.
            GIFT -> {
                val giftHolder = holder as GiftMessageHolder

                giftHolder.title.text = item.subTitle
                giftHolder.subTitle.text =
                    holder.resources!!.getString(R.string.send_a_gift_to)
                giftHolder.title.typeface = fontNormal
                giftHolder.subTitle.typeface = fontNormal

                // The suffix is chosen by isBlurred. With item.url "/g/5/", a blurred gift loads
                // currentApi + "/g/5/250?effect=blur&Token=" + token and an unblurred one
                // currentApi + "/g/5/?Token=" + token. The toString() result is discarded; the
                // builder itself is concatenated into the URL.
                var query = StringBuilder()
                (if (item.isBlurred) query.append("250?effect=blur&Token=") else query.append("?Token=")).append(
                    loginService.getAccessToken()
                ).toString()
                Glide.with(giftHolder.itemView.context).load(currentApi + item.url + query)
                    .apply(roundRequestOption)
                    .into(giftHolder.ivGift)
                // The bound item is captured, so later inserts do not change which message a tap
                // reports.
                giftHolder.subTitle.setOnClickListener() {
                    // Reports the message's recipient, which must be non-null at tap time.
                    giftCallback?.invoke(item.toUserId!!)
                }
            }
            // The coins row mirrors the gift row and also shows eventTitle as a description.
            COINS -> {
                val giftHolder = holder as CoinsMessageHolder
                giftHolder.title.text = item.subTitle
                giftHolder.subTitle.text =
                    holder.resources!!.getString(R.string.send_a_gift_to)
                giftHolder.title.typeface = fontNormal
                giftHolder.subTitle.typeface = fontNormal
                giftHolder.giftDescription.text = item.eventTitle
                giftHolder.giftDescription.typeface = fontNormal

                var query = StringBuilder()
                (if (item.isBlurred) query.append("250?effect=blur&Token=") else query.append("?Token=")).append(
                    loginService.getAccessToken()
                ).toString()

                Glide.with(holder.itemView.context)
                    .load(currentApi + item.url + query)
                    .apply(roundRequestOption)
                    .into(giftHolder.ivGift)
                // Unlike the gift row, this reads this.list[position] at tap time, with position
                // fixed at bind. The message reported is whichever one occupies that index when
                // the tap happens.
                giftHolder.subTitle.setOnClickListener() {
                    giftCallback?.invoke(this.list[position].toUserId!!)
                }
            }
            SERVICES -> {
                val giftHolder = holder as ServicesMessageHolder

                giftHolder.title.text = item.subTitle
                giftHolder.subTitle.text =
                    holder.resources!!.getString(R.string.send_a_gift_to)
                giftHolder.title.typeface = fontNormal
                giftHolder.subTitle.typeface = fontNormal
                giftHolder.giftDescription.text = item.eventTitle
                giftHolder.giftDescription.typeface = fontNormal

                // Service pictures always use the plain token query, whatever isBlurred says.
                val query = "?Token=" + loginService.getAccessToken()
                Glide.with(holder.itemView.context).load(currentApi + item.url + query)
                    .apply(roundRequestOption)
                    .into(giftHolder.ivGift)
                giftHolder.subTitle.setOnClickListener() {
                    giftCallback?.invoke(this.list[position].toUserId!!)
                }
            }
            // Own coins and services rows show a title, a description and a picture only, and no
            // tap handlers are set on them.
            MY_COINS -> {
                val giftHolder = holder as MyCoinsMessageHolder
                giftHolder.title.text = item.subTitle
                giftHolder.title.typeface = fontNormal
                giftHolder.giftDescription.text = item.eventTitle
                giftHolder.giftDescription.typeface = fontNormal

                Glide.with(holder.itemView.context)
                    .load(currentApi + item.url + "?Token=" + loginService.getAccessToken())
                    .apply(roundRequestOption)
                    .into(giftHolder.ivGift)
            }
            MY_SERVICES -> {
                val giftHolder = holder as MyServicesMessageHolder
                giftHolder.title.text = item.subTitle
                giftHolder.title.typeface = fontNormal
                giftHolder.giftDescription.text = item.eventTitle
                giftHolder.giftDescription.typeface = fontNormal

                Glide.with(holder.itemView.context)
                    .load(currentApi + item.url + "?Token=" + loginService.getAccessToken())
                    .apply(roundRequestOption)
                    .into(giftHolder.ivGift)
            }
            MY_GIFT -> {
                val giftHolder = holder as MyGiftMessageHolder
                giftHolder.title.text = item.subTitle
                giftHolder.title.typeface = fontNormal

                // url must be non-null. An empty path shows the local placeholder_avatar drawable
                // instead of a remote load.
                if (item.url!!.isNotEmpty()) {
                    Glide.with(holder.itemView.context)
                        .load(currentApi + item.url + "?Token=" + loginService.getAccessToken())
                        .apply(roundRequestOption)
                        .into(giftHolder.ivGift)
                } else {
                    Glide.with(holder.itemView.context)
                        .load(R.drawable.placeholder_avatar)
                        .into(giftHolder.ivGift)
                }
            }
            VOICE -> {
                val voiceHolder = holder as VoiceMessageHolder
                // The touch listener returns true for every event, so it consumes all touches on
                // the bar and the user cannot drag it.
                voiceHolder.seekBar.setOnTouchListener { v, _ -> true }
                // mutate() gives this bar its own drawable state, so the colour filter does not
                // reach other bars that share the drawable. Opponent bars are tinted black and own
                // bars white.
                val progressDrawable = voiceHolder.seekBar.progressDrawable.mutate()
                progressDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)
                voiceHolder.seekBar.progressDrawable = progressDrawable

                voiceHolder.tvTime.text =
                    Constants.FORMATTER_TIME.format(list[position].eventDate!! * 1000)
                voiceHolder.tvTime.typeface = fontNormal
                voiceHolder.blurText.typeface = fontNormal
                // A new PlayerAllChats is built on every bind from the play icon, the bar, the
                // audio URL, the flag false (true in the own voice row) and three system services
                // taken from the application context. It then becomes the play icon's click
                // listener.
                val player = PlayerAllChats(
                    voiceHolder.playImageView,
                    voiceHolder.seekBar,
                    currentApi + item.url + "?Token=" + loginService.getAccessToken(),
                    false,
                    holder.itemView.context.applicationContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager,
                    holder.itemView.context.applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager,
                    holder.itemView.context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                )
                // A blurred voice message hides the player controls and shows fakeText, blurred
                // the same way as blurred text rows, together with the audio prompt. The player is
                // still built and attached to the hidden play icon.
                if (item.isBlurred) {
                    voiceHolder.fakeText.visibility = View.VISIBLE
                    voiceHolder.playImageView.visibility = View.GONE
                    voiceHolder.seekBar.visibility = View.GONE
                    voiceHolder.blurText.visibility = View.VISIBLE
                    voiceHolder.blurText.text =
                            Html.fromHtml("<font color='#FF4081'>${context.getString(R.string.blur_audio)}</font><font color='#AAAAAA'> ${context.getString(
                                R.string.blur_audio_2
                            )}</font>")

                    voiceHolder.fakeText.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                    val radius = voiceHolder.fakeText.textSize / 3
                    val filter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
                    voiceHolder.fakeText.paint.maskFilter = filter
                } else {
                    // Restores the controls in case this recycled holder last showed a blurred
                    // message.
                    voiceHolder.fakeText.visibility = View.GONE
                    voiceHolder.playImageView.visibility = View.VISIBLE
                    voiceHolder.seekBar.visibility = View.VISIBLE
                    voiceHolder.blurText.visibility = View.GONE
                }
                // This listener is set on every bind, but fakeText is GONE unless the message is
                // blurred.
                voiceHolder.fakeText.setOnClickListener() {
                    val name = getTranlited(opponentInfo.name!!)
                    blurCallback?.invoke(name, opponentInfo.photo)
                }
                voiceHolder.playImageView.setOnClickListener(player)

            }
            // Own voice rows combine the status icon with the player; the bar is tinted white and
            // the player flag is true.
            MY_VOICE -> {
                val myVoiceHolder = holder as MyVoiceMessageHolder
                when (item.status) {
                    -1L -> myVoiceHolder.ivStatus.visibility = View.INVISIBLE
                    0L -> {
                        myVoiceHolder.ivStatus.visibility = View.VISIBLE
                        myVoiceHolder.ivStatus.setImageResource(R.drawable.chat_send_status)
                    }
                    1L -> {
                        myVoiceHolder.ivStatus.visibility = View.VISIBLE
                        myVoiceHolder.ivStatus.setImageResource(R.drawable.chat_delivered_status)
                    }
                    2L -> {
                        myVoiceHolder.ivStatus.visibility = View.VISIBLE
                        myVoiceHolder.ivStatus.setImageResource(R.drawable.chat_readed_status)
                    }
                }
                myVoiceHolder.seekBar.setOnTouchListener { v, _ -> true }
                val progressDrawable = myVoiceHolder.seekBar.progressDrawable.mutate()
                progressDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
                myVoiceHolder.seekBar.progressDrawable = progressDrawable

                myVoiceHolder.tvTime.text =
                    Constants.FORMATTER_TIME.format(list[position].eventDate!! * 1000)
                myVoiceHolder.tvTime.typeface = fontNormal
                val player = PlayerAllChats(
                    myVoiceHolder.playImageView,
                    myVoiceHolder.seekBar,
                    currentApi + item.url + "?Token=" + loginService.getAccessToken(),
                    true,
                    holder.itemView.context.applicationContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager,
                    holder.itemView.context.applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager,
                    holder.itemView.context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                )
                myVoiceHolder.playImageView.setOnClickListener(player)
            }
            STICKER -> {
                val stickerHolder = holder as StickerMessageHolder

                // The row tap only acts for blurred stickers; for unblurred ones the listener does
                // nothing.
                stickerHolder.itemView.setOnClickListener() {
                    if (item.isBlurred) {
                        val name = getTranlited(opponentInfo.name!!)
                        blurCallback?.invoke(name, opponentInfo.photo)
                    }
                }

                stickerHolder.tvTime.text =
                    Constants.FORMATTER_TIME.format(list[position].eventDate!! * 1000)
                stickerHolder.tvTime.typeface = fontNormal

                // Same blurred-or-plain suffix choice as the gift row.
                var query = StringBuilder()
                (if (item.isBlurred) query.append("250?effect=blur&Token=") else query.append("?Token=")).append(
                    loginService.getAccessToken()
                ).toString()

                Glide.with(holder.itemView.context).load(currentApi + item.url + query)
                    .apply(roundRequestOption)
                    .into(stickerHolder.ivImage)
            }
            MY_STICKER -> {
                val myStickerHolder = holder as MyStickerMessageHolder
                myStickerHolder.tvTime.text =
                    Constants.FORMATTER_TIME.format(list[position].eventDate!! * 1000)
                myStickerHolder.tvTime.typeface = fontNormal

                // url must be non-null. An empty path falls back to the local placeholder
                // drawable, as in the own gift row.
                if (item.url!!.isNotEmpty()) {
                    Glide.with(holder.itemView.context).load(
                        currentApi + item.url + "?Token=" + loginService.getAccessToken()
                    )
                        .apply(roundRequestOption)
                        .into(myStickerHolder.ivImage)
                } else {
                    Glide.with(holder.itemView.context)
                        .load(R.drawable.placeholder_avatar)
                        .into(myStickerHolder.ivImage)
                }
            }
            // The opponent map row places markers around my own location, taken from the public
            // profile JSON stored in Prefs under "my_profile_public". The parsed profile is used
            // without a null check, so this branch needs that entry to be present.
            MAP -> {
                val gson = Gson()
                val prefMyProfileObjPublic =
                    Prefs.getString("my_profile_public", null)
                val myProfile = gson.fromJson(prefMyProfileObjPublic, PublicProfile::class.java)
                var myLatitude = myProfile.latitude
                var myLongitude = myProfile.longitude
                // Prefs.getDouble returns 0.0 when the key was never written, and the zero checks
                // below treat that as missing.
                val basicLatitude = Prefs.getDouble("basic_lat", 0.0)
                val basicLongitude = Prefs.getDouble("basic_lng", 0.0)
                // fall back to the stored base location when the profile has no coordinates
                if (myLatitude == 0.0) {
                    myLatitude = basicLatitude
                }
                if (myLongitude == 0.0) {
                    myLongitude = basicLongitude
                }
                // Zero still counts as missing after the fallback. Example: profile latitude 0.0
                // and basic_lat 41.3 give 41.3, but if the longitude and basic_lng are both 0.0
                // the method returns here. The holder then keeps whatever it showed for its
                // previous item, without even a new time.
                if (myLatitude == 0.0 || myLongitude == 0.0) {
                    return
                }
                val mapHolder = holder as MapMessageHolder
                mapHolder.tvTime.text =
                    Constants.FORMATTER_TIME.format(item.eventDate!! * 1000)
                mapHolder.tvTime.typeface = fontNormal

                // Once the map is ready, markers go at my position and at a point 0.01 degrees
                // further in both latitude and longitude, and the camera centres between them at
                // zoom 12.5. For example, 40.0, 50.0 gives markers at 40.0, 50.0 and 40.01, 50.01
                // and a camera at 40.005, 50.005.
                if (mapHolder.mapCurrent != null) {
                    val destination = LatLng(myLatitude!!, myLongitude!!)
                    mapHolder.mapCurrent!!.addMarker(MarkerOptions().position(destination))
                    val latlngDestination =
                        LatLng(destination.latitude + 0.01, destination.longitude + 0.01)
                    mapHolder.mapCurrent!!.addMarker(MarkerOptions().position(latlngDestination))
                    val newLatLng = LatLng(
                        destination.latitude + 0.005,
                        destination.longitude + 0.005
                    )
                    mapHolder.mapCurrent!!.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            newLatLng,
                            12.5f
                        )
                    )
                    // The map was created INVISIBLE and is only shown once markers and camera are
                    // set.
                    mapHolder.mapView.visibility = View.VISIBLE
                } else {
                    // If the map is not ready yet, the holder calls back from onMapReady and the
                    // row is rebound at the holder's current position, which then takes the branch
                    // above. NO_POSITION means the holder no longer shows an item, so nothing is
                    // rebound. The Unit payload reaches the default payload-taking
                    // onBindViewHolder, which calls this full bind.
                    mapHolder.mapReadyCallback = {
                        val readyPosition = mapHolder.adapterPosition
                        if (readyPosition != RecyclerView.NO_POSITION) {
                            notifyItemChanged(readyPosition, Unit)
                        }
                    }
                }

                mapHolder.blurText.visibility = View.GONE

                // The picture is the opponent's profile photo from photoUrl, not the message's
                // url. The listener returns false in both cases and adds no behaviour.
                Glide.with(holder.itemView.context).load(
                    currentApi + opponentInfo.photoUrl + "250?Token=" + loginService.getAccessToken()
                ).apply(roundRequestOption)
                    .listener(object : RequestListener<Drawable?> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable?>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable?>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }
                    })
                    .into(mapHolder.ivImage)

                // Fills the template: "{ name }" is replaced by the opponent's name with case
                // respected, and "{ city }" by my profile city ignoring case, so "{ CITY }" is
                // matched too. Both values must be non-null whenever the message is.
                val message = if (item.message() != null) {
                    item.message()?.replace("{ name }", opponentInfo.name!!)?.replace(
                        "{ city }", myProfile.city!!, true
                    )
                } else null

                mapHolder.tvMessageText.text = message
            }
            // Own map messages are bound like own photos: the item's url is loaded with a spinner,
            // the status icon is set, and a tap opens the gallery built from Photo messages.
            MY_MAP -> {
                val myMapHolder = holder as MyImageMessageHolder
                myMapHolder.tvTime.text =
                    Constants.FORMATTER_TIME.format(item.eventDate!! * 1000)
                myMapHolder.tvTime.typeface = fontNormal

                myMapHolder.progress.visibility = View.VISIBLE
                Glide.with(holder.itemView.context)
                    .load(
                        currentApi + item.url +
                                "250?Token=" + loginService.getAccessToken()
                    )
                    .apply(roundRequestOption)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            if (isFirstResource) {
                                myMapHolder.progress.visibility = View.GONE
                            }
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            myMapHolder.progress.visibility = View.GONE
                            return false
                        }

                    })
                    .into(myMapHolder.ivImage)

                when (item.status) {
                    -1L -> myMapHolder.ivStatus.visibility = View.INVISIBLE
                    0L -> {
                        myMapHolder.ivStatus.visibility = View.VISIBLE
                        myMapHolder.ivStatus.setImageResource(R.drawable.chat_send_status)
                    }
                    1L -> {
                        myMapHolder.ivStatus.visibility = View.VISIBLE
                        myMapHolder.ivStatus.setImageResource(R.drawable.chat_delivered_status)
                    }
                    2L -> {
                        myMapHolder.ivStatus.visibility = View.VISIBLE
                        myMapHolder.ivStatus.setImageResource(R.drawable.chat_readed_status)
                    }
                }

                myMapHolder.itemView.setOnClickListener() {
                    val list: MutableList<String> = mutableListOf()
                    for (n in this.list) {
                        if (n.obj?.type == "Photo" && !n.isBlurred) {
                            list.add(currentApi + n.url + "300?Token=" + loginService.getAccessToken())
                        }
                    }

                    if (!item.isBlurred) {
                        val index = list.indexOf(
                            currentApi + item.url + "300?Token=" +
                                    loginService.getAccessToken()
                        )
                        (holder.itemView.context as MainActivity).dialog(list, index, saveCallback)
                    } else {
                        blurCallback?.invoke(getTranlited(opponentInfo.name!!), opponentInfo.photo)
                    }
                }
            }
            // A failed text shows the message without a time, and its retry icon resends exactly
            // as in the own text row. Only long press is wired; a plain tap on this row does
            // nothing.
            ERROR_MESSAGE -> {
                val errorMessageHolder = holder as MyErrorMessageHolder

                errorMessageHolder.tvMessageText.text = item.message()
                errorMessageHolder.tvMessageTime.text = ""
                errorMessageHolder.tvMessageText.typeface = fontNormal
                errorMessageHolder.tvMessageTime.typeface = fontNormal
                // Drawable alpha runs from 0 to 255, so 50 leaves both backgrounds at about a
                // fifth of full opacity.
                errorMessageHolder.root.background.alpha = 50
                errorMessageHolder.root2.background.alpha = 50

                errorMessageHolder.iconRetry.setOnClickListener {
                    val name = getTranlited(opponentInfo.name!!)
                    if (myUserId == item.fromUserId) {
                        textCallback?.invoke(
                            item.toUserId!!,
                            errorMessageHolder.tvMessageText.text.toString(),
                            name,
                            opponentInfo.photo
                        )
                    } else {
                        textCallback?.invoke(
                            item.fromUserId!!,
                            errorMessageHolder.tvMessageText.text.toString(),
                            name,
                            opponentInfo.photo
                        )
                    }
                }



                errorMessageHolder.itemView.setOnLongClickListener() {
                    copyCallback?.invoke(item.message().toString())
                    true
                }
            }
            // A failed voice row shows the literal "error" in place of the time, is dimmed like
            // the failed text row, and sets no listeners or player.
            ERROR_VOICE -> {
                val myErrorVoiceMessageHolder = holder as MyErrorVoiceMessageHolder
                val progressDrawable = myErrorVoiceMessageHolder.seekBar.progressDrawable.mutate()
                progressDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
                myErrorVoiceMessageHolder.seekBar.progressDrawable = progressDrawable

                myErrorVoiceMessageHolder.tvTime.text = "error"
                myErrorVoiceMessageHolder.tvTime.typeface = fontNormal
                myErrorVoiceMessageHolder.root.background.alpha = 50
                myErrorVoiceMessageHolder.root2.background.alpha = 50
            }
            // A failed photo loads from item.obj?.url rather than item.url. If obj is null, the
            // string template puts the text "null" into the URL.
            ERROR_IMAGE -> {
                val myErrorImageMessageHolder = holder as MyErrorImageMessageHolder
                myErrorImageMessageHolder.tvTime.text = "error"
                myErrorImageMessageHolder.tvTime.typeface = fontNormal

                // The spinner follows the same rule as the photo rows: it hides on success, or on
                // a failure of the first resource.
                myErrorImageMessageHolder.progress.visibility = View.VISIBLE
                Glide.with(holder.itemView.context)
                    .load(
                        currentApi + "${item.obj?.url}250?Token=" +
                                loginService.getAccessToken()
                    )
                    .apply(roundRequestOption)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            if (isFirstResource) {
                                myErrorImageMessageHolder.progress.visibility = View.GONE
                            }
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            myErrorImageMessageHolder.progress.visibility = View.GONE
                            return false
                        }

                    })
                    .into(myErrorImageMessageHolder.ivImage)
            }
        }
    }

    override fun getItemCount() = list.size

    /**
     * Prepends older messages. With 10 loaded and 5 added, the old rows move to positions 5 to 14
     * and only the range 0 to 4 is announced as inserted. There is no duplicate check and no
     * scroll request.
     */
    fun addBefore(data: List<Chat>) {
        list.addAll(0, data)
        cacheMessagesList()
        checkIfEmptyFormNeedToBeShowen()
        notifyItemRangeInserted(0, data.size)
    }

    /**
     * First drops every entry whose id is 0, then appends only incoming messages whose id is not
     * already present: ids [1, 2, 0] plus incoming [2, 3] give [1, 2, 3]. All remaining and
     * incoming ids must be non-null. The id list is rebuilt for each incoming message, and two
     * equal ids inside data are both kept. notifyDataSetChanged then redraws every row.
     */
    fun addAfter(data: List<Chat>) {
        list = list.filter { it.id != 0L }.toMutableList()
        val newMessages = data.filter { !(list.map { it.id!! }.contains(it.id!!)) }
        list.addAll(newMessages)
        cacheMessagesList()
        checkIfEmptyFormNeedToBeShowen()
        notifyDataSetChanged()
    }

    /**
     * Serialises the whole list with Gson and stores it under the prefix text plus toUserId, for
     * example "CACHED_CHAT_WITH_USER_PREFIX42" for user 42. The work grows with the list on every
     * add, remove and page load that calls it.
     */
    fun cacheMessagesList() {
        val gson = Gson()
        val chatFromJson = gson.toJson(list)
        Prefs.putString("CACHED_CHAT_WITH_USER_PREFIX" + toUserId, chatFromJson)
    }

    /**
     * Id of the last message whose id is not 0, taken from getLastEventDate. It is 0 when the list
     * is empty or holds only id-0 entries; with ids [5, 9, 0] it is 9.
     */
    val after: Long get() {
        return if (list.isNotEmpty()) {
            getLastEventDate() ?: 0
        } else
            0
    }

    /**
     * Id of the first, oldest-positioned message, or 0 for an empty list. That first id must be
     * non-null.
     */
    val before: Long get() {
        return if (list.isNotEmpty())
            list.first().id!!
        else
            0
    }

    /**
     * A null event or a SEEN event sets every message to newStatus (2, seen, by default) and redraws
     * everything. Otherwise only the message whose id equals alo.ids changes: DELIVERED gives 1
     * and any other event type gives 2. An id that is not in the list is ignored.
     */
    fun updateStatus(alo: ActivityLineObject?, newStatus: Long = 2L) {
        if (alo == null || alo.eventType?.toInt() == EventTypes.CHAT_STATUS_CHANGED_SEEN.v) {
            list.forEach() {
                it.status = newStatus
            }
            notifyDataSetChanged()
            return
        }

        // alo.ids is compared with each message id, and the first match wins.
        val index = list.indexOfFirst { it.id == alo.ids }
        if (index != -1) {
            if (alo.eventType?.toInt() == EventTypes.CHAT_STATUS_CHANGED_DELIVERED.v) {
                list[index].status = 1L
            } else {
                list[index].status = 2L
            }
            // Only the changed row is redrawn, unlike the SEEN path above, which redraws all rows.
            notifyItemChanged(index)
        }
    }

    /**
     * Returns the id, not a date, of the last entry whose id is not 0. When indexOfLast finds none
     * it gives -1, and the method returns null.
     */
    private fun getLastEventDate(): Long? {
        val idx = list.indexOfLast() { it.id != 0L }
        val count = list.size
        return if (idx < 0 || count <= idx) null else list[idx].id
    }

    /**
     * True as soon as one message is blurred; false for an empty list.
     */
    val isHasBlur: Boolean get() {
        for (blured in this.list) {
            if (blured.isBlurred) {
                return true
            }
        }
        return false
    }

    /**
     * Views of an opponent text row, looked up once per holder. Every id must exist in
     * item_for_user_text_messages.
     */
    class TextMessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var tvMessageText: TextView = itemView.findViewById(R.id.textOfUserMessage)
        internal var tvMessageTime: TextView = itemView.findViewById(R.id.timeOfMessage)
        internal val blurText: TextView = itemView.findViewById(R.id.blurText)
    }


    /**
     * Views of an own text row, including the retry icon that resends the text and the status icon
     * set from the message status.
     */
    class MyTextMessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal val root: LinearLayout = itemView.findViewById(R.id.root)
        internal val root2: ImageView = itemView.findViewById(R.id.root2)
        internal val iconAlert: ImageView = itemView.findViewById(R.id.iconAlert)
        internal val iconRetry: ImageView = itemView.findViewById(R.id.iconRetry)
        internal var tvMessageText: TextView = itemView.findViewById(R.id.textOfUserMessage)
        internal var tvMessageTime: TextView = itemView.findViewById(R.id.timeOfMessage)
        internal var ivStatus: ImageView = itemView.findViewById(R.id.statusOfMessage)
    }

    /**
     * Opponent gift row; subTitle is the line whose tap raises giftCallback.
     */
    class GiftMessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal val ivGift: ImageView = itemView.findViewById(R.id.ivGift)
        internal val title: TextView = itemView.findViewById(R.id.title)
        internal val subTitle: TextView = itemView.findViewById(R.id.subTitle)
    }

    /**
     * Opponent service row: the gift row's views plus a description line for eventTitle.
     */
    class ServicesMessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal val ivGift: ImageView = itemView.findViewById(R.id.ivGift)
        internal val title: TextView = itemView.findViewById(R.id.title)
        internal val subTitle: TextView = itemView.findViewById(R.id.subTitle)
        internal val giftDescription: TextView = itemView.findViewById(R.id.giftDescription)
    }

    /**
     * Opponent coins row, with the same view ids as the service row.
     */
    class CoinsMessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal val ivGift: ImageView = itemView.findViewById(R.id.ivGift)
        internal val title: TextView = itemView.findViewById(R.id.title)
        internal val subTitle: TextView = itemView.findViewById(R.id.subTitle)
        internal val giftDescription: TextView = itemView.findViewById(R.id.giftDescription)
    }

    /**
     * Own gift row: a picture and a title, no tappable line.
     */
    class MyGiftMessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal val ivGift: ImageView = itemView.findViewById(R.id.ivGift)
        internal val title: TextView = itemView.findViewById(R.id.title)
    }

    /**
     * Own service row: picture, title and description.
     */
    class MyServicesMessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal val ivGift: ImageView = itemView.findViewById(R.id.ivGift)
        internal val title: TextView = itemView.findViewById(R.id.title)
        internal val giftDescription: TextView = itemView.findViewById(R.id.giftDescription)
    }

    /**
     * Own coins row, with the same views as the own service row.
     */
    class MyCoinsMessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal val ivGift: ImageView = itemView.findViewById(R.id.ivGift)
        internal val title: TextView = itemView.findViewById(R.id.title)
        internal val giftDescription: TextView = itemView.findViewById(R.id.giftDescription)
    }


    /**
     * Opponent photo row with a spinner and a blur prompt.
     */
    class ImageMessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var ivImage: ImageView = itemView.findViewById(R.id.imagePlaceholder)
        internal var tvTime: TextView = itemView.findViewById(R.id.timeOfMessage)
        internal var progress: ProgressBar = itemView.findViewById(R.id.progress)
        internal val blurText: TextView = itemView.findViewById(R.id.blurText)
    }

    /**
     * Holder that owns a MapView and keeps the GoogleMap once it is ready. Bind code reads
     * mapCurrent, and until it is set it leaves mapReadyCallback to rebind the row.
     */
    class MapMessageHolder(view: View) : RecyclerView.ViewHolder(view), OnMapReadyCallback {
        internal var mapCurrent: GoogleMap? = null
        internal var mapReadyCallback: (() -> Unit)? = null
        internal var tvTime: TextView = itemView.findViewById(R.id.timeOfMessage)
        internal var ivImage: ImageView = itemView.findViewById(R.id.imagePlaceholder)
        internal var mapView: MapView = itemView.findViewById(R.id.map)
        internal val blurText: TextView = itemView.findViewById(R.id.blurText)
        internal val tvMessageText: TextView = itemView.findViewById(R.id.textOfUserMessage)

        /**
         * MapView has to be driven through its lifecycle calls. Here onCreate and onResume run
         * once, when the holder is built, so every map holder starts its own map load at creation;
         * the view stays INVISIBLE until a bind has placed the markers.
         */
        init {
            mapView.visibility = View.INVISIBLE
            mapView.onCreate(null)
            mapView.onResume()
            mapView.getMapAsync(this)
        }

        /**
         * Stores the map and fires whichever callback the latest bind left. If this happens before
         * any bind, the callback is null and the next bind finds mapCurrent already set.
         */
        override fun onMapReady(googleMap: GoogleMap) {
            mapCurrent = googleMap
            mapReadyCallback?.invoke()
        }
    }

    /**
     * Opponent sticker row: image and time only.
     */
    class StickerMessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var ivImage: ImageView = itemView.findViewById(R.id.image)
        internal var tvTime: TextView = itemView.findViewById(R.id.timeOfMessage)
    }

    /**
     * Own sticker row, with the same view ids as the opponent sticker row.
     */
    class MyStickerMessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var ivImage: ImageView = itemView.findViewById(R.id.image)
        internal var tvTime: TextView = itemView.findViewById(R.id.timeOfMessage)
    }

    /**
     * Own photo row, also used for own map rows.
     */
    class MyImageMessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var ivImage: ImageView = itemView.findViewById(R.id.imagePlaceholder)
        internal var tvTime: TextView = itemView.findViewById(R.id.timeOfMessage)
        internal var ivStatus: ImageView = itemView.findViewById(R.id.statusOfMessage)
        internal var progress: ProgressBar = itemView.findViewById(R.id.progress)
        internal val root: LinearLayout = itemView.findViewById(R.id.root)
        internal val root2: ImageView = itemView.findViewById(R.id.root2)
        internal val iconAlert: ImageView = itemView.findViewById(R.id.iconAlert)
        internal val iconRetry: ImageView = itemView.findViewById(R.id.iconRetry)
    }

    /**
     * Opponent voice row; fakeText stands in for the player while a message is blurred.
     */
    class VoiceMessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var playImageView: ImageView = itemView.findViewById(R.id.actionUserVoice)
        internal var seekBar: ProgressBar = itemView.findViewById(R.id.progressUserVoice)
        internal var tvTime: TextView = itemView.findViewById(R.id.timeOfMessage)
        internal var fakeText: TextView = itemView.findViewById(R.id.fakeText)
        internal val blurText: TextView = itemView.findViewById(R.id.blurText)
    }

    /**
     * Own voice row with a status icon in addition to the player.
     */
    class MyVoiceMessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var ivStatus: ImageView = itemView.findViewById(R.id.statusOfMessage)
        internal var playImageView: ImageView = itemView.findViewById(R.id.actionMyVoice)
        internal var seekBar: ProgressBar = itemView.findViewById(R.id.progressMyVoice)
        internal var tvTime: TextView = itemView.findViewById(R.id.timeOfMessage)
        internal val root: LinearLayout = itemView.findViewById(R.id.root)
        internal val root2: ImageView = itemView.findViewById(R.id.root2)
        internal val iconAlert: ImageView = itemView.findViewById(R.id.iconAlert)
        internal val iconRetry: ImageView = itemView.findViewById(R.id.iconRetry)
    }

    /**
     * Failed text row; the bind code fades root and root2 and wires iconRetry.
     */
    class MyErrorMessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal val root: LinearLayout = itemView.findViewById(R.id.root)
        internal val root2: ImageView = itemView.findViewById(R.id.root2)
        internal var tvMessageText: TextView = itemView.findViewById(R.id.textOfUserMessage)
        internal var tvMessageTime: TextView = itemView.findViewById(R.id.timeOfMessage)
        internal var statusOfMessage: ImageView = itemView.findViewById(R.id.statusOfMessage)
        internal val iconAlert: ImageView = itemView.findViewById(R.id.iconAlert)
        internal val iconRetry: ImageView = itemView.findViewById(R.id.iconRetry)
    }

    /**
     * Empty holder for unknown view types; no bind branch matches it.
     */
    class NoCrashHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Failed voice row; the bind code sets only the bar tint, time text and fading.
     */
    class MyErrorVoiceMessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal val root: LinearLayout = itemView.findViewById(R.id.root)
        internal val root2: ImageView = itemView.findViewById(R.id.root2)
        internal var ivStatus: ImageView = itemView.findViewById(R.id.statusOfMessage)
        internal var playImageView: ImageView = itemView.findViewById(R.id.actionMyVoice)
        internal var seekBar: ProgressBar = itemView.findViewById(R.id.progressMyVoice)
        internal var tvTime: TextView = itemView.findViewById(R.id.timeOfMessage)
        internal val iconAlert: ImageView = itemView.findViewById(R.id.iconAlert)
        internal val iconRetry: ImageView = itemView.findViewById(R.id.iconRetry)
    }

    /**
     * Failed photo row; the bind code loads the picture and sets the spinner and time.
     */
    class MyErrorImageMessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var ivImage: ImageView = itemView.findViewById(R.id.imagePlaceholder)
        internal var tvTime: TextView = itemView.findViewById(R.id.timeOfMessage)
        internal var ivStatus: ImageView = itemView.findViewById(R.id.statusOfMessage)
        internal var progress: ProgressBar = itemView.findViewById(R.id.progress)
        internal val root: LinearLayout = itemView.findViewById(R.id.root)
        internal val root2: ImageView = itemView.findViewById(R.id.root2)
        internal val iconAlert: ImageView = itemView.findViewById(R.id.iconAlert)
        internal val iconRetry: ImageView = itemView.findViewById(R.id.iconRetry)
    }


    /**
     * View type numbers; they only need to differ from one another. The error types use 22, 33 and
     * 44, apart from 1 to 16.
     */
    companion object {
        private var TEXT = 1
        private var MY_TEXT = 2
        private var IMAGE = 3
        private var MY_IMAGE = 4
        private var GIFT = 5
        private var MY_GIFT = 6
        private var VOICE = 7
        private var MY_VOICE = 8
        private var STICKER = 9
        private var MY_STICKER = 10
        private var SERVICES = 11
        private var COINS = 12
        private var MY_SERVICES = 13
        private var MY_COINS = 14
        private var MY_MAP = 15
        private var MAP = 16

        private var ERROR_MESSAGE = 22
        private var ERROR_VOICE = 33
        private var ERROR_IMAGE = 44
    }
}
