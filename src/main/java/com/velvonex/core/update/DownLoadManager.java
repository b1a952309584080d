/*
 * Wraps the system DownloadManager to fetch an update APK into the public Downloads folder, track
 * it, and hand it to the package installer. startDownload enqueues the request and saves its id
 * under UPDATE_DOWNLOAD_ID. checkStatus and installApk read that id back, and so do the completion
 * receiver and the progress screen. Pause, resume and restart first check each task's status, then
 * write raw columns to the downloads content provider. getInstance must be called with a Context
 * before any other method, since that call obtains the shared system service.
 */
package com.velvonex.core.update;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.velvonex.base.utils.DeviceInfo;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.SharedPreferencesHelper;

import java.io.File;
import java.util.Formatter;
import java.util.Locale;

/*
下载类
 */
public class DownLoadManager {

    private static DownLoadManager instance = null;
    /**
     * Static and set only on the first getInstance call, so contexts passed to later calls are not
     * used.
     */
    private static DownloadManager mDownloadManager;
    /**
     * Results of checkStatus: the file is ready, the task was resumed or is still going, or
     * nothing usable exists and a new download is needed.
     */
    static final int DOWNLOAD_SUCCESS = 1;
    static final int DOWNLOAD_PROCESS = 2;
    static final int DOWNLOAD_NEVER = 3;

    private DownLoadManager() {
    }

    public static DownLoadManager getInstance(Context context) {
        if (instance == null) {
            mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            instance = new DownLoadManager();
        }
        return instance;
    }

    /**
     * 判断指定路径下确认存在该文件
     */
    private static boolean hasFile(String fileUri) {
        File file = new File(fileUri);
        return file.exists();
    }

