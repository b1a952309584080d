/*
 * Shows the progress of the forced update download. initView starts a background thread that polls
 * DownLoadManager for the stored id every 500 ms and posts the value to a main-thread Handler. The
 * Handler updates the bar and finishes the screen at 100. A negative value means the task is no
 * longer found, and it makes the Handler show an uncancellable dialog whose only button exits the
 * process.
 */
package com.velvonex.core.update;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.core.base.BaseActivity;

/*
 * 描述: 强制更新进展界面
 */
public class ForceUpdateProcessActivity extends BaseActivity {

    /**
     * Handler message kinds: a progress value carried in obj, or a lost download.
     */
    private static final int DOWNLOADING = 1;
    private static final int DOWNLOAD_INTERRUPT = 2;

    /**
     * The no-argument constructor binds to the Looper of the thread that builds the activity, the
     * main thread, so handleMessage may touch views.
     */
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADING:
                    // obj is an Integer boxed by the polling thread; the cast unboxes it.
                    int process = (int) msg.obj;
                    mDownloadProgress.setProgress(process);
                    if (process == 100) {
                        finish();
                    }
                    break;

                case DOWNLOAD_INTERRUPT:
                    // Not cancellable by back or outside taps, so exiting is the only way out.
                    new AlertDialog.Builder(mContext)
                            .setMessage("您已强制关闭强更下载")
                            .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Ends the whole process, not just this screen.
                                    System.exit(0);
                                }
                            })
                            .setCancelable(false)
                            .show();
                    break;
            }
        }
    };
    private ProgressBar mDownloadProgress;
    private TextView mPackageSize;
    private long mDownloadId;
    public static final String PACKAGE_SIZE = "PACKAGE_SIZE";

    /**
     * 初始化传递过来的参数
     */
    @Override
    public void initVariable() {
        mDownloadProgress = findViewById(ResourceUtils.getId(this, "jh_download_process"));
        mPackageSize = findViewById(ResourceUtils.getId(this, "jh_package_size"));

        // Read once here and used by the polling thread, so a download started later under a new
        // id is not followed.
        mDownloadId = SharedPreferencesHelper.getLong(mContext, "UPDATE_DOWNLOAD_ID");
    }

    @Override
    public void initListener() {

    }

    /**
     * 设置显示内容
     */
    @Override
    public void initView() {
        // The starter must supply extras with PACKAGE_SIZE; the size string is shown as given.
        mPackageSize.setText(String.format("更新包大小：%s", getIntent().getExtras().getString(PACKAGE_SIZE)));

        Thread myThread = new Thread() {
            @Override
            public void run() {

                // Loops until progress is negative or reaches 100.
                while (true) {
                    int process = DownLoadManager.getInstance(mContext)
                            .queryDownloadProcess(mDownloadId);

                    Message message = myHandler.obtainMessage();
                    // -100 from queryDownloadProcess means no row exists for the id.
                    if (process < 0) {
                        message.what = DOWNLOAD_INTERRUPT;
                        myHandler.sendMessage(message);
                        break;
                    }

                    // Queries a second time, so the value sent can differ from the one just
                    // checked. The 100 test below uses this second value.
                    message.obj = DownLoadManager.getInstance(mContext)
                            .queryDownloadProcess(mDownloadId);
                    message.what = DOWNLOADING;
                    myHandler.sendMessage(message);
                    // At 100 the screen finishes, and polling ends with it.
                    if ((int) message.obj == 100) {
                        break;
                    }
                    try {
                        // Polls every half second. An interrupt restores the thread's flag and the
                        // loop keeps polling.
                        sleep(500);
                    } catch (InterruptedException e) {
                        currentThread().interrupt();
                        e.printStackTrace();
                    }
                    // With no Runnable target, Thread.run does nothing here.
                    super.run();
                }
            }
        };

        myThread.start();
    }

    @Override
    public int getContentView() {
        return ResourceUtils.getLayoutId(this, "jh_activity_force_update_process");
    }
}
