/*
 * Hosts an Egret native game player in one Android activity and bridges it to a channel SDK.
 * onCreate keeps the screen on, creates and configures the player, registers the named callbacks
 * the game script can call, asks for two permissions, then fetches a launch address on a
 * background thread. Whatever the fetch yields, sdkInit runs next, and only an init result of 0
 * leads to startGame, which loads gameUrl and shows the player. Game calls for login, payment,
 * role data and logout become channel SDK calls, and results go back to the game through
 * callExternalInterface. The lifecycle and system callbacks this activity overrides are also
 * passed to the channel SDK.
 */
package com.galrevex.shjjh;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.velvonex.base.utils.DeviceInfo;
import com.velvonex.base.utils.MetaInfo;
import com.velvonex.base.utils.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.cbinding.AccountActionListener;
import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserUploadParam;
import prj.chameleon.permission.api.Action;
import prj.chameleon.permission.entity.PermissionParam;
import prj.chameleon.util.PermissionUtil;

public class MainActivity extends Activity {
    private final String TAG = "MainActivity";
    /**
     * Created once in onCreate; every game-facing call and the pause and resume forwarding go
     * through this instance.
     */
    private EgretNativeAndroid nativeAndroid;
    /**
     * Default launch address. requestGameUrl replaces it with the server's game_url when the reply
     * parses, and startGame reads it later; the fetch thread assigns it before calling sdkInit, so
     * the new value is in place by the time the game starts.
     */
    private String gameUrl = "https://game-host.example/h5/game_shj/index_nav.html?yyplat=velvonex&appFlag=1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The channel SDK gets onCreate before the player exists, as it gets each later lifecycle
        // call.
        ChannelInterface.onCreate(this);
        nativeAndroid = new EgretNativeAndroid(this);

