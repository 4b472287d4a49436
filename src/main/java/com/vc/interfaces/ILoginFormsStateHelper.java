package com.vc.interfaces;

import com.vc.model.LoginFormsStateHelper;

/**
 * Picks the login form to show from the login, network and server states.
 */
public interface ILoginFormsStateHelper extends IManagers {
    void setSelectServer(boolean selectServer);
    void resetFormStates();
    LoginFormsStateHelper.LogginFormsStates getState();
}
