/*
 * Hosts the personal-center pages as a stack. initView adds the root page, and pages change by
 * swapping which child is in the layout while an ArrayDeque records the visit order. addView is
 * overridden to push each page it adds, so the three navigation methods keep the deque head and
 * the shown child in step. Closing, from the close icon or from a page, also notifies the listener
 * given at construction.
 */
package com.velvonex.plugin.login.floatmenu.ui.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvonex.base.utils.CommonUtils;
import com.velvonex.plugin.login.bean.LevelOneFloatMenuItem;
import com.velvonex.plugin.login.floatmenu.FloatMenuManager;
import com.velvonex.plugin.login.floatmenu.OnItemMenuCloseListener;
import com.velvonex.plugin.login.floatmenu.ui.BaseContainerLayout;
import com.velvonex.plugin.login.utils.NotchScreenUtil;
import com.velvonex.sdk.mkt.R;

import java.util.ArrayDeque;

/**
 * 个人中心容器
 */
public class PersonalCenterContainer extends BaseContainerLayout {
    //关闭个人中心
    private ImageView mClose;
    //个人中心菜单项
    private LevelOneFloatMenuItem mPersonal;
    //个人中心关闭时的回调
    private OnItemMenuCloseListener mOnItemMenuCloseListener;
    //已填充的View栈，栈顶为当前显示的View
    private ArrayDeque<View> mFillViews;
    //悬浮菜单管理器
    private FloatMenuManager mFloatMenuManager;

    public FloatMenuManager getFloatMenuManager() {
        return mFloatMenuManager;
    }

    /**
     * 构造
     *
     * @param context                 上下文
     * @param personal                个人中心菜单项
     * @param floatMenuManager        悬浮菜单管理器
     * @param onItemMenuCloseListener 个人中心关闭时的回调
     */
    public PersonalCenterContainer(Context context, LevelOneFloatMenuItem personal, FloatMenuManager floatMenuManager, OnItemMenuCloseListener onItemMenuCloseListener) {
        super(context);
        mPersonal = personal;
        mFloatMenuManager = floatMenuManager;
        mOnItemMenuCloseListener = onItemMenuCloseListener;
    }

    /**
     * 初始化变量
     */
    @Override
    public void initVariable() {
        mClose = (ImageView) findViewById(R.id.jh_close);
        // The deque must exist before any addView(View) call, since the override pushes into it.
        mFillViews = new ArrayDeque<>();
    }

    /**
     * 设置监听器
     */
    @Override
    public void initListener() {
        mClose.setOnClickListener(this);
    }

    /**
     * 处理业务
     */
    @Override
    public void initView() {
        // The root page is pushed like any other, so PersonalView sits at the bottom of the deque.
        addView(new PersonalView(mContext, this));
    }

    /**
     * 获取父类View
     */
    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_personal_center_container, this);
        // In landscape with a positive notch height, the spacer is shown with width equal to that
        // height and full parent height; otherwise it keeps its layout visibility.
        if (CommonUtils.isScreenOrientationLandscape(mContext) && NotchScreenUtil.getNotchScreenHeight(mContext) > 0) {
            View notchView = findViewById(R.id.jh_notch_view);
            notchView.setVisibility(VISIBLE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(NotchScreenUtil.getNotchScreenHeight(mContext), RelativeLayout.LayoutParams.MATCH_PARENT);
            notchView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.jh_close) {
            close();
        }
    }

    /**
     * 关闭个人中心
     */
    @Override
    protected void close() {
        // The base close runs before the listener is notified; the listener must be non-null.
        super.close();
        mOnItemMenuCloseListener.onClosed();
    }

    /**
     * 给整个个人中心填充View
     *
     * @param view 子View
     */
    @Override
    public void addView(View view) {
        // Pushing before super.addView makes the new page the deque head, which peek and pop treat
        // as the current page.
        mFillViews.push(view);
        super.addView(view);
    }

    /**
     * 获取个人中心菜单项
     */
    public LevelOneFloatMenuItem getPersonal() {
        return mPersonal;
    }

    /**
     * 连接个人中心（页面切换）
     *
     * @param newView 要替换的View
     */
    public void goNextView(View newView) {
        // The current page leaves the layout but stays on the deque: [Personal] followed by
        // goNextView(Modify) gives [Modify, Personal].
        removeView(mFillViews.peek());
        addView(newView);
    }

    /**
     * 连接个人中心（页面切换），当前View出栈，返回时不会再回到它
     *
     * @param newView 要替换的View
     */
    public void goNextViewAndPopCurrentView(View newView) {
        // The current page is popped too: [Bind, Personal] followed by
        // goNextViewAndPopCurrentView(Already) gives [Already, Personal], so back skips Bind.
        removeView(mFillViews.pop());
        addView(newView);
    }

    /**
     * 切换到前一个View
     */
    public void backFrontView() {
        // Needs at least two pages, since ArrayDeque.pop throws NoSuchElementException when empty.
        // The previous page is popped and re-pushed by addView, so [Modify, Personal] becomes
        // [Personal].
        View currentView = mFillViews.pop();
        View frontView = mFillViews.pop();
        removeView(currentView);
        addView(frontView);
    }
}
