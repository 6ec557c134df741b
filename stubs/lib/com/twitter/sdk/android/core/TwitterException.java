// Stand-in for Twitter Kit (com.twitter.sdk.android.core), whose sign-in service is not available here: the error reported to Callback.failure.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
