/*
 * Callback that receives the URL of the API row the user toggles.
 */
package com.velrato.yammypremium

interface ApiChangerActionListener{
    fun changeApi(url: String)
}
