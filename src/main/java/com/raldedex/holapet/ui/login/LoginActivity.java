/*
 * Runs the Kakao login screen: a session callback is registered on create and removed on destroy,
 * and activity results go to the Kakao session first. When the session opens, the user's profile
 * is requested. The screen finishes once the profile reports any sign-up state other than FALSE,
 * or on error code -777. requestMe makes the same profile request, showing a toast on -777 and
 * calling redirectMainActivity on success.
 */
package com.raldedex.holapet.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.OptionalBoolean;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.log.Logger;
import com.raldedex.holapet.R;

public class LoginActivity extends AppCompatActivity {
    private Button kakao_login_button;
    private Context mContext;
    private SessionCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // getActionBar returns null when the window has no framework action bar, so the call is
        // guarded.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The instance is kept in a field so onDestroy removes exactly the callback added here.
        callback = new SessionCallback();
        Session.getCurrentSession().addCallback(callback); // 현재 액티비티에서 세션의 콜백을 연결
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // True means the result belonged to the Kakao login flow and was consumed, so the
        // superclass never sees it.
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the session keeps calling into the destroyed activity.
        Session.getCurrentSession().removeCallback(callback); // 만들었던 세션 콜백 삭제
    }

    protected void requestMe() {
        UserManagement.getInstance().me(new MeV2ResponseCallback() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                String message = "failed to get user info. msg=" + errorResult;
                Logger.d(message);

                // Only code -777 shows the message and closes the screen; every other failure is
                // only logged.
                if (errorResult.getErrorCode() == -777) {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    LoginActivity.this.finish();
                }
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                Logger.e("onSessionClosed");
            }

            @Override
            public void onSuccess(MeV2Response response) {
                // hasSignedUp is three-valued: TRUE and NONE both take the else branch; only FALSE
                // takes the empty one.
                if (response.hasSignedUp() == OptionalBoolean.FALSE) {

                } else {
                    redirectMainActivity();
                }
            }
        });
    }

    private void redirectMainActivity() {

    }

    private class SessionCallback implements ISessionCallback {
        @Override
        public void onSessionOpened() {
            UserManagement.getInstance().me(new MeV2ResponseCallback() {
                @Override
                public void onFailure(ErrorResult errorResult) {
                    Logger.d("failed to get user info. msg=" + errorResult);

                    if (errorResult.getErrorCode() == -777) {
                        LoginActivity.this.finish();
                    }
                }

                @Override
                public void onSessionClosed(ErrorResult errorResult) {
                    Logger.e("onSessionClosed");
                }

                @Override
                public void onSuccess(MeV2Response response) {

                    // The screen closes for TRUE or NONE; FALSE leaves it open.
                    if (response.hasSignedUp() == OptionalBoolean.FALSE) {

                    } else {
                        LoginActivity.this.finish();
                    }
                }
            });
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            // The exception may be null; a toast is shown only when one is given.
            if (exception != null) {
                Logger.e(exception);
                Toast.makeText(LoginActivity.this, exception.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
