/*
 * Shows a fixed list of four question-and-answer pairs, built in initView and rendered through a
 * BaseAdapter that recycles row views with a view holder. The text is hard-coded, so the list
 * never changes after initView sets the adapter. No listeners are attached and clicks are ignored.
 * An analytics event is recorded whenever the view is attached to a window.
 */
package com.velvonex.plugin.login.floatmenu.ui.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.sdk.mkt.R;

import java.util.ArrayList;
import java.util.List;

public class FAQView extends BaseRelativeLayout {


    private ListView mListView;

    private CustomerServiceContainer mCustomerServiceContainer;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        AnalysisUtils.getInstance().saveAnalysisEvent(mContext, "jhsdk_service_faq");
    }

    public FAQView(Context context, CustomerServiceContainer customerServiceContainer) {
        super(context);
        mCustomerServiceContainer = customerServiceContainer;
        setLayoutParams(mCustomerServiceContainer.getFillViewLayoutParams());
    }

    @Override
    public void initVariable() {
        mListView = (ListView) findViewById(R.id.jh_faq_list_view);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initView() {
        // Items are added in display order, and the adapter maps each list position straight to
        // this index.
        List<FAQItem> faqItems = new ArrayList<>();
        FAQItem faqItem = new FAQItem();
        faqItem.title = "如何绑定手机号";
        faqItem.content = "在个人中心可以看到手机绑定状态，如果提示未绑定，请及时绑定手机号，绑定过程需要手机接受验证码信息。";
        faqItems.add(faqItem);

        faqItem = new FAQItem();
        faqItem.title = "如何修改绑定手机号";
        faqItem.content = "在个人中心可以看到手机绑定状态，如果原手机号可用，可以换绑手机号，换绑过程需要原手机号接受验证信息。请注意换绑的新手机号必须未绑定过其他游戏账号，否则换绑失败。";
        faqItems.add(faqItem);

        faqItem = new FAQItem();
        faqItem.title = "如何修改/重置密码";
        faqItem.content = "在个人中心可以通过验证旧的登录密码来修改密码。如果旧密码忘记可以通过绑定手机号重置密码，重置过程需要绑定的手机号接受验证信息。";
        faqItems.add(faqItem);

        faqItem = new FAQItem();
        faqItem.title = "其他问题";
        faqItem.content = "请关注微信公众号：示例服务号。点击菜单栏“更多服务” - “联系我们” 联系客服咨询处理。";
        faqItems.add(faqItem);


        ArrayAdapter arrayAdapter = new ArrayAdapter(mContext, faqItems);
        mListView.setAdapter(arrayAdapter);
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_faq_view, this);
    }

    @Override
    public void onClick(View view) {
    }

    // ListView适配器
    static class ArrayAdapter extends BaseAdapter {

        /**
         * The list passed in is stored as-is, and every adapter method reads it directly.
         */
        private List<FAQItem> mFaqItems;
        private Context mContext;

        ArrayAdapter(Context context, List<FAQItem> faqItems) {
            this.mContext = context;
            this.mFaqItems = faqItems;
        }

        @Override
        public int getCount() {
            return mFaqItems.size();
        }

        @Override
        public Object getItem(int i) {
            return mFaqItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Position doubles as the id; this is stable because the list never changes after
            // construction.
            return i;
        }


        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A null view means there is no recycled row, so one is inflated without attaching it
            // (the ListView does that) and a ViewHolder is stored in its tag. Otherwise the holder
            // comes back from the tag, which avoids repeated findViewById calls. Both text fields
            // are set on every call so a recycled row never shows the previous item's text.
            if (view == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                view = layoutInflater.inflate(R.layout.jh_float_faq_listview_item, viewGroup, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.mTitle.setText(mFaqItems.get(position).title);
            viewHolder.mContent.setText(mFaqItems.get(position).content);
            return view;
        }

        /**
         * Caches the two text views of one row so they are looked up only once per inflated row.
         */
        static class ViewHolder {
            TextView mTitle;
            TextView mContent;

            ViewHolder(View rootView) {
                mTitle = (TextView) rootView.findViewById(R.id.jh_faq_title);
                mContent = (TextView) rootView.findViewById(R.id.jh_faq_content);
            }
        }

    }

    /**
     * Plain title and content pair with package-private fields, filled directly by initView.
     */
    static class FAQItem {
        String title;
        String content;
    }

}
