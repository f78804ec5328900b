/*
 * Signs request parameters: getJson turns the map into JSON with Gson, and getHash runs
 * HMAC-SHA256, keyed with the key's UTF-8 bytes, over that JSON's UTF-8 bytes.
 */
package com.galratix.app.connection;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the "params" form field (JSON) and its "authkey" (HMAC-SHA256 hex of that text).
 */
public class DmmApiParams {
    public static String getJson(Map<String, Object> params) {
        return new Gson().toJson(params);
    }

    public static String getHash(String json, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(json.getBytes(StandardCharsets.UTF_8))) {
                // Two lower-case hex digits per byte give 64 characters for the 32-byte MAC; a
                // negative byte such as -1 prints as ff.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
