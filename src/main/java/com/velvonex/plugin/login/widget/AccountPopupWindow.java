/*
 * Drop-down list of saved accounts. The constructor inflates the list layout and stores the users
 * and listener. initView then attaches an ArrayAdapter that reads this window's mUsers directly
 * and sizes the popup, and initListener wires dismissal and item clicks. Choosing a row dismisses
 * the popup and reports that user. The delete icon opens a CommonDialog confirmation and reports
 * onAccountDelete. The window never removes users itself; the list changes only when updateUsers
 * swaps in a new one.
 */
package com.velvonex.plugin.login.widget;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvonex.base.bean.User;
import com.velvonex.base.utils.DensityUtil;
import com.velvonex.sdk.mkt.R;

import java.util.List;

public class AccountPopupWindow extends PopupWindow {
    private Context mContext;

    /**
     * Swaps the list reference the adapter reads and redraws the rows. The popup height from
     * initView is not recomputed, so crossing the four-user threshold keeps the old height.
     */
    public void updateUsers(List<User> users) {
        mUsers = users;
        mArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Holds the popup instead of a copy of the list, so every adapter call sees whichever list
     * updateUsers set last.
     */
    static class ArrayAdapter extends BaseAdapter {
        private Context mContext;
        private AccountPopupWindow mAccountPopupWindow;

        ArrayAdapter(Context context, AccountPopupWindow accountPopupWindow) {
            this.mContext = context;
            this.mAccountPopupWindow = accountPopupWindow;
        }

        @Override
        public int getCount() {
            return mAccountPopupWindow.mUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return mAccountPopupWindow.mUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        static class ViewHolder {
            TextView mAccount;
            ImageView mAccountDelete;

            ViewHolder(View view) {
                mAccount = (TextView) view.findViewById(R.id.jh_account);
                mAccountDelete = (ImageView) view.findViewById(R.id.jh_account_delete);
            }

        }

        @Override
        public View getView(int position, View convertView,final ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse their ViewHolder from the tag, which avoids repeated inflation
            // and findViewById calls.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.jh_popup_account_record_item,
                        parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.mAccount.setText(mAccountPopupWindow.mUsers.get(position).getUserName());
            // 删除按钮的id记录当前条目的位置
            viewHolder.mAccountDelete.setId(position);
            // The holder is captured so the confirm handler reads the delete icon's id when OK is
            // pressed. That id is the position set for the current binding.
            final ViewHolder holder = viewHolder;
            viewHolder.mAccountDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new CommonDialog(mContext).setTitle("确定删除登录信息？")
                            .setSingle(false)//设置为双按钮
                            .setPositiveBtnText("确定")
                            .setNegativeBtnText("取消")
                            .setOnPositiveClickListener(new CommonDialog.OnPositiveClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    // The user is looked up by the stored position only when OK is
                                    // pressed. It is passed to onAccountDelete without being
                                    // removed from mUsers.
                                    User user = mAccountPopupWindow.mUsers.get(holder.mAccountDelete.getId());
                                    mAccountPopupWindow.mOnStatusChangeListener.onAccountDelete(user);
                                }
                            }).show();
                }
            });
            return convertView;
        }

    }

    private ListView mListView;
    private List<User> mUsers;
    private ArrayAdapter mArrayAdapter;

    private void initListener() {
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Forwards every dismissal, whether from an outside touch, the back key or an item
                // selection.
                mOnStatusChangeListener.onDismiss();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dismiss() reports onDismiss through the dismiss listener.
                dismiss();

                // The dismiss call above fires onDismiss first, so the listener receives onDismiss
                // before onItemClick.
                mOnStatusChangeListener.onItemClick(mUsers.get(position));
            }
        });
    }

    private void initView() {
        mArrayAdapter = new ArrayAdapter(mContext, this);
        mListView.setAdapter(mArrayAdapter);
        // More than four users caps the height at 130dp so the list scrolls, e.g. 5 users give
        // 130dp while 3 users wrap their content.
        if (mUsers.size() > 4) {
            setHeight(DensityUtil.dip2px(mContext, 130.0f));
        } else {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setWidth(DensityUtil.dip2px(mContext, 284.0f));
        // A background plus focusable lets the popup close on an outside touch or the back key.
        setBackgroundDrawable(new PaintDrawable());
        setFocusable(true);
    }

    private OnStatusChangeListener mOnStatusChangeListener;

    public AccountPopupWindow(Context context, List<User> users, OnStatusChangeListener statusChangeListener) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.jh_popup_account_record_listview, null);

        setContentView(view);

        mContext = context;
        mUsers = users;
        mOnStatusChangeListener = statusChangeListener;
        mListView = (ListView) view.findViewById(R.id.jh_account_record_list_view);
        // Must run after mListView and mUsers are assigned, because it sets the adapter and reads
        // mUsers.size().
        initView();
        initListener();
    }

    public interface OnStatusChangeListener {
        void onDismiss();
        void onItemClick(User user);
        void onAccountDelete(User user);
    }
}
