/*
 * One place match: coordinates, display name and its address parts.
 */
package com.velrato.yammypremium.network.IpService

data class LocationQueryResult (
	val lat : Double,
	val lon : Double,
	val display_name : String,
	val address : Address
)
