package com.example.testtask.ipAPI

import com.velrato.yammypremium.util.IP_COUNTRY_API
import com.velrato.yammypremium.util.apiAddress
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

/** The IP country lookup's address: the ip_country_api setting beside the API's, by default sypexgeo's. */
fun ipCountryUrl(): String = apiAddress(IP_COUNTRY_API, "http://api.sypexgeo.net/")
