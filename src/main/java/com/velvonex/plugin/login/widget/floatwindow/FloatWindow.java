/*
 * Puts a draggable float ball straight into the Activity's decor view, together with a hidden menu
 * row. A single shared instance is built through getInstance. A tap hides the ball and opens the
 * menu at the ball's height, on its docked side. Closing the menu calls showFloat, which restores
 * the ball and restarts the idle timer; when that timer fires, mTuck fades the ball and slides
 * most of it past the screen edge. A drag cancels the timer, moves the ball, and on release snaps
 * it to whichever half holds its centre. Everything starts hidden, so a caller must call showFloat
 * to make it appear.
 */
package com.velvonex.plugin.login.widget.floatwindow;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velvonex.base.utils.DensityUtil;

/**
 * The float ball over the game, on the Activity's own window: a logo that can be dragged and
 * docks to the nearer side, fades and tucks into the edge when left alone, and opens the menu row
 * (FloatWindowView) when tapped. Each build after destroyFloat makes a new one.
 */
public class FloatWindow {
    /**
     * Cleared only by destroyFloat; until then getInstance hands back the same window and ignores
     * the builder it is given.
     */
    private static FloatWindow sFloatWindow;

    private final FloatWindowMenuBuilder mBuilder;
    private final FrameLayout mDecorView;
    private final ImageView mLogo;
    private final FloatWindowView mMenuView;
    private final FrameLayout.LayoutParams mLogoParams;
    private final FrameLayout.LayoutParams mMenuParams;
    private final int mLogoSize;
    /**
     * Read once when the window is built; docking and tucking measure against this value.
     */
    private final int mScreenWidth;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * This decides both the side the ball snaps to and the side it tucks into; it is set at
     * construction and after each drag.
     */
    private boolean mDockLeft;
    private OnMenuClickListener mOnMenuClickListener;

    private final Runnable mTuck = new Runnable() {
        @Override
        public void run() {
            // Leaves getHideLogoSize dp showing. For example, with a 96 px logo and 32 px to keep,
            // hidden is 64, and the ball shifts by -64 when docked left or +64 when docked right.
            int hidden = mLogoSize - DensityUtil.dip2px(mLogo.getContext(), mBuilder.getHideLogoSize());
            mLogo.setAlpha(mBuilder.getViewAlpha());
            mLogo.setTranslationX(mDockLeft ? -hidden : hidden);
        }
    };

    public interface OnMenuClickListener {
        void onItemClick(int position);

        void onShowMenu();
    }

    public static FloatWindow getInstance(FloatWindowMenuBuilder builder) {
        if (sFloatWindow == null) {
            sFloatWindow = new FloatWindow(builder);
        }
        return sFloatWindow;
    }

