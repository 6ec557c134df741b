/*
 * Records one service held by a user, linking the user id to the service id, with nullable
 * creation and due times; the three ids default to 0 when missing.
 */
package com.velrato.yammypremium.models

import com.google.gson.annotations.SerializedName

class UserService {
    @SerializedName("CreatedOn")
    var createdOn: Long? = null
    @SerializedName("DueTo")
    var dueTo: Long? = null
    @SerializedName("Id")
    var id: Int = 0
    @SerializedName("ServiceId")
    var serviceId: Int = 0
    @SerializedName("UserId")
    var userId: Int = 0


}
