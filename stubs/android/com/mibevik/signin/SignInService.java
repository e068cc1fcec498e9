// Plain stand-in for the sign-in service (sign-in services are not rebuilt): it hands over the
// token that the system property mibevik.signin.token gives, or cancels when none is set.
package com.mibevik.signin;

public final class SignInService {

    public interface Callback {
        void onSuccess(String token);

        void onCancel();
    }

    public static void signIn(Callback callback) {
        String token = System.getProperty("mibevik.signin.token");
        if (token == null) {
            callback.onCancel();
        } else {
            callback.onSuccess(token);
        }
    }
}
