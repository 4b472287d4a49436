/*
 * Implements the token request through AccountManager's five-argument getAuthToken overload,
 * passing the account, token type, notify flag, callback and handler.
 */
package com.vc.utils.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;

public class CompatAccountManager5 extends CompatAccountManager {

    /**
     * Set once in the constructor; every request goes through this manager.
     */
    private final AccountManager mManager;

    public CompatAccountManager5(final AccountManager manager) {
        mManager = manager;
    }

    @SuppressLint("MissingPermission")
    @Override
    public AccountManagerFuture getAuthToken(final Account account, final String authTokenType, final Bundle options, final boolean notifyAuthFailure, final AccountManagerCallback callback, final Handler handler) {
        return mManager.getAuthToken(account, authTokenType, notifyAuthFailure, callback, handler);
    }
}
