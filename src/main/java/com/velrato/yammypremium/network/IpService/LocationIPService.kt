package com.velrato.yammypremium.network.IpService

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
