/*
 * Checks that CompatAccountManager, wrapping an AccountManager, returns the auth token stored for
 * an account and token type in the KEY_AUTHTOKEN entry of the future's result bundle.
 */
package com.vc.utils.accounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompatAccountManagerTest {

    @Test
    public void authTokenOfAnAccount() throws Exception {
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("user", "com.vc.test.account");
        shadowOf(manager).addAccount(account);
        // The token is stored under the "session" type, the same type requested below.
        manager.setAuthToken(account, "session", "token-1");

        Bundle result = (Bundle) CompatAccountManager.getInstance(manager)
                .getAuthToken(account, "session", null, false, null, null).getResult();
        assertEquals("token-1", result.getString(AccountManager.KEY_AUTHTOKEN));
    }
}
