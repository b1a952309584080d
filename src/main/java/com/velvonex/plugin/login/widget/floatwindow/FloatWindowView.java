/*
 * Builds a floating menu bar as a horizontal row holding one logo image and a container of menu
 * items, each item an icon stacked over white text. Builder.create copies sizes, margins, the logo
 * and the item map from a FloatWindowMenuBuilder, then calls updateView. updateView adds the logo
 * and builds one item layout per map key, but does not attach the items. showLogoLeft or
 * showLogoRight must then run to fill the item container, place it before or after the logo and
 * set its side margins. A tap on an item reports its map key through
 * OnItemClickListener.onItemClick, and a tap on the logo calls dismiss.
 */
package com.velvonex.plugin.login.widget.floatwindow;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvonex.base.utils.DensityUtil;
import com.velvonex.plugin.login.bean.LevelOneFloatMenuItem;
import com.velvonex.sdk.mkt.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 悬浮窗View
 */
public class FloatWindowView extends LinearLayout {

    private int mBackgroundRadius;
    private int mBackgroundColor;
    /**
     * Logo edge length in dp, used for both width and height, so the logo is always square.
     */
    private int mLogoWidth;
    private int mLogoRes;

    /**
     * Side margins in dp for the item container; showLogoLeft and showLogoRight apply them in
     * opposite order.
     */
    private int mMarginLogoLeft;
    private int mMarginLogoRight;

    /**
     * Icon edge length in dp, and the text size passed to TextView.setTextSize, which reads it as
     * scaled pixels (sp).
     */
    private int mItemIconSize;
    private int mItemTextSize;

    /**
     * Per-item margins in dp, set around each item layout; mTextMarginTop is the gap between an
     * icon and its text.
     */
    private int mItemMarginLeft;
    private int mItemMarginRight;
    private int mItemMarginTop;
    private int mItemMarginBottom;
    private int mTextMarginTop;

    private ImageView mIvLogo;
    /**
     * Row that holds the item layouts; only updateItemView fills and attaches it, updateView does
     * not.
     */
    private LinearLayout mLlMenuLayout;
    /**
     * Shared layout params for mLlMenuLayout; each showLogo call overwrites the start and end
     * margins and reapplies them.
     */
    private LayoutParams mMenuLayoutParams;

    /**
     * Item definitions keyed by menu id; the same key is passed to onItemClick and used in
     * mLinearLayoutMap.
     */
    private Map<Integer, LevelOneFloatMenuItem> mMenuItemMap = new HashMap<>();

    /**
     * Built item views by menu id, filled by initMenuItems and emptied by clearViews;
     * updateItemLogo looks items up here.
     */
    private Map<Integer, LinearLayout> mLinearLayoutMap = new HashMap<>();

    private OnItemClickListener mOnItemClickListener;

    public FloatWindowView(Context context) {
        this(context, null);
    }

