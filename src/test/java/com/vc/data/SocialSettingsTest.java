/*
 * Checks how SocialSettings loads a social-network manifest and its icons from a local HTTP
 * server, and which events it posts on the EventBus. The test registers itself on the default bus
 * so its onEvent overloads collect info, icon and failure events. load points the preferences at a
 * manifest URL, calls loadIfNeed, then polls the main looper until enough events arrive or five
 * seconds pass. The server records every requested path, which lets a test prove which downloads
 * happened and that a repeat load fetches nothing.
 */
package com.vc.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;
import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.SocialInviteType;
import com.vc.data.preference.PreferencesManager;
import com.vc.intent.EventSocialIconRecieved;
import com.vc.intent.EventSocialNetworkInfoRecieved;
import com.vc.intent.EventSocialNeworkFailed;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialSettingsTest {
    /**
     * Both lists are synchronized because other threads can add to them: the server's handler
     * thread writes requests while the test thread reads them.
     */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private String base;
    private Context context;

    /**
     * greenrobot EventBus 2.x dispatches to public methods named onEvent by parameter type, so
     * each overload receives one event class.
     */
    public void onEvent(EventSocialNetworkInfoRecieved event) {
        events.add(event);
    }

    public void onEvent(EventSocialIconRecieved event) {
        events.add(event);
    }

    public void onEvent(EventSocialNeworkFailed event) {
        events.add(event);
    }

    @Before
    public void serveManifest() throws Exception {
        context = RuntimeEnvironment.getApplication();
        App.AppContext = context;
        // Binding to port 0 lets the system pick a free port; base is then built from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://localhost:" + server.getAddress().getPort();
        // The network lists 16 and 48 pictures, and the email invitation lists a 32 picture. The
        // expected request list shows only net48 and mail32 being fetched.
        String manifest = "{\"dp_size\": 32, \"networks\": [{\"id\": \"fb\", \"name\": \"Net\","
                + " \"features\": {\"login3\": \"l\", \"import\": \"i\"},"
                + " \"pictures\": {\"16\": \"" + base + "/net16.png\", \"48\": \"" + base + "/net48.png\"}}],"
                + " \"invitations\": [{\"id\": \"email\", \"pictures\": {\"32\": \"" + base + "/mail32.png\"}}]}";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 PNG is encoded once and served as the body of every path except the manifest.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            byte[] body = path.equals("/manifest") ? manifest.getBytes("UTF-8") : png.toByteArray();
            // /missing answers 404 and every other path answers 200, with the content length set
            // to the body size.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Registration comes after the server starts, so no load can begin before the handler
        // exists.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopServer() {
        // Unregistering keeps this instance from collecting events of later tests; stop(0) closes
        // the server without delay.
        EventBus.getDefault().unregister(this);
        server.stop(0);
    }

    private void load(String path, int eventCount) throws InterruptedException {
        new PreferencesManager(context).putSocialManifestUrl(base + path);
        MyProfile.getSocialSettings().loadIfNeed("localhost");
        // Reaching the deadline ends the wait without failing; the test's own assertions then
        // catch any missing events.
        long deadline = System.currentTimeMillis() + 5000;
        while (events.size() < eventCount && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void manifestAndIconsAreDownloadedOnce() throws InterruptedException {
        // The network info event comes first, then one icon event.
        load("/manifest", 2);
        assertEquals(EventSocialNetworkInfoRecieved.class, events.get(0).getClass());
        assertEquals(EventSocialIconRecieved.class, events.get(1).getClass());
        SocialSettings.SocialInvitation email = (SocialSettings.SocialInvitation)
                MyProfile.getSocialSettings().getInvitationMap().get(SocialInviteType.EMAIL);
        assertNotNull(email.getAppropriateIcon().getBitmap());
        assertEquals("localhost", MyProfile.getSocialSettings().getServer());

        // A second loadIfNeed for the same server posts no event and requests nothing. The totals
        // stay at 2 events and exactly the three paths listed.
        MyProfile.getSocialSettings().loadIfNeed("localhost");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events.size());
        assertEquals(new ArrayList<>(List.of("/manifest", "/net48.png", "/mail32.png")), new ArrayList<>(requests));
    }

    @Test
    public void aMissingManifestFails() throws InterruptedException {
        // A 404 manifest yields one failure event and leaves no email invitation.
        load("/missing", 1);
        assertEquals(EventSocialNeworkFailed.class, events.get(0).getClass());
        assertNull(MyProfile.getSocialSettings().getInvitationMap().get(SocialInviteType.EMAIL));
    }
}
