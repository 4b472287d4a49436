package com.vc.utils.txt;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinkHelperTest {

    @Test
    public void aUrlAfterAnEmailIsFoundAndLinked() {
        String text = "mail ann@example.com or visit http://x.org/a";
        LinkHelper.ChatMsgLink links = LinkHelper.getLinks(text + " or call +1 650 253 0000");
        assertEquals("ann@example.com", links.email);
        assertEquals("http://x.org/a", links.url);
        assertEquals("+1 650 253 0000", links.phone);
        assertEquals("mail <a href=\"mailto:ann@example.com\">ann@example.com</a> or visit "
                + "<a href=\"http://x.org/a\">http://x.org/a</a>", LinkHelper.restructMessege(text));
    }

    @Test
    public void aDomainAndAPathOnItAreLinkedApart() {
        assertEquals("see <a href=\"http://x.org\">x.org</a> and <a href=\"http://x.org/a\">x.org/a</a>",
                LinkHelper.restructMessege("see x.org and x.org/a"));
    }

    @Test
    public void textIsCopiedToTheClipboard() {
        Context context = RuntimeEnvironment.getApplication();
        CompClipboardManager clipboard = new ClipboardManager11();
        clipboard.setText(context, "message", "hello");
        assertEquals("hello", clipboard.getText(context));
    }
}