    /**
     * 检查上次下载任务的状态，未完成的任务尝试继续下载
     */
    int checkStatus(Context context) {
        // Starts as DOWNLOAD_SUCCESS, which is kept only when the task succeeded and its file is
        // still on disk.
        int checkReturn = DOWNLOAD_SUCCESS;
        long downloadId = SharedPreferencesHelper.getLong(context, "UPDATE_DOWNLOAD_ID");
        Log.e("checkStatusToDownload, the downloadId is " + downloadId);
        // queryDownloadStatus returns -1 for an unknown id. It also removes a failed task as a
        // side effect, so a failed record is already gone when the else branch reports
        // DOWNLOAD_NEVER.
        int status = queryDownloadStatus(downloadId);
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            boolean fileIsExist = hasFile(getFileUri(downloadId).replace("file://", ""));
            if (!fileIsExist) {
                mDownloadManager.remove(downloadId);
                checkReturn = DOWNLOAD_NEVER;
            }
        } else if (status != DownloadManager.STATUS_FAILED && status != -1) {
            //下载未完成，尝试继续
            resumeDownload(context, downloadId);
            // Reported as in progress even when resumeDownload declines because the task is
            // pending or running rather than paused.
            checkReturn = DOWNLOAD_PROCESS;
        } else {
            //下载失败或查询不到任务
            checkReturn = DOWNLOAD_NEVER;
        }
        return checkReturn;
    }

    /**
     * 开始下载请求
     */
    void startDownload(Context context, String fileName, String downloadUrl) {
        Log.d("startDownload");
        // Overwrites any earlier stored id, so afterwards only the newest task is tracked.
        long downloadId = downloadApk(downloadUrl, fileName);
        Log.d("downloadId is " + downloadId);
        SharedPreferencesHelper.save(context, "UPDATE_DOWNLOAD_ID", downloadId);
    }

    /**
     * 下载的核心代码
     */
    private long downloadApk(String apkDownloadUrl, String apkName) {
        Log.e("downloadApk");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkDownloadUrl));
        // The file name doubles as the notification title and, below, as the name in the shared
        // Downloads directory.
        request.setTitle(apkName);
        request.setVisibleInDownloadsUi(true);
        // Wi-Fi and mobile data are both allowed, but not while roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setDescription("正在为您更新游戏，请稍候...");
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);
        // enqueue returns the id that identifies this task in every later query and provider
        // update.
        return mDownloadManager.enqueue(request);
    }

    /**
     * 根据id查询下载的状态
     */
    private int queryDownloadStatus(long... downloadId) {
        //通过下载的id查找
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        // Filters by all the given ids but reads only the first row, so with several ids the
        // status is that of whichever row comes first.
        Cursor c = mDownloadManager.query(query);
        // -1 is not a DownloadManager status, so it marks a null cursor or no matching task.
        int status = -1;

        if (c != null && c.moveToFirst()) {
            status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    Log.d("强更下载状态：STATUS_PAUSED");
                    //暂停
                    break;
                case DownloadManager.STATUS_PENDING:
                    Log.d("强更下载状态：STATUS_PENDING");
                    break;
                case DownloadManager.STATUS_RUNNING:
                    Log.d("强更下载状态：STATUS_RUNNING");
                    //正在下载，不做任何事情
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Log.d("强更下载状态：下载完成");
                    //完成
                    break;
                // A failed task is removed here, so a later query for the same id finds no row and
                // returns -1.
                case DownloadManager.STATUS_FAILED:
                    Log.d("强更下载状态：STATUS_FAILED");
                    //清除已下载的内容，重新下载
                    mDownloadManager.remove(downloadId);
                    break;
            }
        } else {
            Log.d("查询不到id");
        }

        // Closed on both paths, including when moveToFirst found no row.
        if (c != null) {
            c.close();
        }
        return status;
    }

    /**
     * 获取下载的百分比
     */
    int queryDownloadProcess(long downloadId) {
        //通过下载的id查找
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = mDownloadManager.query(query);
        // -100 means no row for the id. ForceUpdateProcessActivity treats any negative value as an
        // interrupted download.
        int progress = -100;
        if (c != null && c.moveToFirst()) {
            int size = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            int downloaded = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            c.close();
            // Locale.US 保证小数点为 "."，否则 parseFloat 在部分语言环境下会失败
            Formatter formatter = new Formatter(Locale.US);
            // An unknown total size (-1) counts as no progress yet.
            formatter.format("%.2f", size > 0 ? (float) downloaded / (float) size : 0f);
            // The ratio is rounded to two decimals before scaling. For example, 1234 of 5000 bytes
            // is 0.2468, which formats as "0.25" and becomes 25. Likewise 4999 of 5000 formats as
            // "1.00" and becomes 100.
            progress = (int) (Float.parseFloat(formatter.toString()) * 100);
            formatter.close();
        }

        // When a row was found, c was already closed above, so this call matters for the no-row
        // case.
        if (c != null) {
            c.close();
        }

        return progress;
    }

    /**
     * 重新开始一个暂停的下载
     */
    private void resumeDownload(Context context, long... ids) {
        Log.e("resumeDownload");
        // Refuses the whole batch if any task is not paused, logging the first offending id and
        // writing nothing.
        Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(ids));
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_PAUSED) {
                    Log.e("Cann only resume a paused download: "
                            + cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
                    return;
                }
            }
        } finally {
            cursor.close();
        }

        // Updates the rows for the ids through the downloads content provider. It sets status to
        // the pending value and control to run so the task is queued again.
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
        values.put(Downloads.COLUMN_CONTROL, Downloads.CONTROL_RUN);
        context.getContentResolver().update(Downloads.CONTENT_URI, values,
                getWhereClauseForIds(ids), getWhereArgsForIds(ids));
    }

    /**
     * 重新开始已完成或失败的下载
     */
    public void restartDownload(Context context, long... ids) {
        // Only successful or failed tasks may restart. Any other status aborts with nothing
        // written.
        Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(ids));
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED) {
                    Log.e("Cannot restart incomplete download: "
                            + cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
                    return;
                }
            }
        } finally {
            cursor.close();
        }

        // Clears the byte counts (-1 as the total) and the stored file path, then marks the task
        // pending so it downloads again from zero.
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_CURRENT_BYTES, 0);
        values.put(Downloads.COLUMN_TOTAL_BYTES, -1);
        values.putNull(Downloads.DATA);
        values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
        context.getContentResolver().update(Downloads.CONTENT_URI, values,
                getWhereClauseForIds(ids), getWhereArgsForIds(ids));
    }

    /**
     * 暂停指定的下载
     */
    public void pauseDownload(Context context, long... ids) {
        // Only running or pending tasks may be paused. Any other status aborts with nothing
        // written.
        Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(ids));
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status != DownloadManager.STATUS_RUNNING
                        && status != DownloadManager.STATUS_PENDING) {
                    Log.e("Can only pause a running download: "
                            + cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
                    return;
                }
            }
        } finally {
            cursor.close();
        }

        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_CONTROL, Downloads.CONTROL_PAUSED);
        values.put(Downloads.COLUMN_NO_INTEGRITY, 1);
        context.getContentResolver().update(Downloads.CONTENT_URI, values,
                getWhereClauseForIds(ids), getWhereArgsForIds(ids));
    }

    /**
     * Builds one placeholder per id, matching getWhereArgsForIds in the same order. For ids {7, 9}
     * it gives "(_id = ? OR _id = ? )" with args {"7", "9"}, and for no ids it gives "()".
     */
    private String getWhereClauseForIds(long[] ids) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("(");
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                whereClause.append("OR ");
            }
            whereClause.append(DownloadManager.COLUMN_ID);
            whereClause.append(" = ? ");
        }
        whereClause.append(")");
        return whereClause.toString();
    }

    private String[] getWhereArgsForIds(long[] ids) {
        String[] whereArgs = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            whereArgs[i] = Long.toString(ids[i]);
        }
        return whereArgs;
    }

    /**
     * 下载成功时调用
     * 安装对应路径下的 apk 文件
     */
    void installApk(Context context) {
        // Reads the stored id, so it installs whatever the most recent startDownload fetched.
        long downloadId = SharedPreferencesHelper.getLong(context, "UPDATE_DOWNLOAD_ID");
        String fileUri = getFileUri(downloadId);
        // getFileUri gives "" when no task matches, and the column value may be null, so both
        // cases skip the install.
        if (fileUri != null && !fileUri.equals("")) {
            Intent intent = new Intent();
            //执行动作
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            File file = new File(fileUri.replace("file://", ""));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(context, DeviceInfo.getApkPackageName(context) + ".velvonex.fileprovider", file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }

            // Required when context is not an Activity, for example the broadcast receiver's
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        }
    }

    private String getFileUri(long downloadId) {
        // Starts as "" so an unknown id yields an empty string. A matching row's value is returned
        // as stored, which may be null.
        String fileUri = "";
        // Set the task id here
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);

        // Search across status of file download
        Cursor c = mDownloadManager.query(query);
        if (c != null) {
            if (c.moveToFirst()) {
                fileUri = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
            }
        }

        if (c != null) {
            c.close();
        }

        Log.e("getFileUri, the fileUri is " + fileUri);
        return fileUri;
    }

    /**
     * Column names and values of the system downloads provider, used by the raw updates above.
     * They are not part of the public DownloadManager API.
     */
    private static class Downloads {
        static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

        static final String COLUMN_STATUS = "status";
        static final int STATUS_PENDING = 190;
        static final String COLUMN_CONTROL = "control";
        static final String COLUMN_CURRENT_BYTES = "current_bytes";
        static final String COLUMN_TOTAL_BYTES = "total_bytes";
        static final String COLUMN_NO_INTEGRITY = "no_integrity";
        static final int CONTROL_RUN = 0;
        static final int CONTROL_PAUSED = 1;
        static final String DATA = "_data";
    }
}
