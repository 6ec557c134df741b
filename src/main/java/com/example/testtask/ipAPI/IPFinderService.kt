package com.example.testtask.ipAPI

import com.velrato.yammypremium.util.IP_FINDER_API
import com.velrato.yammypremium.util.apiAddress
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
fun ipFinderUrl(): String = apiAddress(IP_FINDER_API, "http://api.ipify.org/")
