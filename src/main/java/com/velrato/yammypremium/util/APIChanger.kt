package com.velrato.yammypremium.util

/**
 * Lets callers switch the server base address at runtime and read back the current one.
 */
interface APIChanger {
    fun changeApi(url: String)
    fun getCurrentApi(): String
}
