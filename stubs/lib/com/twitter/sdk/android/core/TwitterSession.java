// Stand-in for Twitter Kit (com.twitter.sdk.android.core), whose sign-in service is not available here: a signed-in user's session, holding the OAuth token.
package com.twitter.sdk.android.core;

public class TwitterSession {

    private final TwitterAuthToken authToken;

    public TwitterSession(TwitterAuthToken authToken) {
        this.authToken = authToken;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
