/*
 * Renders a card showing a user's account name and password into a bitmap and saves it as a JPEG
 * under a "velvonex" folder on external storage. save picks one of two layouts and a matching
 * height depending on whether the logo is shown, then fills the two text views. viewToBitmap
 * measures, lays out and draws the detached view at an exact size. saveImage writes the file,
 * records an analytics event and asks the media scanner to index the result.
 */
package com.velvonex.plugin.login.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velvonex.base.bean.User;
import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.base.utils.DensityUtil;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.MetaInfo;
import com.velvonex.sdk.mkt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Screenshot {
    private Screenshot() {
    }

    public static void save(Activity activity, User user) {
        View view;
        // The width is always 320dp. The height is 271dp with the logo or 230dp without it,
        // matching the layout that was inflated.
        int width = DensityUtil.dip2px(activity, 320.0f);
        int height;
        if (MetaInfo.hasShowLogo(activity)) {
            view = LayoutInflater.from(activity).inflate(R.layout.jh_screen_shot_with_logo,
                    null, false);
            height = DensityUtil.dip2px(activity, 271.0f);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.jh_screen_shot_no_logo,
                    null, false);
            height = DensityUtil.dip2px(activity, 230.0f);
        }
        TextView account = (TextView) view.findViewById(R.id.jh_account);
        TextView password = (TextView) view.findViewById(R.id.jh_password);
        account.setText("账号：" + user.getUserName());
        password.setText("密码：" + user.getPassword());

        Bitmap bitmap = viewToBitmap(view, width, height);
        saveImage(activity, bitmap);
    }

    private static Bitmap viewToBitmap(View view, int width, int height) {
        // EXACTLY specs force the detached view to the requested size. Without measure and layout
        // it would have zero width and height, and createBitmap rejects zero dimensions.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // ARGB_4444 stores 2 bytes per pixel, half of ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private static void saveImage(Activity activity, Bitmap bitmap) {
        // The folder is created on the first save if it does not already exist.
        File appDir = new File(Environment.getExternalStorageDirectory(), "velvonex");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // The millisecond timestamp in the name keeps successive saves from overwriting each
        // other.
        String fileName = "velvonex" + System.currentTimeMillis() + ".jpg";
        File f = new File(appDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG,
                    100, fos);
            // The analytics event is recorded only after compress runs inside the try block. On an
            // IOException the early return skips both the event and the scanner broadcast.
            AnalysisUtils.getInstance().saveAnalysisEvent(activity
                    , "jhsdk_first_fast_screenshot");
            fos.flush();
        } catch (IOException e) {
            Log.e(e.toString());
            // No file to scan.
            return;
        }
        // Asks the media scanner to index the new file so it shows up in gallery apps.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(new File(f.getPath()))));
    }
}
