/*
 * Parsed IP lookup reply: city, country name, coordinates and country code.
 */
package com.velrato.yammypremium.network.IpService

data class IPAPIModel (
	val city : String,
	val country_name : String,
	val latitude : Double,
	val longitude : Double,
	val country_code : String
)
