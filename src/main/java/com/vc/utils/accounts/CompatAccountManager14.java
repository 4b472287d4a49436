/*
 * Implements the token request by passing every argument, the options Bundle included, to
 * AccountManager's six-argument getAuthToken overload. The wrapped manager, fixed at construction,
 * is its only state.
 */
package com.vc.utils.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class CompatAccountManager14 extends CompatAccountManager {

    private final AccountManager mManager;

    public CompatAccountManager14(final AccountManager manager) {
        mManager = manager;
    }

    /**
     * Lint's MissingPermission warning is suppressed here. The returned future, and any delivery
     * of the callback on the given handler, come directly from AccountManager.
     */
    @SuppressLint("MissingPermission")
    @Override
    public AccountManagerFuture getAuthToken(final Account account, final String authTokenType, final Bundle options, final boolean notifyAuthFailure, final AccountManagerCallback callback, final Handler handler) {
        return mManager.getAuthToken(account, authTokenType, options, notifyAuthFailure, callback, handler);
    }
}
