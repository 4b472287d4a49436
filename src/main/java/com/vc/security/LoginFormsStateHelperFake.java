package com.vc.security;

import com.vc.interfaces.ILoginFormsStateHelper;
import com.vc.model.LoginFormsStateHelper;

/**
 * This placeholder is installed while the login form slot is not running. It keeps no state and
 * always reports IDLE.
 */
public class LoginFormsStateHelperFake implements ILoginFormsStateHelper {
    @Override
    public void setSelectServer(boolean selectServer) {

    }

    @Override
    public void resetFormStates() {

    }

    @Override
    public LoginFormsStateHelper.LogginFormsStates getState() {
        return LoginFormsStateHelper.LogginFormsStates.IDLE;
    }

    @Override
    public void configureManager() {

    }

    @Override
    public void startManager() {

    }

    @Override
    public void stopManager() {

    }
}
