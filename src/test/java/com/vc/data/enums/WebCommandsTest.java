/*
 * Checks that web-action strings parse into an action and a target, and that a comma-separated
 * list of profile fields parses into an enum set.
 */
package com.vc.data.enums;

import static org.junit.Assert.assertEquals;

import android.util.Pair;

import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebCommandsTest {

    private static void assertAction(WebActions action, String target, Pair<WebActions, String> command) {
        assertEquals(action, command.first);
        assertEquals(target, command.second);
    }

    @Test
    public void webActionCommandsAreParsed() {
        // Surrounding spaces are trimmed. "conftype=multi" gives a conference whose target gets a
        // \c\ prefix. "do=ban" is UNKNOWN unless the flag is true, and adding abuse=1 turns it
        // into BAN_ABUSE. A bare "bob&" is UNKNOWN with an empty target.
        assertAction(WebActions.CALL, "bob", WebActions.getWebActionCommand(" bob ", false));
        assertAction(WebActions.CONFERENCE, "\\c\\room", WebActions.getWebActionCommand("room&conftype=multi", false));
        assertAction(WebActions.CHAT, "bob", WebActions.getWebActionCommand("bob&do=chat", false));
        assertAction(WebActions.UNKNOWN, "", WebActions.getWebActionCommand("bob&do=ban", false));
        assertAction(WebActions.BAN, "bob", WebActions.getWebActionCommand("bob&do=ban", true));
        assertAction(WebActions.BAN_ABUSE, "bob", WebActions.getWebActionCommand("bob&do=ban&abuse=1", true));
        assertAction(WebActions.UNKNOWN, "", WebActions.getWebActionCommand("bob&", true));
    }

    @Test
    public void profileFieldsAreParsed() {
        // Names are trimmed, and "company" maps to ORGANIZATION. Unknown and empty names are
        // skipped, duplicates collapse, and null yields an empty set.
        assertEquals(EnumSet.of(ProfileField.PHONE, ProfileField.ORGANIZATION),
                ProfileField.parseFieldsSet(" phone, company,foo,,phone"));
        assertEquals(0, ProfileField.parseFieldsSet(null).size());
    }
}
