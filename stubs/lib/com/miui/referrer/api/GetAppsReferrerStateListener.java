// Stand-in for the listener interface of Xiaomi's GetApps referrer library, which is not served.
// The app does not use that library; the AppsFlyer SDK refers to this interface in a class it
// loads at init (and uses only when the library is present, which it is not here), so the JVM
// needs the type to load AppsFlyer. The library's client class stays absent, as on a device
// without it.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
