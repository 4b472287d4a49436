package com.vc.data;

import com.vc.data.enums.ConferenceType;

/**
 * The settings of one kind of conference: its type and the participants it takes.
 */
public class ConferenceProperties {

    private final ConferenceType mType;
    private final int mMaxParticipants;

    public ConferenceProperties(ConferenceType type, int maxParticipants) {
        mType = type;
        mMaxParticipants = maxParticipants;
    }
}
