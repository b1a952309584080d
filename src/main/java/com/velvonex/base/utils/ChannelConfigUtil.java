/*
 * Reads configuration from the app's assets and its manifest meta-data. getConfigJson turns a
 * whole asset file into a JSON object. The two version getters use it to take the version field
 * from mkt_agent_info.json or channel_config.json and cache the result in the shared instance.
 * readMeta looks up one meta-data entry of the running package. Callers reach all of this through
 * the instance that getInstance creates lazily.
 */
package com.velvonex.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelConfigUtil {

    private static ChannelConfigUtil mChannelConfig;

    private ChannelConfigUtil() {

    }

    private String mAgentVersion;

    private String mChannelVersion;


    /**
     * The method is synchronized on the class, so concurrent first calls still create only one
     * instance.
     */
    public static synchronized ChannelConfigUtil getInstance() {
        if (mChannelConfig == null) {
            synchronized (ChannelConfigUtil.class) {
                mChannelConfig = new ChannelConfigUtil();
            }
        }

        return mChannelConfig;
    }

    /**
     * Reads a whole asset file and parses it as one JSON object. Returns an empty object when the
     * file is missing, unreadable or not valid JSON; the error is only logged.
     */
    public JSONObject getConfigJson(Context context, String fileName) {
        JSONObject configJson = new JSONObject();
        try {
            StringBuilder stringBuilder = new StringBuilder();
            AssetManager assetManager = context.getAssets();
            // Lines are joined without their line breaks, which JSON treats as whitespace anyway.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufferedReader.close();
            configJson = new JSONObject(stringBuilder.toString());
        } catch (JSONException e) {
            Log.e("getConfigJson, JSONException. error=" + e.getMessage());
        } catch (IOException e) {
            Log.e("getConfigJson, IOException. error=" + e.getMessage());
        } catch (Exception e) {
            Log.e("getConfigJson, Exception. error=" + e.getMessage());
        }
        return configJson;
    }

    public String readMeta(Context context, String name) {
        String metaValue = "";
        try {
            // The method returns an empty string if the package cannot be found or has no
            // meta-data.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (applicationInfo.metaData != null) {
                // String.valueOf turns a missing key into the text "null", and turns non-string
                // values such as numbers into their string form.
                metaValue = String.valueOf(applicationInfo.metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(ex.toString());
        }
        return metaValue;
    }

    /**
     * The file is read again on every call while StrUtil.isEmpty reports the cached value as
     * empty, so a file with no version is re-read each time.
     */
    String getAgentVersion(Context context) {
        if (StrUtil.isEmpty(mAgentVersion)) {
            // A missing or invalid file gives an empty version.
            mAgentVersion = ChannelConfigUtil.getInstance().getConfigJson(context, "mkt_agent_info.json").optString("version");
        }
        return mAgentVersion;
    }


    public String getChannelVersion(Context context) {
        if (StrUtil.isEmpty(mChannelVersion)) {
            // Caches the same way as getAgentVersion; optString gives an empty string when the
            // version key is absent.
            mChannelVersion = ChannelConfigUtil.getInstance().getConfigJson(context, "channel_config.json").optString("version");
        }
        return mChannelVersion;
    }
}
