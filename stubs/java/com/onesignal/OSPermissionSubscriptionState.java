// Stand-in for the OneSignal push SDK: the state of a device with no push registration.
package com.onesignal;

/**
 * Getters give fixed false or null here; OneSignal reports the device's real state.
 */
public class OSPermissionSubscriptionState {

    public OSPermissionState getPermissionStatus() {
        return new OSPermissionState();
    }

    public OSSubscriptionState getSubscriptionStatus() {
        return new OSSubscriptionState();
    }

    public static class OSPermissionState {
        public boolean getEnabled() {
            return false;
        }
    }

    public static class OSSubscriptionState {
        public boolean getSubscribed() {
            return false;
        }

        public boolean getUserSubscriptionSetting() {
            return false;
        }

        public String getUserId() {
            return null;
        }

        public String getPushToken() {
            return null;
        }
    }
}
