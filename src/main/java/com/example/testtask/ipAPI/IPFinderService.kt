package com.example.testtask.ipAPI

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
