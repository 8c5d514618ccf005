// Stand-in for the Kakao SDK (sign-in, not served): what a Session tells about its login.
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
