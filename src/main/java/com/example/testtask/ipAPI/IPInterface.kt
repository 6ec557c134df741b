package com.example.testtask.ipAPI

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface IPInterface {
    /**
     * With no leading slash, this path appends to the base URL's path; ip is URL-encoded.
     */
    @GET("json/{ip}")
    fun getCountry(@Path("ip") ip: String): Call<CountryModel>
}
