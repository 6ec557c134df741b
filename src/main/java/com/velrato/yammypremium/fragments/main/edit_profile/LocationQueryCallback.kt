package com.velrato.yammypremium.fragments.main.edit_profile

import android.util.Log

import com.velrato.yammypremium.network.IpService.LocationQueryResult

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hands the places found for a city query to callBackAfter. A reply without a body (a non-2xx
 * answer) or a failed call counts as no places found; a cancelled call is only logged, since a
 * newer query has taken its place.
 */
internal class LocationQueryCallback(private val callBackAfter: (List<LocationQueryResult>) -> Unit) : Callback<List<LocationQueryResult>> {

    override fun onFailure(call: Call<List<LocationQueryResult>>, t: Throwable) {
        Log.d(javaClass.name, "Can't searchLocation " + t.message)
        if (!call.isCanceled) callBackAfter(emptyList())
    }

    override fun onResponse(call: Call<List<LocationQueryResult>>, response: Response<List<LocationQueryResult>>) {
        callBackAfter(response.body() ?: emptyList())
    }
}
