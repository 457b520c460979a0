/*
 * Runs real OkHttp calls through LogInterceptor against a MockWebServer and reads what it wrote to
 * the Android log through ShadowLog. BaseCommonUtil.isDev is switched on in setUp and off in
 * tearDown, because the interceptor logs only while it is true. Each test checks both that the
 * response body still reaches the caller and what text appears under LogInterceptor.TAG.
 */
package com.fendedex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xlhd.basecommon.utils.BaseCommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class LogInterceptorTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Added with addInterceptor; the redirect test expects the URL it logs to be the one reached
     * after the redirect.
     */
    private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new LogInterceptor()).build();

    @Before
    public void setUp() throws Exception {
        server.start();
        BaseCommonUtil.isDev = true;
    }

    @After
    public void tearDown() throws Exception {
        BaseCommonUtil.isDev = false;
        server.shutdown();
    }

    /**
     * Queues the body and returns what the caller reads, which shows the interceptor left the
     * response body readable.
     */
    private String call(Request request, String served) throws Exception {
        server.enqueue(new MockResponse().setBody(served));
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }

    private String logs() {
        StringBuilder all = new StringBuilder();
        // Joins every message for the tag with newlines, so a match works whether the interceptor
        // logs one message or several.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogInterceptor.TAG)) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    @Test
    public void logsGetAndPostAndHandsResponseOn() throws Exception {
        // The URL logged is the final one, after the redirect.
        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/final?a=1"));
        assertEquals("{\"ok\":1}", call(new Request.Builder().url(server.url("/start")).build(), "{\"ok\":1}"));
        // A GET has no body, so "requestBody:" is followed by an empty line.
        assertTrue(logs().contains("method:GET\nurl:" + server.url("/final?a=1") + "\nrequestBody:\n\n"));
        assertTrue(logs().contains("网络响应:{\"ok\":1}"));

        RequestBody body = RequestBody.create(MediaType.get("text/plain"), "name=x");
        assertEquals("posted", call(new Request.Builder().url(server.url("/post")).post(body).build(), "posted"));
        assertTrue(logs().contains("method:POST\nurl:" + server.url("/post") + "\nrequestBody:\nname=x"));
        assertTrue(logs().contains("网络响应:posted"));
    }

    @Test
    public void logsAWholeBodyLargerThanOneRead() throws Exception {
        StringBuilder big = new StringBuilder();
        // Builds 13,890 characters: 20 for 0–9, 270 for 10–99, 3,600 for 100–999 and 10,000 for
        // 1000–2999. The trailing "\n" in the assertion shows the logged body is whole, with
        // nothing cut off.
        for (int i = 0; i < 3000; i++) {
            big.append(i).append(',');
        }
        assertEquals(big.toString(), call(new Request.Builder().url(server.url("/big")).build(), big.toString()));
        assertTrue(logs().contains("网络响应:" + big + "\n"));
    }

    @Test
    public void logsNothingUnlessDev() throws Exception {
        // Turns the flag off before the call, overriding setUp.
        BaseCommonUtil.isDev = false;
        assertEquals("quiet", call(new Request.Builder().url(server.url("/")).build(), "quiet"));
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(LogInterceptor.TAG);
        assertTrue(items.isEmpty());
    }
}
