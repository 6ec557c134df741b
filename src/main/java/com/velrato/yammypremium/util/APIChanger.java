package com.velrato.yammypremium.util;

/**
 * Lets callers switch the server base address at runtime and read back the current one.
 * (Java, so Kotlin callers may read it both as getCurrentApi() and as the property currentApi.)
 */
public interface APIChanger {
    void changeApi(String url);
    String getCurrentApi();
}
