/*
 * Pairs an immutable URL string with a mutable selection flag.
 */
package com.velrato.yammypremium.models.api

data class APIModel(val url: String, var isSelect: Boolean)
