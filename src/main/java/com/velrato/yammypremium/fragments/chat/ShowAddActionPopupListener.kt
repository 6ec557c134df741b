/*
 * Builds and shows the chat's add-content popup each time the add button is tapped. A new
 * MyCustomPopup is stored on the fragment and anchored to the actionAddContent view. Each of its
 * rows gets the normal app font and its own click listener. Listeners such as GiftClickListener
 * and CameraClickListener reach the fragment through this object and dismiss fragment.popup first,
 * so the popup has to be assigned before any row can be tapped.
 */
package com.velrato.yammypremium.fragments.chat

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.view.popups.MyCustomPopup

internal class ShowAddActionPopupListener(val fragment: ChatRoomFragment, private val rootView: View) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Each tap replaces fragment.popup with a new instance; the earlier popup is no longer
        // referenced from the fragment.
        fragment.popup = MyCustomPopup(rootView.context, "chat_add_action")
        fragment.popup!!.showOnAnchor(fragment.view!!.findViewById<ImageView>(R.id.actionAddContent), 1, 3, true)
        val filterTypeFont = App.getFontNormal()

        val addSticker = fragment.popup!!.contentView.findViewById(R.id.addSticker) as LinearLayout
        val addTranslator = fragment.popup!!.contentView.findViewById(R.id.addTranslator) as LinearLayout
        val disableTranslator = fragment.popup!!.contentView.findViewById(R.id.disableTranslatorr) as LinearLayout
        val addGift = fragment.popup!!.contentView.findViewById(R.id.addGift) as LinearLayout
        val addFromGallery = fragment.popup!!.contentView.findViewById(R.id.addFromGallery) as LinearLayout
        val addFromCamera = fragment.popup!!.contentView.findViewById(R.id.addFromCamera) as LinearLayout
        // Both translator rows are hidden here, yet their listeners are still attached below.
        disableTranslator.visibility = View.GONE
        addTranslator.visibility = View.GONE

        val textSticker = fragment.popup!!.contentView.findViewById(R.id.textSticker) as TextView
        val textTranslator = fragment.popup!!.contentView.findViewById(R.id.textTranslator) as TextView
        val textDisableTranslator = fragment.popup!!.contentView.findViewById(R.id.disableTextTranslator) as TextView
        val textGift = fragment.popup!!.contentView.findViewById(R.id.textGift) as TextView
        val textGallery = fragment.popup!!.contentView.findViewById(R.id.textGallery) as TextView
        val textCamera = fragment.popup!!.contentView.findViewById(R.id.textCamera) as TextView

        // All six labels share the app's normal typeface.
        textSticker.typeface = filterTypeFont
        textTranslator.typeface = filterTypeFont
        textDisableTranslator.typeface = filterTypeFont
        textGift.typeface = filterTypeFont
        textGallery.typeface = filterTypeFont
        textCamera.typeface = filterTypeFont

        // Each listener receives this object rather than the fragment and reads the fragment
        // through its fragment property.
        addSticker.setOnClickListener(StickerClickListener(this))
        addTranslator.setOnClickListener(TranslatorClickListener(this))
        disableTranslator.setOnClickListener(DisableTranslatorClickListener(this))
        addGift.setOnClickListener(GiftClickListener(this))
        addFromGallery.setOnClickListener(GalleryClickListener(this))
        addFromCamera.setOnClickListener(CameraClickListener(this))
    }
}