    public FloatWindowView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FloatWindowView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    /**
     * Creates the logo view and the item container but adds neither to this view; updateView and
     * updateItemView do that.
     */
    private void initView() {
        mMenuLayoutParams = new LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams layoutParamsAll = new ViewGroup.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setLayoutParams(layoutParamsAll);

        // logo ImageView配置
        mIvLogo = new ImageView(getContext());
        // menu item(子菜单项),图片+文字的LinearLayout集合
        mLlMenuLayout = new LinearLayout(getContext());
        mLlMenuLayout.setGravity(Gravity.CENTER_VERTICAL);
        mLlMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Tapping the logo closes the menu through the listener; with no listener set, the tap
        // does nothing.
        mIvLogo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.dismiss();
                }
            }
        });
    }

    /**
     * Must run once, after all setters and before showLogoLeft or showLogoRight. A second call
     * without clearViews would add mIvLogo while it already has a parent, which Android rejects
     * with IllegalStateException.
     */
    public void updateView() {
        // 初始化ImageView，并加载默认Logo图片
        LayoutParams logoLayParams = new LayoutParams(
                DensityUtil.dip2px(getContext(), mLogoWidth),
                DensityUtil.dip2px(getContext(), mLogoWidth));
        mIvLogo.setLayoutParams(logoLayParams);
        mIvLogo.setBackgroundResource(mLogoRes);
        this.addView(mIvLogo);
        initMenuItems(); // 初始化Item
    }

    /**
     * Builds one vertical item layout per key in mMenuItemMap and stores it in mLinearLayoutMap.
     * None is attached here, so items stay hidden until updateItemView adds them; an empty map
     * leaves only the logo.
     */
    private void initMenuItems() {

        for (int key : mMenuItemMap.keySet()) {// LinearLayout集合
            LinearLayout menuItemLayout = new LinearLayout(getContext());
            LayoutParams itemLayoutParams = new LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are set in dp and converted to pixels separately for each side.
            itemLayoutParams.setMargins(
                    DensityUtil.dip2px(getContext(), mItemMarginLeft),
                    DensityUtil.dip2px(getContext(), mItemMarginTop),
                    DensityUtil.dip2px(getContext(), mItemMarginRight),
                    DensityUtil.dip2px(getContext(), mItemMarginBottom));
            menuItemLayout.setGravity(Gravity.CENTER);
            menuItemLayout.setOrientation(LinearLayout.VERTICAL);
            menuItemLayout.setLayoutParams(itemLayoutParams);
            ImageView itemImg = new ImageView(getContext());
            LayoutParams itemImgParams = new LayoutParams(
                    DensityUtil.dip2px(getContext(), mItemIconSize),
                    DensityUtil.dip2px(getContext(), mItemIconSize));
            // The icon is set as the background, so it stretches to fill the mItemIconSize square
            // instead of keeping its own proportions.
            itemImg.setBackgroundResource(
                    mMenuItemMap.get(key).getIconResId());
            itemImgParams.gravity = Gravity.CENTER_HORIZONTAL;
            itemImg.setLayoutParams(itemImgParams);
            TextView textView = new TextView(getContext());
            LayoutParams itemTextParams = new LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            itemTextParams.setMargins(0, DensityUtil.dip2px(getContext(),
                    mTextMarginTop), 0, 0);
            itemTextParams.gravity = Gravity.CENTER_HORIZONTAL;
            textView.setText(
                    mMenuItemMap.get(key).getMenuName());
            textView.setTextSize(mItemTextSize);
            textView.setTextColor(Color.WHITE);
            textView.setLayoutParams(itemTextParams);
            menuItemLayout.addView(itemImg);
            menuItemLayout.addView(textView);
            // Each listener keeps its own iteration's key, so every item reports its own menu id;
            // the listener field is read at click time, so one set later still works.
            menuItemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mOnItemClickListener) {
                        mOnItemClickListener.onItemClick(key);
                    }
                }
            });
            // An existing key is replaced, so the map holds at most one layout per menu id.
            mLinearLayoutMap.put(key, menuItemLayout);
        }
    }

    /**
     * Inserts the item container at index 0, ahead of the logo, with the right-side background
     * drawable. The configured sides are swapped and 20 pixels are added after conversion: if
     * dip2px returns 20 for mMarginLogoRight, the start margin becomes 40 pixels.
     */
    public void showLogoLeft() {
        Log.d("JHLOG", "showLogoLeft");
        this.setBackground(getResources().getDrawable(R.drawable.jh_float_background_right));
        this.updateItemView(false);
        mMenuLayoutParams
                .setMarginStart(DensityUtil.dip2px(getContext(), mMarginLogoRight)+20);
        mMenuLayoutParams
                .setMarginEnd(DensityUtil.dip2px(getContext(), mMarginLogoLeft)+20);
        mLlMenuLayout.setLayoutParams(mMenuLayoutParams);

    }

    /**
     * Appends the item container after the logo with the left-side background, using
     * mMarginLogoLeft as the start margin and mMarginLogoRight as the end margin, with no extra
     * pixels added.
     */
    public void showLogoRight() {
        Log.d("JHLOG", "showLogoRight");
        this.setBackground(getResources().getDrawable(R.drawable.jh_float_background_left));
        this.updateItemView(true);
        mMenuLayoutParams
                .setMarginStart(DensityUtil.dip2px(getContext(), mMarginLogoLeft));
        mMenuLayoutParams
                .setMarginEnd(DensityUtil.dip2px(getContext(), mMarginLogoRight));
        mLlMenuLayout.setLayoutParams(mMenuLayoutParams);
    }

    /**
     * Rebuilds the container from mLinearLayoutMap on every call, so it can run again each time
     * the side changes. true appends the container after the logo; false inserts it at index 0,
     * before the logo.
     */
    private void updateItemView(boolean isShowLeft) {

        // Items are detached first because a view can have only one parent when it is re-added
        // below.
        mLlMenuLayout.removeAllViews();
        // Detaching lets the container be re-added at a new index; if it is not yet a child,
        // removeView changes nothing.
        this.removeView(mLlMenuLayout);
        // Items appear in HashMap key iteration order, which does not follow insertion order.
        for (int key : mLinearLayoutMap.keySet()) {// LinearLayout集合
            mLlMenuLayout.addView(mLinearLayoutMap.get(key));
        }
        if (isShowLeft) {// 显示在左边,不需要调整显示位置
            this.addView(mLlMenuLayout);
        } else {
            this.addView(mLlMenuLayout, 0);
        }
    }

    /**
     * Stores the new resource, then detaches and re-adds the logo so it ends up as the last child.
     * If the container came before the logo, the order stays the same; otherwise the logo moves
     * behind the menu.
     */
    public void updateLogo(int logo) {
        setLogoRes(logo);
        this.removeView(mIvLogo);
        // logo ImageView配置
        LayoutParams logoLayParams = new LayoutParams(
                DensityUtil.dip2px(getContext(), mLogoWidth),
                DensityUtil.dip2px(getContext(), mLogoWidth));
        mIvLogo.setLayoutParams(logoLayParams);
        mIvLogo.setBackgroundResource(mLogoRes);
        this.addView(mIvLogo);
    }

    /**
     * Swaps the icon of one built item: child 0 is the ImageView added first in initMenuItems. An
     * id with no built item makes get return null, and the call throws NullPointerException.
     */
    public void updateItemLogo(int menuItemsId,int logo) {
        mLinearLayoutMap.get(menuItemsId).getChildAt(0).setBackgroundResource(logo);
    }

    public void setmOnItemClickListener(
            OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setBackgroundRadius(int mBackgroundRadius) {
        this.mBackgroundRadius = mBackgroundRadius;
    }

    /**
     * Overrides View.setBackgroundColor to store the value without calling super, so it does not
     * change the background this view draws.
     */
    @Override
    public void setBackgroundColor(int mBackgroundColor) {
        this.mBackgroundColor = mBackgroundColor;
    }

    public void setLogoWidth(int mLogoWidth) {
        this.mLogoWidth = mLogoWidth;
    }

    public void setLogoRes(int mLogoRes) {
        this.mLogoRes = mLogoRes;
    }

    /**
     * Removes the items, the container and the logo and drops the built items. mMenuItemMap and
     * the settings are kept, so updateView followed by a showLogo call can rebuild the menu.
     */
    public void clearViews() {
        mLlMenuLayout.removeAllViews();
        mLinearLayoutMap.clear();
        this.removeAllViews();
    }

    /**
     * The map is kept by reference, not copied; its keys become the menu ids reported on click.
     */
    public void setmMenuItemMap(Map<Integer, LevelOneFloatMenuItem> mMenuItemMap) {
        this.mMenuItemMap = mMenuItemMap;
    }

    public void setmMarginLogoLeft(int mMarginLogoLeft) {
        this.mMarginLogoLeft = mMarginLogoLeft;
    }

    public void setmMarginLogoRight(int mMarginLogoRight) {
        this.mMarginLogoRight = mMarginLogoRight;
    }

    public void setItemIconSize(int mItemIconSize) {
        this.mItemIconSize = mItemIconSize;
    }

    public void setItemTextSize(int mItemTextSize) {
        this.mItemTextSize = mItemTextSize;
    }

    public void setItemMarginLeft(int mItemMarginLeft) {
        this.mItemMarginLeft = mItemMarginLeft;
    }

    public void setItemMarginRight(int mItemMarginRight) {
        this.mItemMarginRight = mItemMarginRight;
    }

    public void setItemMarginTop(int mItemMarginTop) {
        this.mItemMarginTop = mItemMarginTop;
    }

    public void setItemMarginBottom(int mItemMarginBottom) {
        this.mItemMarginBottom = mItemMarginBottom;
    }

    public void setmTextMarginTop(int mTextMarginTop) {
        this.mTextMarginTop = mTextMarginTop;
    }

    /**
     * dismiss is called when the logo is tapped, and onItemClick, with the item's map key, when an
     * item is tapped.
     */
    public interface OnItemClickListener {
        public void onItemClick(int menuId);
        public void dismiss();
    }

    static final class Builder {
        private OnItemClickListener mOnItemClickListener;
        private FloatWindowMenuBuilder mFloatMenuBuilder;

        Builder setBuilder(FloatWindowMenuBuilder builder) {
            this.mFloatMenuBuilder = builder;
            return this;
        }

        Builder setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
            return this;
        }

        /**
         * setBuilder must be called first, or mFloatMenuBuilder is null here and create throws.
         * Settings are copied before updateView reads them, and the caller still has to call
         * showLogoLeft or showLogoRight to show the items.
         */
        FloatWindowView create() {
            FloatWindowView floatMenuView = new FloatWindowView(mFloatMenuBuilder.getmActivity());
            floatMenuView.setBackgroundRadius(mFloatMenuBuilder.getBackgroundRadius());
            floatMenuView.setBackgroundColor(mFloatMenuBuilder.getBackgroundColor());
            floatMenuView.setLogoWidth(mFloatMenuBuilder.getLogoWidth());
            floatMenuView.setLogoRes(mFloatMenuBuilder.getLogoRes());
            floatMenuView.setmMenuItemMap(mFloatMenuBuilder.getMenuItemMap());
            floatMenuView.setmOnItemClickListener(this.mOnItemClickListener);
            floatMenuView.setmMarginLogoLeft(mFloatMenuBuilder.getMarginLogoLeft());
            floatMenuView.setmMarginLogoRight(mFloatMenuBuilder.getMarginLogoRight());
            floatMenuView.setItemIconSize(mFloatMenuBuilder.getItemIconSize());
            floatMenuView.setItemTextSize(mFloatMenuBuilder.getItemTextSize());
            floatMenuView.setItemMarginLeft(mFloatMenuBuilder.getItemMarginLeft());
            floatMenuView.setItemMarginRight(mFloatMenuBuilder.getItemMarginRight());
            floatMenuView.setItemMarginTop(mFloatMenuBuilder.getItemMarginTop());
            floatMenuView.setItemMarginBottom(mFloatMenuBuilder.getItemMarginBottom());
            floatMenuView.setmTextMarginTop(mFloatMenuBuilder.getTextMarginTop());
            floatMenuView.updateView();
            return floatMenuView;
        }
    }
}
