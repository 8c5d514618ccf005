// Stand-in for the OneSignal push SDK, which can't be had here: this device has no push registration.
package com.onesignal;

public class OneSignal {

    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return new OSPermissionSubscriptionState();
    }
}
