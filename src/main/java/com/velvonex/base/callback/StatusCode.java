/*
 * Integer constants for callback results (0 to 8), certification outcomes (104 to 106) and role
 * report types passed as the type argument of uploadRoleInfo.
 */
package com.velvonex.base.callback;

public class StatusCode {
    //失败
    public static final int FAIL = 0;
    //成功
    public static final int SUCCESS = 1 ;
    //用户注册成功
    public static final int REGISTER_SUCCESS = 2 ;
    //用户注册失败
    public static final int REGISTER_FAIL = 3 ;
    //用户登录成功
    public static final int LOGIN_SUCCESS = 4 ;
    //用户登录失败
    public static final int LOGIN_FAIL = 5 ;
    //用户支付失败
    public static final int PAY_FAIL = 6 ;
    //用户支付成功
    public static final int PAY_SUCCESS = 7 ;
    //用户玩家钱包支付成功
    public static final int WALLET_PAY_SUCCESS = 8 ;
    //用户防沉迷认证通过
    public static final int AUTHENTICATION_OK = 104 ;
    //用户防沉迷未知
    public static final int AUTHENTICATION_UNKNOWN = 105 ;
    //用户防沉迷不通过
    public static final int AUTHENTICATION_NEVER = 106 ;
    //角色上报类型，1：角色进入游戏，2：角色创建，3：角色等级改变
    public static final int ENTER_SERVER = 1 ;
    /**
     * The role report types reuse 1 to 3, so ENTER_SERVER equals SUCCESS and CREATE_ROLE equals
     * REGISTER_SUCCESS; compare them only against an uploadRoleInfo type, never against a result
     * code.
     */
    public static final int CREATE_ROLE = 2 ;
    public static final int UPDATE_LEVEL = 3 ;
}
