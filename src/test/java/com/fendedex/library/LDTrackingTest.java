/*
 * Sends LDTracking events through the Sensors Analytics SDK to a local StandInServer and checks
 * the properties that arrive. setUp points the shared SDK at that server and remembers the old
 * URL. Each test fires one event, flushes, and takes the first batch off the server's queue.
 * tearDown waits until the SDK has deleted the rows it sent, then restores the URL and stops the
 * server.
 */
package com.fendedex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LDTrackingTest {

    /**
     * The SDK's content-provider table of queued events; its row count is the number of events not
     * yet confirmed as sent.
     */
    private static final Uri EVENTS = Uri.parse("content://com.fendedex.library.SensorsDataContentProvider/events");
    private StandInServer server;
    private String serverUrl;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0);
        // The SDK instance is shared across tests, so its URL is saved here for tearDown to
        // restore.
        serverUrl = SensorsDataAPI.sharedInstance().getServerUrl();
        SensorsDataAPI.sharedInstance().setServerUrl("http://127.0.0.1:" + server.port() + "/sa");
    }

    // The SDK deletes sent rows only after the server answers: wait for that, so no late delete meets the next test.
    @After
    public void tearDown() throws Exception {
        // Up to 100 rounds of 50 ms, idling the main looper each round so that tasks posted to it
        // can run.
        for (int i = 0; i < 100 && pendingEvents() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        SensorsDataAPI.sharedInstance().setServerUrl(serverUrl);
        server.stop();
    }

    private int pendingEvents() {
        try (Cursor cursor = MyApplication.context.getContentResolver().query(EVENTS, null, null, null, null)) {
            // A null cursor counts as no pending events.
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    private JSONObject sentProperties() throws Exception {
        // flush asks the SDK to send now, idling the main looper runs what it posted there, and
        // poll waits up to 10 s for the batch.
        SensorsDataAPI.sharedInstance().flush();
        shadowOf(Looper.getMainLooper()).idle();
        String batch = server.batches.poll(10, TimeUnit.SECONDS);
        assertNotNull("the stand-in received no events", batch);
        // Each test sends one event, so only the first element of the batch is checked.
        JSONObject event = new JSONArray(batch).getJSONObject(0);
        assertEquals("custom_event", event.getString("event"));
        JSONObject properties = event.getJSONObject("properties");
        assertEquals(SensorsDataAPI.sharedInstance().getDistinctId(), properties.getString("uid"));
        // did is expected to be "" and version_code to be 1. oaid, aid, imei and mac must match
        // what the helpers return at the time of the check.
        assertEquals("", properties.getString("did"));
        assertEquals(1, properties.getInt("version_code"));
        assertEquals(MyApplication.adSystemUtils.get_OAID(), properties.getString("oaid"));
        assertEquals(KuaiShouSystemInfo.getAndroid(MyApplication.context), properties.getString("aid"));
        assertEquals(KuaiShouSystemInfo.getImei(MyApplication.context), properties.getString("imei"));
        assertEquals(KuaiShouSystemInfo.getMac(MyApplication.context), properties.getString("mac"));
        return properties;
    }

    @Test
    public void customEventReachesTheServer() throws Exception {
        LDTracking.setCustomEvent(LDTracking.track_open);
        JSONObject properties = sentProperties();
        assertEquals(LDTracking.track_open, properties.getInt("custom_event"));
        // A plain custom event carries no ad fields.
        assertFalse(properties.has("ad_position"));
    }

    @Test
    public void adEventCarriesTheAdFields() throws Exception {
        LDTracking.setAdEvent(2, LDTracking.track_adShow, "sid-1", 7, 3);
        JSONObject properties = sentProperties();
        assertEquals(LDTracking.track_adShow, properties.getInt("custom_event"));
        assertEquals(2, properties.getInt("ad_position"));
        assertEquals("sid-1", properties.getString("ad_sid"));
        assertEquals(3, properties.getInt("ad_type"));
        assertEquals(7, properties.getInt("ad_pid"));
    }

    @Test
    public void adEventLeavesOutAbsentAdFields() throws Exception {
        // A null sid and -1 for pid and type are expected to be left out, while position 4 is
        // still sent.
        LDTracking.setAdEvent(4, LDTracking.track_adClick, null, -1, -1);
        JSONObject properties = sentProperties();
        assertEquals(4, properties.getInt("ad_position"));
        assertFalse(properties.has("ad_sid"));
        assertFalse(properties.has("ad_type"));
        assertFalse(properties.has("ad_pid"));
    }
}
