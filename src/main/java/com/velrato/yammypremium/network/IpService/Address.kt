/*
 * Country code, city and country name of a looked-up place.
 */
package com.velrato.yammypremium.network.IpService

data class Address(
	val country_code: String,
	val city: String,
	val country: String
)
