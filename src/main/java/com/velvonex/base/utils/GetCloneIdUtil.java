/*
 * Finds a clone ID that is encoded in the name of a marker entry inside the app's own APK. The APK
 * at sourceDir is opened as a zip and its entries are scanned for the first name starting with
 * "META-INF/JHCloneId". The text after that name's first underscore becomes the ID.
 */
package com.velvonex.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 处理多渠道打包的cloneid
 */

public class GetCloneIdUtil {
    /**
     * The private constructor allows only static use.
     */
    private GetCloneIdUtil() {

    }


    /**
     * 读取apk中META-INF下的cloneId
     *
     * @param context
     * @return
     */
    public static String getCloneId(Context context) {
        String cloneId = "";
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String cloneIdEntryName = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/JHCloneId")) {
                    cloneIdEntryName = entryName;
                    Log.d("entryName = " + entryName);
                    break;
                }
            }
        } catch (IOException e) {
            Log.e(e.toString());
        } finally {
            // Closing in finally releases the zip handle even after a read error.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    Log.e(e.toString());
                }
            }
        }

        if (!StrUtil.isEmpty(cloneIdEntryName)) {
            // The ID is everything after the first underscore, so "META-INF/JHCloneId_42" gives
            // "42". With no underscore, indexOf gives -1 and substring(0) keeps the whole name.
            // When no entry matches, the result stays empty.
            int underscoreIndex = cloneIdEntryName.indexOf("_");
            cloneId = cloneIdEntryName.substring(underscoreIndex + 1);
            Log.d("cloneId = " + cloneId);
        }
        return cloneId;
    }
}
