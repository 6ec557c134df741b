// Stand-in for Twitter Kit (com.twitter.sdk.android.core), whose sign-in service is not available here: no session is ever stored, since sign-in never succeeds, so clearing is a no-op.
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    SessionManager() {
    }

    public void clearActiveSession() {
    }
}