        // Without OpenGL ES 2.0 the activity shows a toast and returns early, so no interfaces are
        // registered, no permissions are asked for and the game never starts.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        // Player settings are applied here, before startGame calls initialize.
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.immersiveMode = true;
        // Registration happens before the launch address is fetched, so the names exist by the
        // time startGame loads the game.
        setExternalInterfaces();
        // 动态权限申请
        reqPermission();
        // 请求启动游戏地址
        requestGameUrl();
    }

    /**
     * Asks the server for this package's launch address, with the current time in milliseconds
     * appended as r so each request URL differs. The blocking OkHttp call runs on a new thread. A
     * successful status with valid JSON replaces gameUrl; a non-2xx status, an unparsable body, a
     * missing game_url or an I/O error keeps the default. Every one of these paths calls sdkInit,
     * so the game is always attempted.
     */
    private void requestGameUrl() {
        String pkgName = DeviceInfo.getApkPackageName(this);
        String url = "https://game-host.example/nativeUrl.php?bundleid=" + pkgName + "&r=" + System.currentTimeMillis();
        Log.d("requestGameUrl", url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fresh client per request. On the success branch string() reads the body
                    // and closes it; the failure branch closes the response itself.
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(url).get().build();
                    Call call = client.newCall(request);
                    Response response = call.execute();
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        Log.d("nativeUrl", result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // getString throws JSONException when game_url is absent, which goes
                            // to the catch below and launches with the default address.
                            gameUrl = jsonObject.getString("game_url");
                            sdkInit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sdkInit();
                        }

                    } else {
                        // 请求失败时使用默认地址启动
                        response.close();
                        sdkInit();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    sdkInit();
                }

            }
        }).start();


    }

    /**
     * Loads gameUrl into the player. Only when initialize succeeds is the content view switched to
     * the player's root layout; on failure a toast is shown and the content view is left
     * unchanged.
     */
    private void startGame() {
        Log.d("gameurl", gameUrl);
        if (!nativeAndroid.initialize(gameUrl)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
        //设置游戏中心为主视图
        setContentView(nativeAndroid.getRootFrameLayout());
    }

    /**
     * Initializes the channel SDK. A retCode of 0 starts the game. Any other code offers a dialog:
     * confirm stops the player, finishes the activity and ends the process, while cancel only
     * closes the dialog and leaves the game unstarted.
     */
    private void sdkInit() {
        ChannelInterface.init(this, true, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                if (retCode == 0) {
                    startGame();

                } else {
                    new AlertDialog.Builder(MainActivity.this).setTitle("退出").setMessage("初始化失败，是否退出游戏?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            nativeAndroid.exitGame();
                            finish();
                            System.exit(0);
                        }
                    }).setNegativeButton("取消", null).show();
                }
            }
        });
    }

    /**
     * 游戏登录
     */
    private void sdkLogin() {
        // On retCode 0, builds JSON from the SDK's uid and session_id plus the game id and both
        // channel ids, and hands it to the game as nativeLoginSuccess. Any other code sends
        // onSdkLogout. The AccountActionListener handles logouts started on the SDK side, which
        // also map to onSdkLogout.
        ChannelInterface.login(this, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject data) {

                if (retCode == 0) {
                    try {
                        JSONObject jo = new JSONObject();
                        // A JSONException while filling jo is only printed, so the game still gets
                        // the fields added before it. The outer catch swallows any other
                        // exception, for example when data is null, and then nothing is sent.
                        try {
                            jo.put("uid", data.get("uid"));
                            jo.put("game_id", MetaInfo.getGameId(MainActivity.this));
                            jo.put("channel_id", ChannelInterface.getChannelID());
                            jo.put("game_channel_id", ChannelInterface.getGameChannelId());
                            jo.put("session_id", data.get("session_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        nativeAndroid.callExternalInterface("nativeLoginSuccess", jo.toString());
                    } catch (Exception e) {
                    }
                } else {
                    nativeAndroid.callExternalInterface("onSdkLogout", "");
                }
            }
        }, new AccountActionListener() {
            @Override
            public void onAccountLogout() {
                //这里开发者只用通知游戏,不需要改变显示
                nativeAndroid.callExternalInterface("onSdkLogout", "");
            }
        });
    }

    /**
     * 向游戏通信接口注册调用
     */
    private void setExternalInterfaces() {
        // 日志
        nativeAndroid.setExternalInterface("appLog", new INativePlayer.INativeInterface() {
            // Each name registered here is what the game script calls. The message arrives as a
            // plain string; only nativeZF and uploadRoleData parse it, as JSON, and nativeLogin
            // only logs it.
            @Override
            public void callback(String message) {
                Log.d("appLog", message);
            }
        });
        // 登录
        nativeAndroid.setExternalInterface("nativeLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("sdkLogin", message);
                sdkLogin();
            }
        });
        // 支付
        nativeAndroid.setExternalInterface("nativeZF", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("sdkPay", message);
                sdkPay(message);
            }
        });
        // 上传用户数据
        nativeAndroid.setExternalInterface("uploadRoleData", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("uploadRoleData", message);
                uploadRoleData(message);
            }
        });

        // 向渠道SDK反馈登录结果 登录回调, 游戏请将登录成功的数据回传给SDK 以便SDK提供服务
        nativeAndroid.setExternalInterface("onLoginRsp", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("onLoginRsp", message);
                // The game's login result string goes to the channel SDK unparsed.
                ChannelInterface.onLoginRsp(message);
            }
        });
        // 游戏退出账号调用，返回登录界面
        nativeAndroid.setExternalInterface("sdkLogout", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("sdkLogout", message);
                sdkLogout();
            }
        });

    }

    /**
     * 游戏发起支付
     */
    private void sdkPay(final String paramStr) {
        // Parsing and the buy call are posted to the UI thread. Every key read below must be
        // present. A missing key, or a non-numeric price or goodsCount, throws a JSONException
        // that is only printed, so no purchase starts and the game gets no reply.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(paramStr);
                    //创建一个PayParams用来为支付接口传递数据
                    int goodsCount = jsonObject.getInt("goodsCount");
                    String goodsName = jsonObject.getString("goodsName");
                    // price is read as an integer and multiplied by 100 to give fen: price 6
                    // becomes 600. A fractional price such as 6.5 is cut to 6 by getInt before
                    // scaling, giving 600.
                    PayParam payParams = new PayParam();
                    //   以"分"为单位
                    payParams.setRealPayMoney(jsonObject.getInt("price") * 100);
                    // 游戏订单号
                    payParams.setOrderId(jsonObject.getString("cpOrderId"));
                    // 获取角色ID
                    payParams.setRoleId(jsonObject.getString("roleId"));
                    // 获取角色名称
                    payParams.setRoleName(jsonObject.getString("roleName"));
                    // 获取服务器ID
                    payParams.setServerId(jsonObject.getString("serverId"));
                    // 游戏后台充值商品ID 务必传送
                    payParams.setProductID(jsonObject.getString("productId"));
                    // 所充商品的个数
                    payParams.setProductCount(goodsCount);
                    // 所充商品得名称
                    payParams.setProductName(goodsName);
                    // 支付透传信息
                    payParams.setPayInfo(jsonObject.getString("productName"));
                    // The game's productName becomes the pass-through payInfo, goodsName becomes
                    // the product name, and callbackUrl becomes the notify URL.
                    payParams.setNotifyUrl(jsonObject.getString("callbackUrl"));
                    //充值调用，第二个就是上面的对象
                    ChannelInterface.buy(MainActivity.this, payParams, new IDispatcherCb() {
                        @Override
                        public void onFinished(int retCode, JSONObject data) {
                            // The buy result is only logged; the game is not told the outcome.
                            if (retCode == 0) {
                                Log.i(TAG, "sdk返回支付成功");
                            } else {
                                Log.i(TAG, "sdk返回支付失败");
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 上传用户数据
     *
     * @param paramStr
     */
    private void uploadRoleData(String paramStr) {
        // Runs on the calling thread, unlike sdkPay. It reads the role fields, copies them into a
        // UserUploadParam and reports it. A missing key, or a roleBalance that is not an integer
        // string such as "12.5", throws; the exception is printed and nothing is uploaded.
        try {

            JSONObject jsonObject = new JSONObject(paramStr);
            // 获取数据上报类型
            int action = jsonObject.getInt("dataType");
            // 获取当前被操作的角色所在的服务器ID
            String serverCode = jsonObject.getString("serverId");
            // 设置服务器名称 请务必认真填写
            String serverName = jsonObject.getString("serverName");
            // 获取当前角色ID
            String roleId = jsonObject.getString("roleId");
            // 获取当前角色名称
            String roleName = jsonObject.getString("roleName");
            //获取当前角色的等级
            int userLevel = jsonObject.getInt("roleLevel");
            // 获取当前角色的工会（公会）名称
            String rolePartyName = jsonObject.getString("guildName");
            // 当前角色的VIP等级
            int vipLevel = jsonObject.getInt("roleVip");
            // 当前角色的剩余钻石
            int remainMoney = Integer.parseInt(jsonObject.getString("roleBalance"));
            //上传游戏角色信息
            UserUploadParam userUploadParam = new UserUploadParam();
            //当前角色所在服务器的ID
            userUploadParam.setServerId(serverCode);
            //设置服务器名称 请务必认真填写
            userUploadParam.setServerName(serverName);
            //当前角色的ID
            userUploadParam.setRoleId(roleId);
            //当前角色的名称
            userUploadParam.setRoleName(roleName);
            //获取当前角色等级
            userUploadParam.setRoleLevel(userLevel);
            //获取当前角色VIP等级
            userUploadParam.setVipLevel(vipLevel);
            //工会名称
            userUploadParam.setPartyName(rolePartyName);
            //当前剩余钻石
            userUploadParam.setBalance(remainMoney);
            //当前角色职业
            userUploadParam.setCareer_level(0);
            // The game's dataType maps to the SDK action type: 2 gives 2 with a creation time, 3
            // gives 1, 4 gives 3 with an update time, and 5 gives 6. Any other dataType makes no
            // setActionType call, but the data is still uploaded.
            if (action == 2) {
                //角色建立时间
                userUploadParam.setRoleCreateTime(TimeUtil.unixTime());
                //创建角色
                userUploadParam.setActionType(2);
            } else if (action == 3) {
                //进入游戏
                userUploadParam.setActionType(1);
            } else if (action == 4) {
                //角色升级
                userUploadParam.setActionType(3);
                //角色升级时间
                userUploadParam.setRoleUpdateTime(TimeUtil.unixTime());
            } else if (action == 5) {
                //角色退出
                userUploadParam.setActionType(6);

            }
            //当前战力值
            userUploadParam.setRolePower(jsonObject.getString("combat"));
            // Logs the param's toString output before handing it to the channel SDK.
            Log.d(TAG, "uploadUserInfoNew params: " + userUploadParam);
            ChannelInterface.uploadUserData(this, userUploadParam);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 游戏退出账号调用，返回登录界面
     */
    private void sdkLogout() {
        // Only retCode 22 sends the game back to its login screen through onSdkLogout; other codes
        // are ignored.
        ChannelInterface.logout(this, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                if (22 == retCode) {
                    //返回登录界面
                    nativeAndroid.callExternalInterface("onSdkLogout", "");
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The SDK is paused first, then the player; onResume resumes them in the same order.
        ChannelInterface.onPause(this);
        this.nativeAndroid.pause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ChannelInterface.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ChannelInterface.onRestart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ChannelInterface.onStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChannelInterface.onResume(this);
        this.nativeAndroid.resume();
    }

    /**
     * 动态权限申责
     */
    private void reqPermission() {
        // Asks for WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE through the channel SDK's
        // permission helper. The result only logs counts, and onCreate goes on to requestGameUrl
        // without waiting, so the game starts whatever the answer.
        List<PermissionParam> paramList = new ArrayList<>();
        PermissionParam storageParam = new PermissionParam();
        storageParam.setPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionParam phoneStateParam = new PermissionParam();
        phoneStateParam.setPermission(Manifest.permission.READ_PHONE_STATE);
        paramList.add(storageParam);
        paramList.add(phoneStateParam);

        PermissionUtil.requestPermissions(this, paramList, new Action() {
            @Override
            public void onAction(int code, List<PermissionParam> granted, List<PermissionParam> denied) {
                // Code 0 means all granted, 1 all denied and 2 partly granted.
                switch (code) {
                    // 全部授予
                    case 0:
                        Log.d("MainActivity", "REQUEST_PERMISSION_BOTH_HAS" + granted.size());
                        break;
                    // 全部拒绝
                    case 1:
                        Log.d("MainActivity", "REQUEST_PERMISSION_BOTH_HAS" + denied.size());
                        break;
                    // 部分授予
                    case 2:
                        Log.d("MainActivity", "REQUEST_PERMISSION_BOTH_HAS" + granted.size());
                        Log.d("MainActivity", "REQUEST_PERMISSION_BOTH_HAS" + denied.size());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 渠道退出界面回调
     */
    @Override
    public void onBackPressed() {
        // super is not called, so the default back action never finishes the activity; the channel
        // SDK's exit result decides what happens.
        ChannelInterface.exit(this, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                switch (retCode) {
                    case 25:
                        Log.d("MainActivity", "channel has exit ui");
                        //target:0 可以认为在渠道退出页面 点击确认退出 需要游戏执行退出
                        //target:33 可以认为在该方法执行时 游戏需要展示SDK的退出界面
                        int result = data.optInt("content", 33);
                        // content defaults to 33 when it is missing, so a missing value keeps the
                        // game running. A value of 0, or any other value but 33, finishes the
                        // activity and ends the process.
                        if (result != 33) {
                            finish();
                            System.exit(0);
                        }
                        break;
                    //渠道没实现exit方法 游戏可以提示用户需要退出游戏 可以调用游戏退出接口
                    case 26:
                        // Code 26 shows the game's own confirm dialog: continue only dismisses it,
                        // while exit finishes the activity and ends the process.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                System.exit(0);
                                dialog.dismiss();
                            }
                        }).setMessage("确定退出游戏?").create().show();
                        break;
                    default:
                        break;
                }
            }
        });
    }
    /**
     * 动态权限申责
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The platform's handling runs first; the channel SDK then gets the same request code,
        // permissions and grant results.
        ChannelInterface.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes are passed on after the platform's handling. The player is not
        // told of them here.
        ChannelInterface.onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed to the channel SDK with their request and result codes
        // unchanged.
        ChannelInterface.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The SDK may add its own entries to the same outState bundle after the platform's state
        // is saved.
        ChannelInterface.onSaveInstanceState(this, outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // New intents go only to the channel SDK; the player never sees them.
        ChannelInterface.onNewIntent(this, intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ChannelInterface.onWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The channel SDK is notified after the activity's own teardown; the player is not stopped
        // here.
        ChannelInterface.onDestroy(this);
    }
}
