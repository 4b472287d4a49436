package com.vc.jnilib.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.os.Looper;

import com.vc.TrueConfSDK;
import com.vc.jnilib.JniMethods;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The machine's network interfaces and the active network's DNS servers, as the engine asks for them.
 */
@RunWith(RobolectricTestRunner.class)
public class IpInterfaceInfoTest {

    @After
    public void tearDown() {
        TrueConfSDK.getInstance().stop();
        // Stopping posts work to the main looper, so the looper is drained before the reset;
        // otherwise that work could run against the next test's state.
        shadowOf(Looper.getMainLooper()).idle();
        JniMethods.Server.reset();
    }

    @Test
    public void theInterfacesAndDnsServersReachTheEngine() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Clears any engine state left by an earlier test before the SDK starts and reads it.
        JniMethods.Server.reset();
        TrueConfSDK.getInstance().start(app, "localhost", false);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties properties = new LinkProperties();
        // addDnsServer is called by reflection; the resulting properties go to the shadow
        // ConnectivityManager for the active network, so the DNS list has a known first entry.
        ReflectionHelpers.callInstanceMethod(properties, "addDnsServer",
                ReflectionHelpers.ClassParameter.from(InetAddress.class, InetAddress.getByName("127.0.0.53")));
        shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), properties);

        IpInterfaceInfo info = new IpInterfaceInfo();
        int count = info.gatherIfList();
        // The count that gatherIfList returns must match the count the object keeps for later
        // lookups.
        assertEquals(count, info.getIfCount());
        Set<Integer> indexes = new HashSet<>();
        Set<String> loopbackAddresses = new HashSet<>();
        for (int i = 0; i < count; i++) {
            IpInterface ipInterface = info.getIfByIndex(i);
            // Set.add returns false on a repeat, so this fails on a duplicate index as well as on
            // a negative one.
            assertTrue(ipInterface.getIfIndex() >= 0 && indexes.add(ipInterface.getIfIndex()));
            for (byte[] address : ipInterface.isLoopback() && ipInterface.isUp() ? ipInterface.getAddresses() : new byte[0][]) {
                loopbackAddresses.add(new String(address, StandardCharsets.UTF_8));
            }
        }
        assertTrue(loopbackAddresses.toString(), loopbackAddresses.contains("127.0.0.1"));
        // An index one past the end still yields an interface object, marked by index -1, rather
        // than null or an exception.
        assertEquals(-1, info.getIfByIndex(count).getIfIndex());
        // DNS entries are also UTF-8 text, compared byte for byte with the address injected above.
        assertArrayEquals("127.0.0.53".getBytes(StandardCharsets.UTF_8), info.getDNSServersList()[0]);
    }
}
