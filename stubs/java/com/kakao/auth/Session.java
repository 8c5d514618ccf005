// Stand-in for the Kakao SDK (sign-in, not served). open() asks for the Kakao login as an activity
// for a result; the answer that comes back through handleActivityResult opens the session, or not.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;

import com.kakao.util.OptionalBoolean;
import com.kakao.util.exception.KakaoException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {
    public static final String ACTION_LOGIN = "com.kakao.auth.action.LOGIN";
    public static final int REQUEST_CODE = 0x4B41;
    /** A boolean extra of the login's result: whether the account has signed up to the app. */
    public static final String EXTRA_HAS_SIGNED_UP = "com.kakao.auth.extra.HAS_SIGNED_UP";

    private static final Session currentSession = new Session();

    private final List<ISessionCallback> callbacks = new CopyOnWriteArrayList<>();
    private boolean opened;
    private OptionalBoolean hasSignedUp = OptionalBoolean.NONE;

    public static Session getCurrentSession() {
        return currentSession;
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public void open(Activity activity) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }

    public boolean isOpened() {
        return opened;
    }

    public OptionalBoolean getHasSignedUp() {
        return hasSignedUp;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        opened = resultCode == Activity.RESULT_OK;
        if (opened) {
            hasSignedUp = data == null || !data.hasExtra(EXTRA_HAS_SIGNED_UP) ? OptionalBoolean.NONE
                    : data.getBooleanExtra(EXTRA_HAS_SIGNED_UP, false) ? OptionalBoolean.TRUE : OptionalBoolean.FALSE;
        }
        for (ISessionCallback callback : callbacks) {
            if (opened) {
                callback.onSessionOpened();
            } else {
                callback.onSessionOpenFailed(new KakaoException("Kakao login was cancelled or failed (result " + resultCode + ")"));
            }
        }
        return true;
    }
}
