package com.velvonex.base.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class StrUtil {

    /**
     * Whitespace-only text is not empty.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Puts the text on the clipboard; the caller tells the user.
     */
    public static void copy(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever clip was there; the label is null.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
