// Stand-in for the Kakao SDK (sign-in, not served): a boolean that may be unknown (NONE).
package com.kakao.util;

public enum OptionalBoolean {
    TRUE, FALSE, NONE
}
