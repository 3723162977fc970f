/*
 * Runs a real SSDP search against a stub DLNA renderer listening on the port named by the
 * oxeplayer.ssdp.address system property, then casts a URL to it. The test waits until the DMR
 * broadcast listener reports true, then reads the renderer from the proxy's device operator and
 * checks its friendly name. It then checks that the stub received the URL unchanged and is
 * playing. The finally block stops the search engine, unregisters the listener and stops the stub,
 * even when an assertion fails.
 */
package com.gardavex.oxeplayer.dlna.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.gardavex.oxeplayer.dlna.control.model.DMRDeviceBrocastFactory;
import com.gardavex.oxeplayer.dlna.stub.DlnaRendererStub;
import com.gardavex.oxeplayer.upnp.upnp.Device;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AllShareProxyTest {

    @Test
    public void searchFindsRendererAndPlayCastsToIt() throws Exception {
        String address = System.getProperty("oxeplayer.ssdp.address");
        DlnaRendererStub tv = new DlnaRendererStub("Living Room TV");
        // Takes everything after the last colon of the address as the port.
        tv.start(Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
        Context context = RuntimeEnvironment.getApplication();
        AllShareProxy proxy = AllShareProxy.getInstance(context);
        DMRDeviceBrocastFactory factory = new DMRDeviceBrocastFactory(context);
        boolean[] told = {false};
        factory.registerListener(condition -> told[0] = condition);
        try {
            proxy.startSearch();
            waitFor(() -> told[0]);
            List<Device> devices = proxy.getmDeviceOperator().getDMRDeviceList();
            assertEquals(1, devices.size());
            assertEquals("Living Room TV", devices.get(0).getFriendlyName());

            // The ampersand and angle brackets check that the URL reaches the renderer exactly as
            // given.
            String url = "http://127.0.0.1:8080/video.m3u8?a=1&b=<2>";
            assertTrue(devices.get(0).play(url));
            assertEquals(url, tv.getCurrentUri());
            assertTrue(tv.isPlaying());
        } finally {
            proxy.stopEngine();
            factory.unRegisterListener();
            tv.stop();
        }
    }

    /** Idles the main looper until the condition holds or 5 s pass. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Broadcasts reach the listener on the main looper, so each 20 ms poll idles it; the final
        // assertion fails the test if the condition is still false after 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
