// Stand-in for the Kakao SDK (sign-in, not served): the signed-in user.
package com.kakao.usermgmt.response;

import com.kakao.util.OptionalBoolean;

public class MeV2Response {
    private final OptionalBoolean hasSignedUp;

    public MeV2Response(OptionalBoolean hasSignedUp) {
        this.hasSignedUp = hasSignedUp;
    }

    public OptionalBoolean hasSignedUp() {
        return hasSignedUp;
    }
}
