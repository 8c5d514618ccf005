// Stand-in for the Kakao SDK (sign-in, not served): why a login failed.
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
    public KakaoException(String message) {
        super(message);
    }
}
