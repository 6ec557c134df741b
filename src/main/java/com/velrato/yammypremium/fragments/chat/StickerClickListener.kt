/*
 * Opens the sticker panel after closing the popup and the keyboard. Without YaMax, an opponent
 * with sexId 2 and needBomg false gets the YaMax-required dialog instead.
 */
package com.velrato.yammypremium.fragments.chat

import android.view.View
import com.velrato.yammypremium.App

internal class StickerClickListener (val owner: ShowAddActionPopupListener) : View.OnClickListener {

    override fun onClick(v: View?) {
        owner.fragment.popup!!.dismiss()
        owner.fragment.hideKeyboardAndFocus()
        if (!App.isYaMaxEnabled()) {
            if (owner.fragment.opponentInfo.sexId==2 && !owner.fragment.opponentInfo.needBomg) {
                owner.fragment.showYaMaxRequiredForChatsDialog()
                return
            }
        }

        // Checked even when YaMax is enabled: a blurred chat always gets the dialog, and no
        // stickers open.
        if (owner.fragment.adapter.isHasBlur) {
            owner.fragment.showYaMaxRequiredForChatsDialog()
            return
        }
        owner.fragment.showStickers(true)
    }
}
