// Stand-in for Twitter Kit (com.twitter.sdk.android.core), whose sign-in service is not available here: an OAuth 1.0a token and secret (read by the app as authToken.token / authToken.secret).
package com.twitter.sdk.android.core;

public class TwitterAuthToken {

    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
