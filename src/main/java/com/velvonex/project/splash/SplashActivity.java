/*
 * Shows each image in the splash assets folder in turn, full screen, then opens the activity named
 * in this activity's manifest meta-data and finishes. A single Timer posts a tick to the UI thread
 * every 1500 ms. Each tick either shows the next image or, once the list is used up, cancels the
 * timer and starts the main activity. mImageIndex is the only progress state, and it is changed
 * only on the UI thread.
 */
package com.velvonex.project.splash;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvonex.base.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 渠道闪屏Activity
 */

public class SplashActivity extends Activity {
    /**
     * Index of the next image in mImages; it moves forward by one on each tick that shows an
     * image.
     */
    private int mImageIndex = 0;
    private ImageView mView;
    private String[] mImages;
    private AssetManager mAssets;
    private Timer mTimer;

    /**
     * Hides the navigation bar on API 19 and later. Immersive sticky lets the bar reappear briefly
     * after a swipe and then hide again.
     */
    private void hideVirtualButtons() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mView = new ImageView(this);
        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mAssets = getAssets();
        try {
            // Images are shown in the order the asset manager lists them, not by any numbering in
            // their names.
            mImages = mAssets.list("splash");
        } catch (IOException e) {
            Log.e(e.toString());
        }

        LinearLayout linear = new LinearLayout(this);
        linear.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(linear, layoutParams);

        linear.addView(mView);
        // One timer drives both the slideshow and the hand-off to the main activity. It is
        // cancelled when the images run out or the screen is destroyed.
        final Timer timer = new Timer();
        mTimer = timer;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With three images, the ticks at 0, 1500 and 3000 ms show them and the
                        // tick at 4500 ms starts the main activity, so the last image stays up for
                        // a full period.
                        if (mImageIndex < mImages.length) {
                            String source = "splash/" + mImages[mImageIndex++];
                            // try-with-resources closes the stream after decoding. FIT_XY
                            // stretches the bitmap to fill the view without keeping its aspect
                            // ratio.
                            try (InputStream inputStream = mAssets.open(source)) {
                                mView.setImageBitmap(BitmapFactory.decodeStream(inputStream));
                                mView.setScaleType(ImageView.ScaleType.FIT_XY);
                            } catch (IOException e) {
                                Log.e(e.toString());
                            }
                        } else {
                            timer.cancel();
                            //发意图
                            try {
                                PackageManager packageManager = getPackageManager();
                                // The main activity's class name is read from this activity's own
                                // manifest entry and loaded by reflection, so the target is chosen
                                // in the manifest rather than in code.
                                ActivityInfo activityInfo = packageManager.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                                if (activityInfo.metaData != null) {
                                    String mainName = activityInfo.metaData.getString("prj.chameleon.intent.main");
                                    Intent intent = new Intent();
                                    intent.setClass(getApplicationContext(), Class.forName(mainName));
                                    startActivity(intent);
                                    finish();
                                }
                            } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
                                Log.e(e.toString());
                            }
                        }
                    }
                });
            }
        };
        //延迟0，每1500毫秒循环一次
        timer.schedule(timerTask, 0, 1500);
        hideVirtualButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so that no further ticks are posted if the screen goes away before the
        // images run out.
        mTimer.cancel();
    }
}
