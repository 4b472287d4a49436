/*
 * Holds login-flow state that is shared while the user is away in an external Google or Facebook
 * sign-in app, or is finishing a registration. Each value sits in its own AtomicReference, so any
 * thread can read or replace it without locking. isWaitForExternalApp combines the Google and
 * Facebook waiting checks. setGoodGoogleTokenState stores the token data before marking the state
 * GOOD. The registration login and password are set and cleared as a pair.
 */
package com.vc.model;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ExternalInitiatedLoginStateHolder {
    /**
     * Each constant carries an int code from toInt that matches its declaration position, 0 for
     * NONE through 4 for GET_CANCELED.
     */
    public enum GoogleTokenState {
        NONE(0), GOOD(1), BAD(2), WAIT(3), GET_CANCELED(4);

        private int _value;

        private GoogleTokenState(int value) {
            _value = value;
        }

        public int toInt() {
            return _value;
        }
    }

    public enum FacebookAuthState {
        IDLE(0), WAIT_FOR_FB_APP(1);

        private int _value;

        private FacebookAuthState(int value) {
            _value = value;
        }

        public int toInt() {
            return _value;
        }
    }

    public enum LoginAfterRegisterState {
        NONE(0), REGISTER(1);

        private int _value;

        LoginAfterRegisterState(int value) {
            this._value = value;
        }

        public int toInt() {
            return _value;
        }
    }

    /**
     * Each of the three states starts at its idle value (NONE, IDLE, NONE) until a setter changes
     * it.
     */
    private final AtomicReference<GoogleTokenState> googleTokenState = new AtomicReference<>(GoogleTokenState.NONE);
    private final AtomicReference<FacebookAuthState> facebookAuthState = new AtomicReference<>(FacebookAuthState.IDLE);
    private final AtomicReference<LoginAfterRegisterState> loginAfterRegisterState = new AtomicReference<>(LoginAfterRegisterState.NONE);

    /**
     * Stays null until setGoodGoogleTokenState stores a list; nothing here resets it.
     */
    private final AtomicReference<List<String>> googleTokenInfo = new AtomicReference<>();
    private final AtomicReference<String> regPassword = new AtomicReference<>();
    private final AtomicReference<String> regLogin = new AtomicReference<>();

    public boolean isWaitForGoogleToken() {
        return googleTokenState.get() == GoogleTokenState.WAIT;
    }

    public boolean isWaitForFbApp() {
        return facebookAuthState.get() == FacebookAuthState.WAIT_FOR_FB_APP;
    }

    /**
     * True when either external sign-in is pending; the login-after-register state plays no part.
     */
    public boolean isWaitForExternalApp() {
        return isWaitForGoogleToken() || isWaitForFbApp();
    }

    public void setGoodGoogleTokenState(List<String> googleTokenInfo) {
        // The token list is stored before the state flips to GOOD, so it is already in place once
        // GOOD becomes visible to another thread.
        this.googleTokenInfo.set(googleTokenInfo);
        googleTokenState.set(GoogleTokenState.GOOD);
    }

    public void setRegisterLoginData(String login, String password) {
        regLogin.set(login);
        regPassword.set(password);
    }

    /**
     * After this call getRegLogin and getRegPassword both return null until setRegisterLoginData
     * runs again.
     */
    public void clearRegisterLoginData() {
        regLogin.set(null);
        regPassword.set(null);
    }

    public String getRegPassword() {
        return regPassword.get();
    }

    public String getRegLogin() {
        return regLogin.get();
    }

    public void setLoginAfterRegisterState(LoginAfterRegisterState state) {
        loginAfterRegisterState.set(state);
    }

    public void setGoogleTokenState(GoogleTokenState state) {
        googleTokenState.set(state);
    }
}
