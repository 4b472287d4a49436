package com.vc.utils.txt;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkHelperTest {

    @Test
    public void linksOfEveryKindAreFound() {
        LinkHelper.ChatMsgLink links = LinkHelper.getLinks("call +1 650 253 0000 or mail ann@example.com or visit http://x.org/a");
        assertEquals("ann@example.com", links.email);
        assertEquals("http://x.org/a", links.url);
        assertEquals("+1 650 253 0000", links.phone);
    }

    @Test
    public void aUrlAfterAnEmailIsLinked() {
        assertEquals("mail <a href=\"mailto:ann@example.com\">ann@example.com</a> or visit "
                        + "<a href=\"http://x.org/a\">http://x.org/a</a>",
                LinkHelper.restructMessege("mail ann@example.com or visit http://x.org/a"));
    }

    @Test
    public void textIsCopiedToTheClipboard() {
        Context context = RuntimeEnvironment.getApplication();
        CompClipboardManager clipboard = new ClipboardManager11();
        clipboard.setText(context, "message", "hello");
        assertEquals("hello", clipboard.getText(context));
    }
}