    private FloatWindow(FloatWindowMenuBuilder builder) {
        mBuilder = builder;
        Activity activity = builder.getmActivity();
        mDecorView = (FrameLayout) activity.getWindow().getDecorView();
        mLogoSize = DensityUtil.dip2px(activity, builder.getLogoWidth());
        mScreenWidth = DensityUtil.getScreenWidth(activity);
        // A value of 1 docks the ball left; any other value docks it right.
        mDockLeft = builder.getDefPositionShow() == 1;
        mLogoParams = new FrameLayout.LayoutParams(mLogoSize, mLogoSize, Gravity.TOP | Gravity.LEFT);
        // The default offset is used as pixels, with no dip conversion, unlike the logo width.
        mLogoParams.topMargin = builder.getDefOffsetY();
        mLogoParams.leftMargin = mDockLeft ? 0 : mScreenWidth - mLogoSize;
        mLogo = new ImageView(activity);
        mLogo.setOnTouchListener(new DragListener());
        mLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        mMenuView = new FloatWindowView.Builder().setBuilder(builder)
                .setmOnItemClickListener(new FloatWindowView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int menuId) {
                        // Read at click time: the manager sets its listener after showFloat.
                        if (mOnMenuClickListener != null) {
                            mOnMenuClickListener.onItemClick(menuId);
                        }
                    }

                    @Override
                    public void dismiss() {
                        showFloat();
                    }
                }).create();
        mMenuParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The menu is added before the logo, so the logo is drawn above it in the FrameLayout.
        mDecorView.addView(mMenuView, mMenuParams);
        mDecorView.addView(mLogo, mLogoParams);
        // Both views start gone; nothing is visible until showFloat is called.
        hideFloat();
    }

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        mOnMenuClickListener = onMenuClickListener;
    }

    public void setLogoBackground(int resId) {
        mLogo.setBackgroundResource(resId);
        // The menu row is given the same image, so it matches the ball.
        mMenuView.updateLogo(resId);
    }

    public void setItemBackground(int position, int resId) {
        mMenuView.updateItemLogo(position, resId);
    }

    /**
     * Shows the ball, collapsed, and tucks it into the edge after the builder's idle seconds.
     */
    public void showFloat() {
        mMenuView.setVisibility(View.GONE);
        mLogo.setVisibility(View.VISIBLE);
        // Undoes any fade or slide left by an earlier tuck.
        mLogo.setAlpha(1f);
        mLogo.setTranslationX(0);
        // Removing the pending tuck first keeps repeated calls from stacking timers.
        mHandler.removeCallbacks(mTuck);
        // The builder value is multiplied by 1000, so it is taken as seconds; 5 gives a tuck after
        // 5000 ms. The long literal keeps the product out of int overflow.
        mHandler.postDelayed(mTuck, mBuilder.getMillisInFuture() * 1000L);
    }

    public void hideFloat() {
        // Cancelled here so a pending tuck does not alter a ball that has been hidden.
        mHandler.removeCallbacks(mTuck);
        mLogo.setVisibility(View.GONE);
        mMenuView.setVisibility(View.GONE);
    }

    public void destroyFloat() {
        hideFloat();
        mMenuView.clearViews();
        mDecorView.removeView(mMenuView);
        mDecorView.removeView(mLogo);
        // With the field cleared, the next getInstance builds a fresh window and adds new views.
        sFloatWindow = null;
    }

    /**
     * Opens the menu row at the ball's height, the logo on the side the ball is docked to.
     */
    private void showMenu() {
        // No tuck runs while the menu is open; showFloat schedules a new one when the menu closes.
        mHandler.removeCallbacks(mTuck);
        if (mDockLeft) {
            mMenuView.showLogoRight();
        } else {
            mMenuView.showLogoLeft();
        }
        // The row is anchored to the ball's docked edge and copies its top margin, so it opens
        // where the ball was.
        mMenuParams.gravity = Gravity.TOP | (mDockLeft ? Gravity.LEFT : Gravity.RIGHT);
        mMenuParams.topMargin = mLogoParams.topMargin;
        mMenuView.setLayoutParams(mMenuParams);
        mLogo.setVisibility(View.GONE);
        mMenuView.setVisibility(View.VISIBLE);
        if (mOnMenuClickListener != null) {
            mOnMenuClickListener.onShowMenu();
        }
    }

    /**
     * Moves the ball with the finger once it passes the touch slop, then docks it to the nearer
     * side. A touch that does not move is left to the click listener.
     */
    private class DragListener implements View.OnTouchListener {
        private float mDownX;
        private float mDownY;
        private int mStartLeft;
        private int mStartTop;
        private boolean mDragging;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mHandler.removeCallbacks(mTuck);
                    mLogo.setAlpha(1f);
                    mLogo.setTranslationX(0);
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mStartLeft = mLogoParams.leftMargin;
                    mStartTop = mLogoParams.topMargin;
                    mDragging = false;
                    // Returning false on down lets the view's own handling go on, so a touch
                    // without movement still ends in a click.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - mDownX;
                    float dy = event.getRawY() - mDownY;
                    // Movement inside the touch slop is not yet a drag and is left to the click
                    // handling.
                    if (!mDragging && Math.hypot(dx, dy) < ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                        return false;
                    }
                    mDragging = true;
                    // Clears the pressed state left by the down, since this gesture is now a drag.
                    view.setPressed(false);
                    mLogoParams.leftMargin = mStartLeft + (int) dx;
                    // Only the top is clamped, at 0; the left margin follows the finger freely
                    // until release.
                    mLogoParams.topMargin = Math.max(0, mStartTop + (int) dy);
                    mLogo.setLayoutParams(mLogoParams);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!mDragging) {
                        // A touch with no drag returns false, so the click listener sees the up
                        // and opens the menu.
                        return false;
                    }
                    // The ball's centre is compared with the screen's centre. With a 1080 px
                    // screen and a 96 px ball, a left margin of 400 gives 448 < 540 and docks
                    // left; 500 gives 548 and docks right at 984.
                    mDockLeft = mLogoParams.leftMargin + mLogoSize / 2 < mScreenWidth / 2;
                    mLogoParams.leftMargin = mDockLeft ? 0 : mScreenWidth - mLogoSize;
                    mLogo.setLayoutParams(mLogoParams);
                    // showFloat restarts the idle timer from the new docked spot.
                    showFloat();
                    return true;
                default:
                    return false;
            }
        }
    }
}
