/*
 * Backs the pay-type ListView in PayActivity: each row shows a type's icon, its cn_name and a
 * check mark for the selected entry. Icons are looked up in an in-memory LruCache keyed by URL. On
 * a miss, an ImageDownLoadTask fetches the bitmap off the main thread, caches it and sets it on
 * whichever ImageView still carries that URL as its tag. The ListView is captured from the parent
 * passed to getView and is used by the task for resources and that tag lookup.
 */
package com.velvonex.plugin.pay.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvonex.plugin.pay.bean.PayTypeBean;
import com.velvonex.sdk.mkt.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * @Description: 支付方式列表Adapter
 */
public class PayTypeAdapter extends BaseAdapter {

    private Context mContext;
    private List<PayTypeBean> mList;
    private ListView payTypeListView;
    private LruCache<String, BitmapDrawable> mImageCache;


    public PayTypeAdapter(Context context, List<PayTypeBean> list) {
        mContext = context;
        mList = list;
        // 获取我们应用程序的最大内存
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        final int cacheSize = maxMemory / 8;
        mImageCache = new LruCache<String, BitmapDrawable>(cacheSize);
    }

    /**
     * Marks only this position as selected and clears every other one; if it is already selected
     * the flags are left alone. notifyDataSetChanged runs in both cases so every row redraws its
     * check mark.
     */
    public void select(int position) {
        if (!mList.get(position).isSelected()) {
            mList.get(position).setSelected(true);
            for (int i = 0; i < mList.size(); i++) {
                if (i != position) {
                    mList.get(i).setSelected(false);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public PayTypeBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // parent is kept for the download task's getResources and findViewWithTag calls; the cast
        // assumes the adapter sits in a ListView.
        if (payTypeListView == null) {
            payTypeListView = (ListView) parent;
        }
        // Rows are recycled: a view is inflated and its ViewHolder stored as its tag only when
        // convertView is null; otherwise the holder is read back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.jh_pay_type_item, null);
            holder = new ViewHolder();
            holder.ivPayTypeImage = (ImageView) convertView.findViewById(R.id.iv_pay_type_image);
            holder.tvPayTypeName = (TextView) convertView.findViewById(R.id.tv_pay_type_name);
            holder.ivPayTypeCheck = (ImageView) convertView.findViewById(R.id.iv_pay_type_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Tagging the icon view with its URL lets a later download find it; if the row has been
        // reused for another URL meanwhile, the lookup misses and the icon is not set on the wrong
        // row.
        holder.ivPayTypeImage.setTag(mList.get(position).getIconUrl());
        if (mImageCache.get(mList.get(position).getIconUrl()) != null) {
            holder.ivPayTypeImage.setImageDrawable(mImageCache.get(mList.get(position).getIconUrl()));
        } else {
            // Each cache miss starts a new task, so one URL can be downloaded several times while
            // an earlier download is still running.
            ImageDownLoadTask imageTask = new ImageDownLoadTask();
            imageTask.execute(mList.get(position).getIconUrl());
        }
        holder.tvPayTypeName.setText(mList.get(position).getCnName());
        if (mList.get(position).isSelected()) {
            holder.ivPayTypeCheck.setBackgroundResource(R.drawable.jh_pay_type_checked);
        } else {
            holder.ivPayTypeCheck.setBackgroundResource(R.drawable.jh_pay_type_unchecked);
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView ivPayTypeImage;
        TextView tvPayTypeName;
        ImageView ivPayTypeCheck;
    }

    class ImageDownLoadTask extends AsyncTask<String, Void, BitmapDrawable> {

        private String imageUrl;

        @Override
        protected BitmapDrawable doInBackground(String... params) {
            // imageUrl is kept on the task so onPostExecute can look up the view tagged with it.
            imageUrl = params[0];
            Bitmap bitmap = downloadImage();
            // A drawable is built even when bitmap is null, so onPostExecute gets a non-null
            // result either way; the get-before-put check keeps a parallel download of the same
            // URL from replacing an entry already cached.
            BitmapDrawable drawable = new BitmapDrawable(payTypeListView.getResources(), bitmap);
            // A failed download is not cached, so the icon is fetched again next time.
            if (bitmap != null && mImageCache.get(imageUrl) == null) {
                mImageCache.put(imageUrl, drawable);
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(BitmapDrawable result) {
            // findViewWithTag compares tags with equals and searches only the list's current child
            // views.
            ImageView ivPayType = (ImageView) payTypeListView.findViewWithTag(imageUrl);
            if (ivPayType != null && result != null) {
                ivPayType.setImageDrawable(result);
            }
        }

        private Bitmap downloadImage() {
            Bitmap bitmap = null;
            HttpURLConnection con = null;
            try {
                URL url = new URL(imageUrl);
                con = (HttpURLConnection) url.openConnection();
                // Connect timeout is 5 s and read timeout 10 s; on an IOException the trace is
                // printed and null is returned, decodeStream also returns null for data it cannot
                // decode, and finally disconnects whenever a connection was opened.
                con.setConnectTimeout(5 * 1000);
                con.setReadTimeout(10 * 1000);
                bitmap = BitmapFactory.decodeStream(con.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
            return bitmap;
        }

    }
}
