/*
 * Wraps an AccountManager behind one six-argument getAuthToken call; getInstance ignores the
 * platform version and always returns a CompatAccountManager14 around the given manager.
 */
package com.vc.utils.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;
import android.os.Handler;

public abstract class CompatAccountManager {

    /**
     * Each call builds a new wrapper, so callers should keep the instance if they need one shared
     * object.
     */
    public static CompatAccountManager getInstance(AccountManager am) {
        return new CompatAccountManager14(am);
    }

    public abstract AccountManagerFuture getAuthToken(final Account account, final String authTokenType, final Bundle options, final boolean notifyAuthFailure, final AccountManagerCallback callback, final Handler handler);

}
