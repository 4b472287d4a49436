package com.vc.data.contacts;

/**
 * One contact of the server's contact list, as the engine reports it. Peers sort by display name
 * ignoring case (the id stands in for an empty name), then by id.
 */
public class PeerDescription implements Cloneable, Comparable<PeerDescription> {
    private final String mId;
    private final int mStatus;
    private final String mDisplayName;
    private final boolean mInAB;

    public PeerDescription(String id, int status, String displayName, boolean inAB) {
        mId = id;
        mStatus = status;
        mDisplayName = displayName;
        mInAB = inAB;
    }

    public String getId() {
        return mId;
    }

    /**
     * The engine's status number (see PeerStatus).
     */
    public int getStatus() {
        return mStatus;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * True when the peer is in the user's address book on the server.
     */
    public boolean isInAB() {
        return mInAB;
    }

    private String getSortName() {
        return mDisplayName == null || mDisplayName.isEmpty() ? mId : mDisplayName;
    }

    @Override
    public int compareTo(PeerDescription another) {
        int result = getSortName().compareToIgnoreCase(another.getSortName());
        return result != 0 ? result : mId.compareToIgnoreCase(another.mId);
    }

    @Override
    public PeerDescription clone() {
        try {
            return (PeerDescription) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "PeerDescription{id=" + mId + ", displayName=" + mDisplayName + ", status=" + mStatus + ", inAB=" + mInAB + "}";
    }
}
