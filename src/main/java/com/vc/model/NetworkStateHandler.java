package com.vc.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.vc.app.App;
import com.vc.data.preference.PreferencesManager;
import com.vc.interfaces.ICheckNetworkHelper;
import com.vc.jnilib.convention.JniMethodConvention;

import java.net.InetAddress;
import java.util.List;

/**
 * Watches the device's network. When the network comes back while the engine is not connected,
 * the engine connects again to the server it used last.
 */
public class NetworkStateHandler implements ICheckNetworkHelper {
    private static final int FSM_STATE_NOT_CONNECTED = 0;

    private final Context mContext;
    private boolean mInInet;
    private boolean mWatching;

    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshConnectionInfo(false);
        }
    };

    public NetworkStateHandler(Context context) {
        mContext = context.getApplicationContext();
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean isInInet() {
        NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The DNS servers of the active network, none before Android 6.
     */
    @Override
    public String[] getDNSServersList() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new String[0];
        }
        ConnectivityManager cm = getConnectivityManager();
        Network network = cm.getActiveNetwork();
        LinkProperties properties = network == null ? null : cm.getLinkProperties(network);
        if (properties == null) {
            return new String[0];
        }
        List<InetAddress> servers = properties.getDnsServers();
        String[] list = new String[servers.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = servers.get(i).getHostAddress();
        }
        return list;
    }

    /**
     * Network changes no longer reach the engine until refreshConnectionInfo. The connection the
     * engine holds stays.
     */
    @Override
    public void stopJniTransport() {
        stopWatching();
    }

    /**
     * The network is watched alike in the SDK and in the app.
     */
    @Override
    public void setSdk(boolean isSdk) {
    }

    /**
     * Reads the network again and watches it. Coming back online (or with force) while the
     * engine is not connected, the engine connects to the server it used last.
     */
    @Override
    public void refreshConnectionInfo(boolean force) {
        startWatching();
        boolean inInet = isInInet();
        if (inInet && (force || !mInInet)) {
            JniMethodConvention jni = App.getManagers().getAppLogic().getJniManager();
            if (jni.GetFSMState() == FSM_STATE_NOT_CONNECTED
                    && !new PreferencesManager(mContext).getServerIp().isEmpty()) {
                jni.ConnectLast();
            }
        }
        mInInet = inInet;
    }

    @Override
    public void configureManager() {
        mInInet = isInInet();
    }

    @Override
    public void startManager() {
        startWatching();
    }

    @Override
    public void stopManager() {
        stopWatching();
    }

    @SuppressWarnings("deprecation")
    private void startWatching() {
        if (!mWatching) {
            mContext.registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mWatching = true;
        }
    }

    private void stopWatching() {
        if (mWatching) {
            mContext.unregisterReceiver(mNetworkReceiver);
            mWatching = false;
        }
    }

    private ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
