// Stand-in for Twitter Kit (com.twitter.sdk.android.core), whose sign-in service is not available here: initialization entry points; no-ops, as there is no service to set up.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {

    private Twitter() {
    }

    public static void initialize(Context context) {
    }

    public static void initialize(TwitterConfig config) {
    }
}
