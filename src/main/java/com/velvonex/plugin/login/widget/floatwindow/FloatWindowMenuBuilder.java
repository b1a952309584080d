/*
 * Collects the look and behaviour settings of a floating menu window, together with its
 * first-level menu items, and passes them to FloatWindow. A caller constructs it with an Activity,
 * chains setters (each returns this same builder), adds items by position, then calls build. build
 * hands the builder itself to FloatWindow.getInstance. Items sit in a map keyed by position. The
 * Activity is also used to derive the vertical offset from the display height while the screen is
 * in portrait.
 */
package com.velvonex.plugin.login.widget.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.velvonex.base.utils.CommonUtils;
import com.velvonex.plugin.login.bean.LevelOneFloatMenuItem;

import java.util.HashMap;
import java.util.Map;

public class FloatWindowMenuBuilder {
    /**
     * 背景圆角
     */
    private int mBackgroundRadius = 100;
    /**
     * 背景色
     */
    private int mBackgroundColor = 0;
    /**
     * logo宽度
     */
    private int mLogoWidth = 50;
    /**
     * logo资源id
     */
    private int mLogoRes;
    /**
     * logo左边间隔
     */
    private int marginLogoLeft = 0;
    /**
     * logo右边间隔
     */
    private int marginLogoRight = 0;
    /**
     * item icon大小
     */
    private int mItemIconSize = 22;
    /**
     * item 文字大小
     */
    private int mItemTextSize = 10;
    /**
     * item 左边间隔
     */
    private int mItemMarginLeft = 15;
    /**
     * item 右边间隔
     */
    private int mItemMarginRight = 6;
    /**
     * item 上边间隔
     */
    private int mItemMarginTop = 5;
    /**
     * item 下边间距
     */
    private int mItemMarginBottom = 0;
    /**
     * 文字上边间隔
     */
    private int mTextMarginTop = 1;
    /**
     * 浮标显示位置
     */
    private int mDefPositionShow = 1;
    /**
     * 浮标距离纵向距边框高度
     */
    private int mDefOffsetY = 70;
    /**
     * 浮标透明度
     */
    private float mViewAlpha = 0.5f;
    /**
     * 浮标旋转
     */
    private boolean mRotateLogo = false;
    /**
     * logo居中
     */
    private boolean mCenterInLogo = true;
    /**
     * 浮标缩进时间
     */
    private int millisInFuture = 6;
    /**
     * 缩进后浮标区域长度
     */
    private int mHideLogoSize = 20;
    /**
     * 动画只显示一次
     */
    private boolean onceShow = false;
    /**
     * Activity given at construction; getDefOffsetY uses it both to check the screen orientation
     * and to look up the WindowManager.
     */
    private Activity mActivity;

    /**
     * Menu items keyed by their position; being a HashMap, iterating it does not follow key order,
     * so position has to be read from the key rather than from iteration order.
     */
    private Map<Integer, LevelOneFloatMenuItem> menuItemMap;

    /**
     * The map is created here so addMenuItem can be called straight after construction without any
     * setter being used first.
     */
    public FloatWindowMenuBuilder(Activity activity) {
        menuItemMap = new HashMap<>();
        this.mActivity = activity;
    }

    /**
     * Adding a second item at a position already in the map replaces the earlier item instead of
     * adding both; returns this so calls can be chained with the setters.
     */
    public FloatWindowMenuBuilder addMenuItem(int position, LevelOneFloatMenuItem menuItem) {
        menuItemMap.put(position, menuItem);
        return this;
    }

    public Activity getmActivity() {
        return mActivity;
    }

    public int getBackgroundRadius() {
        return mBackgroundRadius;
    }

