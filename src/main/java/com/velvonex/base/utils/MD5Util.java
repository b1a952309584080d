package com.velvonex.base.utils;

import android.content.Context;

import com.google.gson.Gson;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class MD5Util {

    /**
     * MD5 (lower-case hex) of "key=value&..." over the keys in order, strings as they are and other
     * values as JSON, with the client key appended. An existing "sign" entry is left out, so a
     * retry that signs the same map again does not sign the old sign.
     */
    public static String getSignValue(Map<String, Object> params, Context context) {
        Gson gson = new Gson();
        StringBuilder content = new StringBuilder();
        // TreeMap sorts keys case-sensitively, so "B" comes before "a", and a null key throws.
        // Example: {b=1, a="x"} gives "a=x&b=1&" and then the client key.
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(entry.getKey())) {
                continue;
            }
            Object value = entry.getValue();
            content.append(entry.getKey()).append('=')
                    .append(value instanceof String ? value : gson.toJson(value)).append('&');
        }
        content.append(MetaInfo.getClientKey(context));
        return md5(content.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the digest positive, and %032x pads leading zeros, so the hex is
            // always 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
