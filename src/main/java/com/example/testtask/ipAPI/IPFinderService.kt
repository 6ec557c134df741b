package com.example.testtask.ipAPI

import android.content.Context
import com.velrato.yammypremium.App
import com.velrato.yammypremium.util.API_SHARED_PREFERENCES
import com.velrato.yammypremium.util.IP_FINDER_API
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface IPFinderService {
    /**
     * The leading slash resolves to the base URL's host root, dropping any base path.
     */
    @GET("/")
    fun getIP(@Query("format") format: String): Call<IP>
}

/** The IP lookup's address: the ip_finder_api setting beside the API's, by default ipify's. */
fun ipFinderUrl(): String = App.applicationContext!!.getSharedPreferences(API_SHARED_PREFERENCES, Context.MODE_PRIVATE)
    .getString(IP_FINDER_API, "http://api.ipify.org/")!!
