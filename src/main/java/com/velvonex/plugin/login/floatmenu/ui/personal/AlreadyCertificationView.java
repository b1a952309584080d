/*
 * Confirmation screen with no user data of its own. It only inflates its layout and wires the back
 * button to return to the previous view in the PersonalCenterContainer.
 */
package com.velvonex.plugin.login.floatmenu.ui.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.sdk.mkt.R;

public class AlreadyCertificationView extends BaseRelativeLayout {
    private ImageView mBack;

    private PersonalCenterContainer mPersonalCenterContainer;

    public AlreadyCertificationView(Context context, PersonalCenterContainer personalCenterContainer) {
        super(context);
        mPersonalCenterContainer = personalCenterContainer;
        // Takes the container's fill layout params so this screen occupies the same area as the
        // other personal-center screens.
        setLayoutParams(mPersonalCenterContainer.getFillViewLayoutParams());
    }

    @Override
    public void initVariable() {
        mBack = this.findViewById(R.id.jh_back);
    }

    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
    }

    /**
     * Left empty because this screen shows no user-specific data.
     */
    @Override
    public void initView() {

    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_already_certification_view, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.jh_back) {
            mPersonalCenterContainer.backFrontView();

        }
    }
}
