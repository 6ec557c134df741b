package com.velrato.yammypremium.adapters

import com.velrato.yammypremium.models.Photo
import com.velrato.yammypremium.util.APIChanger

/**
 * Another user's photo strip. Every tap reports its position to onClick, and setList takes the
 * blur flag under the name the profile pages use; loading and blurring are those of
 * MyUserProfileImagesAdapter.
 */
class UserProfileImagesAdapter(apiChanger: APIChanger, onClick: (position: Int) -> Unit) :
    MyUserProfileImagesAdapter(apiChanger, onClick, onClick) {

    @JvmName("setListBlur") fun setList(list: MutableList<Photo>, isBlur: Boolean) = setList(list as List<Photo>, blur = isBlur)
}
