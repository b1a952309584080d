/*
 * Decides at start-up whether the privacy policy must be shown, and reports the result to the
 * caller's PrivacyListener. A stored consent flag goes straight to agree. Otherwise the caller's
 * context and listener are kept, remote package parameters are fetched, and either the overview
 * screen opens or consent is granted at once. The agreement screens reach back through
 * getInstance().getInnerListener(), whose agree stores the flag before forwarding, so the
 * singleton carries the state from showPrivacy to those screens.
 */
package com.velvonex.core.privacy;

import android.content.Context;
import android.content.Intent;

import com.velvonex.base.bean.PackageParams;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.SharedPreferencesHelper;

public class PrivacyAction {

    private static PrivacyAction mInstance;
    private Context mContext;
    private PrivacyListener mPrivacyListener;

    /**
     * Package-private, so only the agreement activities in this package report the user's choice.
     * They go through this wrapper rather than the caller's listener so that agreeing is stored.
     */
    PrivacyListener getInnerListener() {
        return innerListener;
    }

    /**
     * Uses mContext and mPrivacyListener, which showPrivacy sets only when no consent was stored,
     * so it relies on showPrivacy having taken that path first. disagree stores nothing, so a
     * later showPrivacy does not skip the prompt.
     */
    private PrivacyListener innerListener = new PrivacyListener() {
        @Override
        public void agree() {
            SharedPreferencesHelper.save(mContext, "IS_PRIVACY_AGREED", true);
            mPrivacyListener.agree();
        }

        @Override
        public void disagree() {
            mPrivacyListener.disagree();
        }
    };

    public static PrivacyAction getInstance() {
        if (mInstance == null) {
            mInstance = new PrivacyAction();
        }
        return mInstance;
    }

    public void showPrivacy(final Context context, PrivacyListener privacyListener) {
        boolean privacyAgreed = SharedPreferencesHelper.getBoolean(context, "IS_PRIVACY_AGREED");
        if (privacyAgreed) {
            privacyListener.agree();
        } else {
            // Kept before the asynchronous request because the callback and the later agreement
            // screens read them through innerListener.
            mContext = context;
            mPrivacyListener = privacyListener;
            HttpHelper.getVelvonexParams(context, new HttpCallBack<PackageParams>() {
                @Override
                public void onFinished(ResponseResult<PackageParams> responseResult) {
                    if (responseResult.getStatusCode() == StatusCode.SUCCESS) {
                        PackageParams packageParams = responseResult.getData();
                        Log.d("packageParams is " + packageParams);
                        // With the switch on, the answer arrives later from one of the privacy
                        // activities. With it off, consent is stored right away as if the user had
                        // agreed.
                        if (packageParams.isPrivacyPolicySwitch()) {
                            Intent intent = new Intent();
                            intent.setClass(context, PrivacyAgreementOverViewActivity.class);
                            context.startActivity(intent);
                        } else {
                            innerListener.agree();
                        }
                    } else {
                        // Goes on without storing a consent, so the policy is asked for again on
                        // the next start.
                        mPrivacyListener.agree();
                    }
                }
            });
        }
    }
}
