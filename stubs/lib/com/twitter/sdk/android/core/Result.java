// Stand-in for Twitter Kit (com.twitter.sdk.android.core), whose sign-in service is not available here: a successful call's payload.
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
