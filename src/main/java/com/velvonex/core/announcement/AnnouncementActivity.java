/*
 * Shows an announcement title and content that arrive as intent extras, and records an open event
 * when created. On close it finishes and notifies the listener that AnnouncementAction stored.
 * initListener and initView use the views looked up in initVariable, so they depend on it having
 * run first.
 */
package com.velvonex.core.announcement;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.base.statistics.VelvonexStatisticsUtil;
import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.core.base.BaseActivity;

public class AnnouncementActivity extends BaseActivity {

    private ImageView mClose;

    /**
     * Extra keys that AnnouncementAction writes when it starts this screen.
     */
    public static final String TITLE = "TITLE";

    public static final String CONTENT = "CONTENT";

    private TextView mTitle;

    private TextView mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged on each creation, so a recreated screen logs the event again.
        VelvonexStatisticsUtil.getInstance().saveEvent(AnnouncementActivity.this, "placate_notice_pop_open");
    }

    @Override
    public void initVariable() {
        mClose = findViewById(ResourceUtils.getId(this, "jh_close"));
        mTitle = findViewById(ResourceUtils.getId(this, "jh_announcement_title"));
        mContent = findViewById(ResourceUtils.getId(this, "jh_announcement_content"));
    }

    @Override
    public void initListener() {
        // In this class only the close view is given this click listener, so onClick handles
        // closing.
        mClose.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // getExtras() must be non-null, which holds when the screen is started by
        // AnnouncementAction because it puts both extras.
        mTitle.setText(getIntent().getExtras().getString(TITLE));
        mContent.setText(getIntent().getExtras().getString(CONTENT));
    }

    @Override
    public int getContentView() {
        return ResourceUtils.getLayoutId(this, "jh_activity_announcement");
    }

    @Override
    public void onClick(View view) {
        // Closing finishes the screen before notifying, so the listener runs after this screen has
        // been asked to finish. A screen restored in a new process has no listener to notify.
        finish();
        if (AnnouncementAction.getAnnouncementListener() != null) {
            AnnouncementAction.getAnnouncementListener().onAnnouncementClosed();
        }
    }
}
