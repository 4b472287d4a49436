/*
 * Inflates the incoming call screen and shows the caller's name and id from the conference
 * manager. It turns the accept and reject buttons into acceptCall(true) and acceptCall(false) on
 * the SDK; the fragment keeps no state of its own.
 */
package com.vc.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.interfaces.IConferenceManager;
import com.vc.videochat.R;

/**
 * The incoming call screen: the calling peer with accept and reject, which go through the
 * CallEventObserver of TrueConfSDK.acceptCall.
 */
public class ReceiveCallFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tc_fragment_receive_call, container, false);
        IConferenceManager conferenceManager = App.getManagers().getAppLogic().getConferenceManager();
        ((TextView) view.findViewById(R.id.receiveCallPeerName)).setText(conferenceManager.getInterlocutorName());
        ((TextView) view.findViewById(R.id.receiveCallPeerId)).setText(conferenceManager.getInterlocutorId());
        // Both buttons make the same SDK call, and only the boolean tells accept from reject; the
        // result of the call is not used here.
        view.findViewById(R.id.receiveCallAccept).setOnClickListener(v -> TrueConfSDK.getInstance().acceptCall(true));
        view.findViewById(R.id.receiveCallReject).setOnClickListener(v -> TrueConfSDK.getInstance().acceptCall(false));
        return view;
    }
}
