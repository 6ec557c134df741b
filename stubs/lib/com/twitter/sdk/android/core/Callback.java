// Stand-in for Twitter Kit (com.twitter.sdk.android.core), whose sign-in service is not available here: the result callback of authorize().
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
