package com.velrato.yammypremium.cardform

/**
 * Called by CardForm when its pay button is tapped with a complete, valid card.
 */
interface OnPayBtnClickListner {
    fun onClick(card: Card?)
}
