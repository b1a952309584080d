/*
 * FileProvider subclass that turns a local file into a content Uri under an authority built from
 * the app's package name. It also checks whether this provider is declared in the manifest. It
 * uses the platform's FileProvider support library.
 */
package com.velvonex.core.update;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class VelvoNexProvider extends FileProvider {
    public static Uri uri(Context context, File file) {
        // The authority is the package name plus ".velvonex.fileprovider", for example
        // "com.example.game.velvonex.fileprovider". It must match the provider's manifest entry,
        // or getUriForFile fails.
        return getUriForFile(context, context.getPackageName() + ".velvonex.fileprovider",file);
    }

    @SuppressLint("WrongConstant")
    public static boolean isProviderRegistered(Context context) {
        // Below API 24 this reports false even when the provider is declared.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return false;
        ComponentName componentName = new ComponentName(context, VelvoNexProvider.class);
        try {
            ProviderInfo info = context.getPackageManager().getProviderInfo(componentName, PackageManager.GET_META_DATA);
            // getProviderInfo throws NameNotFoundException when the component is not in the
            // manifest, which falls through to false below.
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            // provider not declared in the manifest
        }
        return false;
    }
}
