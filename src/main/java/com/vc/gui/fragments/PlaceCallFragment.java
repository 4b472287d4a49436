/*
 * Inflates the outgoing call screen, fills in the called peer's name and id from the conference
 * manager, and wires hang-up to the SDK. It also hosts the host app's custom button in a
 * container. The button is detached from whatever parent it had before it is added here.
 * onDestroyView empties the container again, so the button does not stay attached to a view tree
 * that is going away.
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
 * The outgoing call screen: the called peer, the hang-up button and the host app's custom button
 * (TrueConfSDK.addCustomButton).
 */
public class PlaceCallFragment extends Fragment {

    private ViewGroup mCustomButtonContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tc_fragment_place_call, container, false);
        IConferenceManager conferenceManager = App.getManagers().getAppLogic().getConferenceManager();
        ((TextView) view.findViewById(R.id.placeCallPeerName)).setText(conferenceManager.getInterlocutorName());
        ((TextView) view.findViewById(R.id.placeCallPeerId)).setText(conferenceManager.getInterlocutorId());
        view.findViewById(R.id.placeCallHangup).setOnClickListener(v -> TrueConfSDK.getInstance().hangup());

        mCustomButtonContainer = view.findViewById(R.id.placeCallCustomButton);
        // A null result leaves the container empty, and the screen shows only the peer and
        // hang-up.
        View customButton = TrueConfSDK.getInstance().obtainCustomButton();
        if (customButton != null) {
            // The one button the host app gave moves from the previous call screen to this one.
            if (customButton.getParent() instanceof ViewGroup) {
                ((ViewGroup) customButton.getParent()).removeView(customButton);
            }
            mCustomButtonContainer.addView(customButton);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaches the custom button along with anything else in the container, so the button does
        // not keep this destroyed layout as its parent when a later screen takes it.
        mCustomButtonContainer.removeAllViews();
        super.onDestroyView();
    }
}
