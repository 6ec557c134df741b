/*
 * Feeds a fetched sticker list into its StickerAdapter on the main thread. A null data field
 * throws here instead of clearing the grid.
 */
package com.velrato.yammypremium.adapters

import com.velrato.yammypremium.models.ModelsResponse
import com.velrato.yammypremium.models.Sticker
import io.reactivex.functions.Consumer

class StickerPagerAdapterListConsumer( private val stickerAdapter: StickerAdapter) : Consumer<ModelsResponse<Sticker>> {
    override fun accept(stickerListResponse: ModelsResponse<Sticker>) {
        stickerAdapter.setList(stickerListResponse.data!!)
    }
}
