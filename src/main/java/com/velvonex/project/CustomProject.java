/*
 * Supplies the project behaviour for channels that log in and pay straight through the channel.
 * Closing the announcement starts the channel login, and the channel's authorize code goes to the
 * login listener. A payment must pass the certification check and then the anti-indulgence check
 * before the channel is asked to pay. The channel's result is recorded with OrderAction and then
 * forwarded to the caller's listener.
 */
package com.velvonex.project;

import android.content.Context;

import com.velvonex.base.bean.LoginInfo;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.utils.Log;
import com.velvonex.core.announcement.AnnouncementListener;
import com.velvonex.core.antiindulgence.AntiIndulgenceListener;
import com.velvonex.core.callback.CallBackListener;
import com.velvonex.core.callback.PayListener;
import com.velvonex.core.certification.CertificationListener;
import com.velvonex.core.order.OrderAction;
import com.velvonex.core.parse.project.Project;

public class CustomProject extends Project {

    /**
     * Login starts only when the announcement is closed, and getAnnouncementListener returns this
     * same instance each time.
     */
    private AnnouncementListener mAnnouncementListener = new AnnouncementListener() {
        @Override
        public void onAnnouncementClosed() {
            mChannel.login(mContext, new CallBackListener<LoginInfo>() {
                @Override
                public void onSuccess(LoginInfo data) {
                    // The authorize code from the channel reaches the login listener as is, with
                    // no server exchange in between.
                    mLoginListener.onLoginSuccess(data.getAuthorizeCode());
                }

                @Override
                public void onFailure(int code, String msg) {
                    mLoginListener.onLoginFail(code, msg);
                }
            });
        }
    };

    @Override
    public AnnouncementListener getAnnouncementListener() {
        return mAnnouncementListener;
    }

    @Override
    public void pay(final Context context, final Order order, final Role role, final PayListener payListener) {
        Log.d("CustomProject pay");
        // If certification asks for a logout, the payment is dropped and the user is logged out
        // with the shared logout listener. Neither payListener method is called on that path.
        mCertificationAction.hasPayLimit(context, new CertificationListener() {
            @Override
            public void onLogout() {
                logout(context,mLogoutListener);
            }

            @Override
            public void onCertified() {
                mAntiIndulgenceAction.hasPayLimit(context, order, role, new AntiIndulgenceListener() {
                    @Override
                    public void unlimited() {
                        mChannel.pay(context, order, role, new PayListener() {
                            @Override
                            public void paySuccess(String velvonexOrderId) {
                                // The id the channel returns is stored on the order before
                                // OrderAction receives it, so the tracked order carries that id.
                                order.setVelvonexOrderId(velvonexOrderId);
                                OrderAction.getInstance().addOrder(context, order);
                                payListener.paySuccess(velvonexOrderId);
                            }

                            @Override
                            public void payFail() {
                                OrderAction.getInstance().onPayFail(context, order);
                                payListener.payFail();
                            }
                        });
                    }
                });
            }
        });
    }
}
