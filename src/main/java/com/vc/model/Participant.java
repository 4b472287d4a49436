/*
 * Holds one conference participant's peer id, conference SID, role and leader type. It starts with
 * the common role and leader type and off the podium. Role and leader type change through the
 * setters or together through setInfo.
 */
package com.vc.model;

import com.vc.data.enums.LeaderType;
import com.vc.data.enums.ParticipantRole;

public class Participant {
    private String mPeerId;
    private String mConferenceSID;
    private boolean flagOnPodium;

    private ParticipantRole mRole;
    private LeaderType mLeaderType;

    public Participant(String peerId, String conferenceSID) {
        mPeerId = peerId;
        mConferenceSID = conferenceSID;

        flagOnPodium = false;

        mRole = ParticipantRole.PR_COMMON;
        mLeaderType = LeaderType.LT_COMMON;
    }

    public String getPeerId() {
        return mPeerId;
    }

    public String getConferenceSID() {
        return mConferenceSID;
    }

    public boolean isModerator() {
        return mLeaderType == LeaderType.LT_MODERATOR;
    }

    public boolean isOperator() {
        return mLeaderType == LeaderType.LT_OPERATOR;
    }

    public boolean isOwner() {
        return mLeaderType == LeaderType.LT_OWNER;
    }

    /**
     * && binds tighter than ||, so the podium and reporter roles count as on the podium regardless
     * of the flag. The leader role counts only when flagOnPodium is true; for example, leader with
     * the flag false gives false.
     */
    public boolean isOnPodium() {
        return mRole == ParticipantRole.PR_PODIUM ||
                mRole == ParticipantRole.PR_REPORTER ||
                mRole == ParticipantRole.PR_LEADER  && flagOnPodium;
    }

    public ParticipantRole getRole() {
        return mRole;
    }

    public void setRole(ParticipantRole role) {
        mRole = role;
    }

    public LeaderType getLeaderType() {
        return mLeaderType;
    }

    public void setLeaderType(LeaderType leaderType) {
        mLeaderType = leaderType;
    }

    /**
     * The numeric indices are mapped through the enums' lookup methods. The onPodium flag only
     * affects isOnPodium when the role is leader.
     */
    public void setInfo(int role, int leaderType, boolean onPodium) {
        mRole = ParticipantRole.getRoleByIndex(role);
        mLeaderType = LeaderType.getLeaderTypeByIndex(leaderType);
        flagOnPodium = onPodium;
    }
}
