/*
 * Reads a text asset line by line into one StringBuilder, joining lines with CRLF. Read errors are
 * swallowed, and both readers are closed in the finally block.
 */
package com.velvonex.core.utils;

import android.content.Context;

import com.velvonex.base.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {

    /**
     * Never throws: a missing or unreadable asset yields an empty builder, which callers report as
     * blank.
     */
    public static StringBuilder readAssetsFile(Context context, String fileName) {
        StringBuilder fileContent = new StringBuilder("");
        InputStreamReader streamReader = null;
        BufferedReader reader = null;
        try {
            // A missing asset throws here; the empty catch below keeps whatever was read so far,
            // which is nothing in that case.
            streamReader = new InputStreamReader(context.getAssets().open(fileName));
            reader = new BufferedReader(streamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                // A separator is added only once something is held: lines a and b give a, CRLF, b,
                // with no trailing CRLF, and blank lines before the first text are dropped.
                if (!fileContent.toString().equals(""))
                    fileContent.append("\r\n");
                fileContent.append(line);
            }
        } catch (IOException e) {
        } finally {
            // Each reader is closed in its own try, so a failure on the first still lets the
            // second be closed; close errors are only logged.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(e.toString());
                }
            }
            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (IOException e) {
                    Log.e(e.toString());
                }
            }
        }

        return fileContent;
    }
}
