// Stand-in for Twitter Kit (com.twitter.sdk.android.core), whose sign-in service is not available here: configuration built from a Context; it carries nothing this stand-in uses.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {

    private TwitterConfig() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TwitterConfig build() {
            return new TwitterConfig();
        }
    }
}
