/*
 * Checks the parameters RequestContent's builder produces. With signing on, the common game,
 * channel, package, ad, device and time entries are added, and sign holds a lowercase 32-digit hex
 * digest. With signing off, the map goes out as given. signOf recomputes the expected sign with
 * MD5Util over every field except sign.
 */
package com.velvonex.base.network.base;

import android.content.Context;

import com.google.gson.Gson;
import com.velvonex.base.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestContentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private RequestContent request(Map<String, Object> params, boolean sign) {
        return new RequestContent.RequestContentBuilder().addContext(context).requestUrl("https://sdk-server.example/x")
                .addParams(params).setRequireSign(sign).build();
    }

    /**
     * Works on a sorted copy so the caller's map keeps its sign, and drops sign so a sign never
     * covers itself.
     */
    private String signOf(Map<String, Object> params) {
        Map<String, Object> unsigned = new TreeMap<>(params);
        unsigned.remove("sign");
        return MD5Util.getSignValue(unsigned, context);
    }

    @Test
    public void signedRequestCarriesTheCommonBlocksAndASignOverThem() {
        Map<String, Object> params = request(new TreeMap<String, Object>(), true).getParams();
        String json = new Gson().toJson(params);
        assertTrue(json, json.contains("\"game\":{\"game_id\":\"1001\""));
        assertTrue(json, json.contains("\"channel\":{\"channel_id\":\"2001\",\"channel_version\":\"1.0.0\"}"));
        assertTrue(json, json.contains("\"package\":{\"package_id\":\"3001\",\"package_name\":\"com.galrevex.shjjh\"}"));
        assertTrue(json, json.contains("\"ad\":{\"ad_id\":\"0\"}"));
        assertTrue(params.containsKey("device"));
        assertTrue(params.containsKey("time"));
        assertTrue(((String) params.get("sign")).matches("[0-9a-f]{32}"));
    }

    @Test
    public void retrySignsTheFieldsAgainButNotTheOldSign() {
        Map<String, Object> params = new TreeMap<>();
        params.put("user_id", "42");
        RequestContent content = request(params, true);
        String first = (String) content.getParams().get("sign");
        assertEquals(signOf(params), first);

        // A second getParams call signs the fields again, and its sign still equals signOf over
        // the fields without the earlier sign.
        Map<String, Object> retried = content.getParams();
        assertEquals(signOf(retried), retried.get("sign"));

        // Changing a field after getParams leaves the old sign in place, so the sign is made when
        // getParams runs, not when a value changes.
        retried.put("user_id", "43");
        assertNotEquals(retried.get("sign"), signOf(retried));
    }

    @Test
    public void unsignedRequestIsSentAsGiven() {
        Map<String, Object> params = new TreeMap<>();
        params.put("event", "click");
        Map<String, Object> sent = request(params, false).getParams();
        // Only the event entry is sent: no common blocks and no sign.
        assertEquals(1, sent.size());
        assertFalse(sent.containsKey("sign"));
    }
}
