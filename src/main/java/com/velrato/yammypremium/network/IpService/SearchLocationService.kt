/*
 * Retrofit interface for place lookups, where each method returns a Call that the caller must
 * execute or enqueue. The reverse lookup turns a pair of coordinates into one LocationQueryResult,
 * while the city search returns a list of them.
 */
package com.velrato.yammypremium.network.IpService

import com.velrato.yammypremium.util.SEARCH_LOCATION_API
import com.velrato.yammypremium.util.apiAddress
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface SearchLocationService {

	@GET("/reverse")
	fun findLocationByCoords(
		@Query("lat") lat : Double,
		@Query("lon") lon : Double,
		@Query("format") format : String = "json"):Call<LocationQueryResult>

	@GET("/search")
	fun searchLocation(
		@Query("city") query : String,
		@Query("format") format : String = "json",
		@Query("addressdetails") addressDetails : Int = 1
	):Call<List<LocationQueryResult>>
}

/** The place search's address: the search_location_api setting beside the API's, by default nominatim's. */
fun searchLocationUrl(): String = apiAddress(SEARCH_LOCATION_API, "https://nominatim.openstreetmap.org/")
