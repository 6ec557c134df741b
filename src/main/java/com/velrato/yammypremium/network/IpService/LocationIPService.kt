package com.velrato.yammypremium.network.IpService

import com.velrato.yammypremium.util.IP_LOCATION_API
import com.velrato.yammypremium.util.apiAddress
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface LocationIPService {
	/**
	 * The key goes in the query string. The returned Call runs only when executed or enqueued.
	 */
	@GET("/json")
	fun getLocationByIp(@Query("key") key: String): Call<IPAPIModel>
}

/** The IP location lookup's address: the ip_location_api setting beside the API's, by default ipapi's. */
fun ipLocationUrl(): String = apiAddress(IP_LOCATION_API, "https://ipapi.co/")
