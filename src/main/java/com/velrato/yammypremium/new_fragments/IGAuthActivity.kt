/*
 * Runs an implicit-grant OAuth login for Instagram in a WebView and returns the access token to
 * the calling activity. onCreate clears cache and cookies, then loads the authorize page. The
 * inner client intercepts navigations: a URL carrying access_token finishes the activity with the
 * token as an extra, and any other URL is reloaded in the same WebView.
 */
package com.velrato.yammypremium.new_fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.velrato.yammypremium.R

class IGAuthActivity : AppCompatActivity() {

    companion object {
        /**
         * Callers must compare the result code against this value, not RESULT_OK.
         */
        val RESULT_IG_AUTH_CODE = 1945
        val RESULT_IG_TOKEN = "RESULT_IG_TOKEN"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth_ig)

        val webSettings: WebSettings = findViewById<WebView>(R.id.ig_auth_webview).getSettings()
        webSettings.setJavaScriptEnabled(true)
        findViewById<WebView>(R.id.ig_auth_webview).setWebViewClient(MyWebViewClient())

        findViewById<WebView>(R.id.ig_auth_webview).clearCache(true)

        val cookieManager = CookieManager.getInstance()
        // Clearing cookies forces a fresh login instead of reusing a stored session.
        cookieManager.removeAllCookie()
        cookieManager.removeSessionCookie()

        findViewById<WebView>(R.id.ig_auth_webview).loadUrl("https://api.instagram.com/oauth/authorize/?client_id=YOUR_CLIENT_ID&response_type=token&redirect_uri=https://www.instagram.com/developer/authentication")
    }

    private inner class MyWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Matches anywhere in the URL, so "...authentication#access_token=abc" yields the
            // token "abc".
            if (url.contains("access_token")) {
                // The token comes in the URL fragment; turn it into a query so it can be parsed
                val uri = Uri.parse(url.replace('#', '?'))
                uri.getQueryParameterNames()
                val accessToken = uri.getQueryParameter("access_token")
                val returnIntent = Intent()
                returnIntent.putExtra(RESULT_IG_TOKEN, accessToken)
                setResult(RESULT_IG_AUTH_CODE, returnIntent)
                finish()
            } else {
                findViewById<WebView>(R.id.ig_auth_webview).loadUrl(url)
            }

            // Returning true on both branches means the WebView never loads a URL by itself; the
            // else branch loads it explicitly.
            return true
        }
        override fun onPageFinished(view: WebView?, url: String?) {
            if (url == "https://instagram.com/accounts/logout") {

                view!!.loadUrl("https://api.instagram.com/oauth/authorize/?client_id=YOUR_CLIENT_ID&response_type=token&redirect_uri=https://www.instagram.com/developer/authentication")

            }
            super.onPageFinished(view, url)

        }

    }
}
