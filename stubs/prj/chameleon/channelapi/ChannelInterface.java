// Channel API replacement (stubs/): not the channel vendor's library. Each call the game shell makes goes to the
// SDK's ChannelApi; the SDK's listener results come back as the codes the shell tests.
package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velvonex.api.ChannelApi;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.utils.Constants;
import com.velvonex.core.callback.ExitListener;
import com.velvonex.core.callback.InitListener;
import com.velvonex.core.callback.LoginListener;
import com.velvonex.core.callback.LogoutListener;
import com.velvonex.core.callback.PayListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import prj.chameleon.channelapi.cbinding.AccountActionListener;
import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserUploadParam;
import prj.chameleon.util.PermissionUtil;

public final class ChannelInterface {
    private static final int SUCCESS = 0;
    private static final int FAIL = 1;
    private static final int LOGOUT_SUCCESS = 22;
    /** The SDK showed its own exit dialog; "content" is 0 when the player confirmed, 33 when they stay. */
    private static final int EXIT_UI = 25;
    private static final int EXIT_CONFIRMED = 0;
    private static final int EXIT_STAY = 33;
    /** The token key of what the game's server got for the session, handed back through onLoginRsp. */
    private static final String TOKEN = "token";

    private static Activity sActivity;
    private static AccountActionListener sAccountActionListener;

    private ChannelInterface() {
    }

    private static ChannelApi api() {
        return ChannelApi.getInstance();
    }

    private static JSONObject json(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return new JSONObject(map);
    }

    public static void onCreate(Activity activity) {
        sActivity = activity;
        api().onCreate(activity, null);
    }

    /** The SDK has no counterpart of the shell's flag. */
    public static void init(Activity activity, boolean flag, final IDispatcherCb cb) {
        api().init(activity, new InitListener() {
            @Override
            public void initSuccess() {
                cb.onFinished(SUCCESS, json());
            }

            @Override
            public void initFail(int code, String msg) {
                cb.onFinished(FAIL, json());
            }
        });
        api().setLogoutListener(new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                if (sAccountActionListener != null) {
                    sAccountActionListener.onAccountLogout();
                }
            }

            @Override
            public void onLogoutFail() {
            }
        });
    }

    /** The SDK gives a session for the game's server to check; there is no uid before that check. */
    public static void login(Activity activity, final IDispatcherCb cb, AccountActionListener listener) {
        sAccountActionListener = listener;
        api().login(activity, new LoginListener() {
            @Override
            public void onLoginSuccess(String session) {
                cb.onFinished(SUCCESS, json("uid", "", "session_id", session));
            }

            @Override
            public void onLoginFail(int code, String msg) {
                cb.onFinished(FAIL, json());
            }
        });
    }

    public static String getChannelID() {
        return api().getChannelId(sActivity);
    }

    public static String getGameChannelId() {
        return api().getPackageId(sActivity);
    }

    /**
     * The game hands back what its server got for the session, user_id and token; without them the
     * SDK sees a failed check.
     */
    public static void onLoginRsp(String response) {
        UserInfo userInfo = new UserInfo();
        try {
            JSONObject session = new JSONObject(response);
            userInfo.setUserId(session.optString(Constants.USER_ID));
            userInfo.setAccessToken(session.optString(TOKEN));
        } catch (JSONException e) {
            userInfo.setUserId("");
        }
        api().onLoginResponse(sActivity, userInfo);
    }

    public static void buy(Activity activity, PayParam payParam, final IDispatcherCb cb) {
        api().pay(activity, payParam.getOrder(), payParam.getRole(), new PayListener() {
            @Override
            public void paySuccess(String velvonexOrderId) {
                cb.onFinished(SUCCESS, json("order_id", velvonexOrderId));
            }

            @Override
            public void payFail() {
                cb.onFinished(FAIL, json());
            }
        });
    }

    /** The shell's action types 1, 2 and 3 are the SDK's enter server, create role and level up. */
    public static void uploadUserData(Activity activity, UserUploadParam param) {
        api().uploadRoleInfo(activity, param.getActionType(), param.getRole());
    }

    public static void logout(Activity activity, final IDispatcherCb cb) {
        api().logout(activity, new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                cb.onFinished(LOGOUT_SUCCESS, json());
            }

            @Override
            public void onLogoutFail() {
                cb.onFinished(FAIL, json());
            }
        });
    }

    public static void exit(Activity activity, final IDispatcherCb cb) {
        api().exit(activity, new ExitListener() {
            @Override
            public void exitSuccess() {
                cb.onFinished(EXIT_UI, json("content", EXIT_CONFIRMED));
            }

            @Override
            public void exitCancel() {
                cb.onFinished(EXIT_UI, json("content", EXIT_STAY));
            }
        });
    }

    public static void onStart(Activity activity) {
        api().onStart(activity);
    }

    public static void onRestart(Activity activity) {
        api().onRestart(activity);
    }

    public static void onResume(Activity activity) {
        api().onResume(activity);
    }

    public static void onPause(Activity activity) {
        api().onPause(activity);
    }

    public static void onStop(Activity activity) {
        api().onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        api().onDestroy(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        api().onNewIntent(activity, intent);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        api().onActivityResult(activity, requestCode, resultCode, data);
    }

    /** The SDK's requests and the shell's own, made through PermissionUtil, both get the answer. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        api().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** The SDK has no counterpart of this call. */
    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    /** The SDK has no counterpart of this call. */
    public static void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    /** The SDK has no counterpart of this call. */
    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }
}
