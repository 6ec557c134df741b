/*
 * Runs on each OkHttp call and, once certain account-changing requests return a response, resets
 * the hot-page step and clears the cached active profiles. If proceed throws, the reset is
 * skipped.
 */
package com.velrato.yammypremium.network

import com.velrato.yammypremium.fragments.HotPageFragment
import com.velrato.yammypremium.fragments.activity_line.ActivityLineTopFragment

import okhttp3.Interceptor
import okhttp3.Response

class CacheResetInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request()
        val url = req.url().toString().toLowerCase()
        val resp = chain.proceed(req)
        // The URL is lowercased, so matching ignores case; && binds tighter than ||, so
        // profiles/update counts only without latitude or aid.
        if (url.endsWith("profiles/update") && !url.contains("latitude") && !url.contains("aid") ||
            url.contains("services/enable") ||
            url.contains("profiles/signin") ||
            url.contains("profiles/signout")
        ) {
            HotPageFragment.resetStep()
            ActivityLineTopFragment.activeProfiles?.clear()
        }
        return resp
    }
}
