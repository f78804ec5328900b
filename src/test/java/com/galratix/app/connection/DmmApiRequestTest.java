/*
 * Feeds raw JSON bodies to DmmApiRequest.parseNetworkResponse and checks whether Volley gets a
 * success or an error. The request is built once per test instance with a listener that records
 * into seen. The test itself inspects only the returned Response.
 */
package com.galratix.app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.galratix.app.NativeApplication;
import com.galratix.app.vrplayer.entity.GetServerTimeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** How DmmApiRequest turns a response into onResponse, onErrorResponse or a Volley error. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NativeApplication.class)
public class DmmApiRequestTest {
    /**
     * The listener fills this single slot with "ok" plus the date, or "error" plus the message.
     */
    private final String[] seen = new String[1];
    /**
     * parseNetworkResponse is called directly, so nothing is sent to this address.
     */
    private final DmmApiRequest<GetServerTimeEntity> request = new DmmApiRequest<>("http://127.0.0.1/", "Digital_Util_Date.getCurrentDatetime",
            new HashMap<>(), "app", "key", GetServerTimeEntity.class, new DmmListener<GetServerTimeEntity>() {
        @Override
        public void onResponse(GetServerTimeEntity response) {
            seen[0] = "ok " + response.currentDate;
        }

        @Override
        public void onErrorResponse(DmmApiError error) {
            seen[0] = "error " + error.getErrorMessage();
        }
    }, null);

    private Response<?> parse(String json) {
        // The UTF-8 bytes are wrapped in a NetworkResponse with Volley's default status and
        // headers.
        return request.parseNetworkResponse(new NetworkResponse(json.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void nonNumericOrNestedErrorIsParseError() {
        // A false event with a text code is not a success, and the code appears in the error
        // message; an object in place of the code also fails.
        Response<?> text = parse("{\"event\":false,\"error\":\"E210004\"}");
        assertFalse(text.isSuccess());
        assertTrue(text.error.getMessage().contains("E210004"));
        assertFalse(parse("{\"event\":false,\"error\":{\"code\":1}}").isSuccess());
    }
}