    public FloatWindowMenuBuilder setBackgroundRadius(int mBgRadius) {
        this.mBackgroundRadius = mBgRadius;
        return this;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public FloatWindowMenuBuilder setBackgroundColor(int mBgColor) {
        this.mBackgroundColor = mBgColor;
        return this;
    }

    public int getLogoWidth() {
        return mLogoWidth;
    }

    public FloatWindowMenuBuilder setLogoWidth(int mLogoWdith) {
        this.mLogoWidth = mLogoWdith;
        return this;
    }

    public int getLogoRes() {
        return mLogoRes;
    }

    public FloatWindowMenuBuilder setLogoRes(int mLogoRes) {
        this.mLogoRes = mLogoRes;
        return this;
    }

    public int getMarginLogoLeft() {
        return marginLogoLeft;
    }

    public FloatWindowMenuBuilder setMarginLogoLeft(int marginLogoLeft) {
        this.marginLogoLeft = marginLogoLeft;
        return  this;
    }

    public int getMarginLogoRight() {
        return marginLogoRight;
    }

    public FloatWindowMenuBuilder setMarginLogoRight(int marginLogoRight) {
        this.marginLogoRight = marginLogoRight;
        return this;
    }

    public int getItemIconSize() {
        return mItemIconSize;
    }

    public FloatWindowMenuBuilder setItemIconSize(int mItemIconSize) {
        this.mItemIconSize = mItemIconSize;
        return this;
    }

    public int getItemTextSize() {
        return mItemTextSize;
    }

    public FloatWindowMenuBuilder setItemTextSize(int mItemTextSize) {
        this.mItemTextSize = mItemTextSize;
        return this;
    }

    public int getItemMarginLeft() {
        return mItemMarginLeft;
    }

    public FloatWindowMenuBuilder setItemMarginLeft(int mItemMarginLeft) {
        this.mItemMarginLeft = mItemMarginLeft;
        return  this;
    }

    public int getItemMarginRight() {
        return mItemMarginRight;
    }

    public FloatWindowMenuBuilder setItemMarginRight(int mItemMarginRight) {
        this.mItemMarginRight = mItemMarginRight;
        return this;
    }

    public int getItemMarginTop() {
        return mItemMarginTop;
    }

    public FloatWindowMenuBuilder setItemMarginTop(int mItemMarginTop) {
        this.mItemMarginTop = mItemMarginTop;
        return this;
    }

    public int getItemMarginBottom() {
        return mItemMarginBottom;
    }

    public FloatWindowMenuBuilder setItemMarginBottom(int mItemMarginBottom) {
        this.mItemMarginBottom = mItemMarginBottom;
        return this;
    }

    public int getTextMarginTop() {
        return mTextMarginTop;
    }

    public FloatWindowMenuBuilder setTextMarginTop(int mTextMarginTop) {
        this.mTextMarginTop = mTextMarginTop;
        return this;
    }

    public int getDefPositionShow() {
        return mDefPositionShow;
    }

    public FloatWindowMenuBuilder setDefPositionShow(int mDefPositionShow) {
        this.mDefPositionShow = mDefPositionShow;
        return  this;
    }

    /**
     * In portrait the stored offset is ignored and recomputed as one sixth of the display height,
     * for example 1920 / 6 = 320; only in landscape is the stored value (default 70, or whatever
     * setDefOffsetY gave) returned.
     */
    public int getDefOffsetY() {
        if (!CommonUtils.isScreenOrientationLandscape(mActivity)) {
            WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
            // Integer division drops any remainder, so a height of 1000 gives 166. The result is
            // written back into the field, so a later call made in landscape returns this
            // portrait-derived value rather than the default.
            mDefOffsetY = wm.getDefaultDisplay().getHeight()/6;
        }
        return mDefOffsetY;
    }

    /**
     * A value set here only survives while the screen is in landscape, because the next portrait
     * call to getDefOffsetY overwrites it.
     */
    public FloatWindowMenuBuilder setDefOffsetY(int mDefOffsetY) {
        this.mDefOffsetY = mDefOffsetY;
        return this;
    }

    public float getViewAlpha() {
        return mViewAlpha;
    }

    public FloatWindowMenuBuilder setViewAlpha(float mViewAlpha) {
        this.mViewAlpha = mViewAlpha;
        return this;
    }

    public boolean isRotateLogo() {
        return mRotateLogo;
    }

    public FloatWindowMenuBuilder setRotateLogo(boolean mRotateLogo) {
        this.mRotateLogo = mRotateLogo;
        return this;
    }

    public boolean isCenterInLogo() {
        return mCenterInLogo;
    }

    public FloatWindowMenuBuilder setCenterInLogo(boolean mCenterInLogo) {
        this.mCenterInLogo = mCenterInLogo;
        return this;
    }

    public int getMillisInFuture() {
        return millisInFuture;
    }

    public FloatWindowMenuBuilder setMillisInFuture(int millisInFuture) {
        this.millisInFuture = millisInFuture;
        return this;
    }

    public int getHideLogoSize() {
        return mHideLogoSize;
    }

    public FloatWindowMenuBuilder setHideLogoSize(int mHideLogoSize) {
        this.mHideLogoSize = mHideLogoSize;
        return this;
    }

    public boolean isOnceShow() {
        return onceShow;
    }

    public FloatWindowMenuBuilder setOnceShow(boolean onceShow) {
        this.onceShow = onceShow;
        return this;
    }

    /**
     * Returns the builder's own map, not a copy, so changes the caller makes to it are seen by the
     * builder and by anything holding the builder.
     */
    public Map<Integer, LevelOneFloatMenuItem> getMenuItemMap() {
        return menuItemMap;
    }

    /**
     * Replaces the whole map, dropping items added earlier through addMenuItem; later addMenuItem
     * calls then write into the map passed here. Passing null makes any later addMenuItem throw a
     * NullPointerException.
     */
    public FloatWindowMenuBuilder setMenuItemMap(Map<Integer, LevelOneFloatMenuItem> menuItemMap) {
        this.menuItemMap = menuItemMap;
        return this;
    }

    /**
     * Passes this builder by reference rather than a snapshot of its values, so the settings and
     * items should be in place before this call.
     */
    public FloatWindow build() {
        return FloatWindow.getInstance(this);
    }
}
