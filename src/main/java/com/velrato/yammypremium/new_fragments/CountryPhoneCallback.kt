/*
 * Retrofit callback that stores the IP from the response body into a shared Ref holder. A null
 * body logs "fail" and stores an empty string, and a failed call leaves the holder unchanged.
 */
package com.velrato.yammypremium.new_fragments

import android.util.Log

import com.example.testtask.ipAPI.IP

import kotlin.jvm.internal.Ref

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CountryPhoneCallback(private val iptext: Ref.ObjectRef<String>): Callback<IP> {
    override fun onResponse(call: Call<IP>, response: Response<IP>) {
        val ip = response.body()?.ip ?: "fail"
        Log.d("IP", ip)

        iptext.element = response.body()?.ip ?: ""
    }

    override fun onFailure(call: Call<IP>, t: Throwable) {

    }
}
