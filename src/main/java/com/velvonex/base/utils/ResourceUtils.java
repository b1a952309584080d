package com.velvonex.base.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's package, for code that is not built against its R.
 */
public class ResourceUtils {

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    /**
     * Returns 0 when no resource of that name and type exists, so callers check before using the
     * id.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
