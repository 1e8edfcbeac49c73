/*
 * Connects the hooks of the game's GYActivity base class to the ZK channel SDK. Package and game
 * IDs come from the manifest meta-data. Init sets the inherited _isInitSuccess flag, and doSDKExit
 * only calls the SDK once that flag is true. Login trades the SDK's authorization code for an
 * access token through a signed HTTP POST, then passes the user to ZKChannelInterface.onLoginRsp
 * and keeps _isLogin current. Payment and role-report requests are mapped onto SDK calls, and
 * every activity lifecycle callback is forwarded to the SDK after the superclass has handled it.
 */
package com.syvotix.zkfaxing;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.syvotix.base.GYActivity;
import com.zk.chameleon.channel.InfomationType;
import com.zk.chameleon.channel.ZKChannelAccountActionListener;
import com.zk.chameleon.channel.ZKChannelInterface;
import com.zk.chameleon.channel.ZKChannelUnionCallBack;
import com.zk.chameleon.channel.ZKChannelUserInfo;
import com.zk.chameleon.channel.common.bean.ServiceInfo;
import com.zk.chameleon.channel.utils.EncryptUtil;
import com.zk.chameleon.channel.utils.HttpUtil;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.channel.utils.MapUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends GYActivity {
    @Override
    protected void doPackageVarsInit() {
        // A missing meta-data bundle throws here and is only printed, so the IDs keep whatever
        // values they had. A missing key, or one not stored as an int, reads as 0, so the ID
        // becomes "0"; for example an int value of 1001 becomes "1001".
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);

            Bundle bundle = applicationInfo.metaData;
            _packageId = String.valueOf(bundle.getInt("ZKFX_PACKID", 0));
            _gameId = String.valueOf(bundle.getInt("ZKFX_GAMEID", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doSDKExit() {
        // Until the init callback has succeeded, exit requests are silently dropped.
        if (_isInitSuccess) {
            ZKChannelInterface.exit(this, new ZKChannelUnionCallBack<Integer>() {
                @Override
                public void onSuccess(Integer exitInfo) {

                }

                @Override
                public void onFailure(int errCode, String errMsg) {

                }
            });
        }
    }

    @Override
    protected void doSDKInit() {
        ZKChannelInterface.PAY_CALLBACK = "https://payapi.example/provider/xiaomi/payment";
        ZKChannelInterface.init(this, new ZKChannelUnionCallBack<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                // This is the only place the flag turns true. A failed init is just logged, so
                // later exit calls stay no-ops.
                _isInitSuccess = true;
                LogUtil.i("doSDKInit onSuccess" + result);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                LogUtil.e("doSDKInit: " + errCode + " " + errMsg);
            }
        });
    }

    @Override
    protected void doSDKLogin() {
        // The SDK login call is posted to the UI thread, so doSDKLogin may be called from any
        // thread.
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ZKChannelInterface.login(MainActivity.this, new ZKChannelUnionCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // getString throws JSONException when "code" is absent. The catch below
                        // then falls through to mark the user as logged in without any token
                        // exchange.
                        try {
                            // 获取授权码
                            String code = jsonObject.getString("code");
                            LogUtil.i("doSDKLogin onSuccess:" + jsonObject);
                            // 用授权码换取access_token
                            if (!TextUtils.isEmpty(code)) {
                                //拼接参数
                                Map<String, Object> map = ServiceInfo.getServerPublicParams();

                                // The public params plus scope and authorize_code are all in the
                                // map before signing, so the signature covers them. "sign" itself
                                // is added afterwards and is therefore not part of its own input.
                                map.put("scope", "base");
                                map.put("authorize_code", code);
                                // 计算签名
                                map.put("sign", getSign(map, getStringMetaData("ZK_SERVER_SECRET")));
                                // Runs asynchronously. A network failure logs the user out of the
                                // SDK instead of completing the login.
                                HttpUtil.getInstance().post("https://userapi.example/token", map, new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        ZKChannelInterface.logout(MainActivity.this);
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // The body can be read only once, so it is kept as a
                                        // string for both logging and parsing.
                                        String resstring = response.body().string();
                                        LogUtil.i("doSDKLogin onSuccess:" + resstring);
                                        try {
                                            JSONObject resobject = new JSONObject(resstring);
                                            // Only a "code" of "200" counts as success; org.json
                                            // also turns a numeric 200 into "200". Any other code,
                                            // a missing field or a parse error ends at the logout
                                            // below.
                                            if (resobject.getString("code").equals("200")) {

                                                JSONObject userdata = resobject.getJSONObject("data");
                                                ZKChannelUserInfo zkUserInfo = new ZKChannelUserInfo();
                                                zkUserInfo.setUserId(userdata.optString("user_id"));// 用户ID
                                                zkUserInfo.setUserAccount(userdata.optString("user_name"));// 用户帐号
                                                zkUserInfo.setAccesstoken(userdata.optString("access_token"));// 访问令牌
                                                zkUserInfo.setVip(false);// 是否vip用户；true 是vip会员，false 非vip会员
                                                // The flag is set before onLoginRsp hands the user
                                                // info to the SDK.
                                                _isLogin = true;
                                                ZKChannelInterface.onLoginRsp(zkUserInfo);
                                                return;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        ZKChannelInterface.logout(MainActivity.this);
                                    }
                                });
                                // Returning here leaves _isLogin untouched until the HTTP callback
                                // decides the outcome; without it the fall-through below would
                                // mark the user logged in early.
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached only when the code is missing, empty or unreadable: the user
                        // counts as logged in, but no user info goes to the SDK.
                        _isLogin = true;
                        LogUtil.i("doSDKLogin onSuccess:" + jsonObject);

                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        LogUtil.i("doSDKLogin: " + errCode + " " + errMsg);
                    }
                }, new ZKChannelAccountActionListener() {
                    /**
                     账号登出监听回调
                     **/
                    @Override
                    public void onAccountLogout() {
                        // The SDK's logout event is the only place the login flag is cleared.
                        _isLogin = false;
                        makeToastText("logout");
                        LogUtil.i("logout");
                    }
                });
            }
        });
    }

    /**
     * 按key的自然排序方式输出sign
     *
     * @param params  参数Map
     * @param publish 服务端密钥
     */
    public static String getSign(Map<String, Object> params, String publish) {
        /*
         *算法流程
         * 1，按参数名排序
         * 2，按照排序后的顺序以 参数名=参数值 用&拼接（不编码）
         * 3，在尾部拼接密钥，得到加密原文
         * 4，使用md5算法对加密原文计算摘要
         */

        // 首先排序
        Map<String, Object> sortedParams = MapUtil.sortMapByKey(params);

        // Example with params {b=2, a=1} and secret "k": sorting gives "a=1&b=2&", trimming gives
        // "a=1&b=2", and the MD5 input is "a=1&b=2k". Values are appended unencoded, and a null
        // value becomes the text "null".
        StringBuilder signBuffer = new StringBuilder("");
        for (Map.Entry<String, Object> entry : sortedParams.entrySet()) {
            signBuffer.append(entry.getKey() + "=" + entry.getValue() + "&");
        }
        // Drops the trailing "&". On an empty map the buffer is empty, and this call throws
        // StringIndexOutOfBoundsException.
        signBuffer.deleteCharAt(signBuffer.length() - 1);
        LogUtil.d("original_sign = " + signBuffer);
        // The secret is joined with no separator. If getStringMetaData returned null for a missing
        // key, the text "null" is appended instead.
        signBuffer.append(publish);
        // 原始md5加密
        return EncryptUtil.md5(signBuffer.toString());
    }

    @Override
    protected void doSDKLogout() {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZKChannelInterface.logout(MainActivity.this);
            }
        });
    }

    @Override
    protected void doSDKPay(JSONObject jsonObject) {
        // Missing string fields become "" and missing numeric fields become 0, so an incomplete
        // order still reaches the SDK.
        final String bill = jsonObject.optString("bill"); // 订单号
        final int price = jsonObject.optInt("price"); // 订单金额(单位：元）
        final String pId = jsonObject.optString("pId"); // 商品Id
        final String pName = jsonObject.optString("pName"); // 商品名称
        final String pDesc = jsonObject.optString("pDesc"); // 商品描述
        final String roleId = jsonObject.optString("roleId"); // 玩家角色Id
        final String roleName = jsonObject.optString("roleName"); // 玩家角色名
        final String roleLv = jsonObject.optString("roleLv"); // 玩家角色等级
        final int gold = jsonObject.optInt("gold"); // 角色游戏内货币数量
        final String vipLv = jsonObject.optString("vipLv"); // 角色vip等级
        final String unionName = jsonObject.optString("unionName"); // 角色所属帮派
        final String serverId = jsonObject.optString("serverId"); // 游戏服务器ID
        final String serverName = jsonObject.optString("serverName"); // 游戏服务器名称
        MainActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                // The price is sent in units of one hundredth of a yuan (6 yuan becomes 600) with
                // a fixed quantity of 1. pName is passed both as the product name and again in a
                // later argument.
                ZKChannelInterface.buy(MainActivity.this, bill, price * 100, pId, pName, 1, pDesc, roleId, roleName,
                        roleLv, gold, vipLv, unionName, serverId, serverName,
                        pName, new ZKChannelUnionCallBack<Integer>() {
                            @Override
                            public void onSuccess(Integer result) {
                                LogUtil.i("buy onSuccess" + result);
                            }

                            @Override
                            public void onFailure(int errCode, String errMsg) {
                                LogUtil.e("buy" + errCode + " " + errMsg);
                            }
                        });
            }
        });
    }

    @Override
    protected void doSDKUploadUserInfo(String flag, JSONObject objInfo) {
        // One try covers every branch. If createTime or levelTime is missing, Integer.valueOf("")
        // throws NumberFormatException, which is caught, and nothing is uploaded for that event.
        try {
            JSONObject data = new JSONObject();
            // Any flag other than the four handled here uploads nothing.
            if ("upgradeRole".equals(flag)) {
                data.put("server_id", objInfo.optString("serverId")); // 角色所在服务器id
                data.put("role_level", objInfo.optInt("roleLv")); // 角色等级
                data.put("role_name", objInfo.optString("roleName")); // 角色名称
                data.put("role_id", objInfo.optString("roleId")); // 角色id
                data.put("server_name", objInfo.optString("serverName")); // 角色所属区服名称
                data.put("create_time", Integer.valueOf(objInfo.optString("createTime"))); // 角色创建时间
                data.put("vip_lv", objInfo.optString("vipLv")); // 角色vip等级
                data.put("gold", objInfo.optString("gold")); // 角色当前货币数量
                data.put("guild_name", objInfo.optString("guildName")); // 角色公会名称
                data.put("repo_time", Integer.valueOf(objInfo.optString("levelTime"))); // 角色等级更新时间
                ZKChannelInterface.uploadInformation(MainActivity.this, InfomationType.ROLE_LEVEL_UP, data);
            } else if ("loginLogin".equals(flag)) {
                // has_role is 0 only when ext is exactly "0"; a missing ext reads as "" and
                // reports 1.
                String role = objInfo.optString("ext");
                data.put("server_id", objInfo.optString("serverId")); // 角色所在服务器id
                if ("0".equals(role)) {
                    data.put("has_role", 0); // 用户是否有角色，0标表示无角色，1标表示有角色
                } else {
                    data.put("has_role", 1); // 用户是否有角色，0标表示无角色，1标表示有角色
                }
                ZKChannelInterface.uploadInformation(MainActivity.this, InfomationType.ENTER_LOGIN_SERVER, data);
            } else if ("loginRole".equals(flag)) {
                data.put("server_id", objInfo.optString("serverId")); // 角色所在服务器id
                data.put("role_level", objInfo.optInt("roleLv")); // 角色等级
                data.put("role_name", objInfo.optString("roleName")); // 角色名称
                data.put("role_id", objInfo.optString("roleId")); // 角色id
                data.put("server_name", objInfo.optString("serverName")); // 角色所属区服名称
                data.put("create_time", Integer.valueOf(objInfo.optString("createTime"))); // 角色创建时间
                data.put("vip_lv", objInfo.optString("vipLv")); // 角色vip等级
                data.put("gold", objInfo.optString("gold")); // 角色当前货币数量
                data.put("guild_name", objInfo.optString("guildName")); // 角色公会名称
                data.put("repo_time", Integer.valueOf(objInfo.optString("levelTime"))); // 角色等级更新时间
                ZKChannelInterface.uploadInformation(MainActivity.this, InfomationType.ENTER_GAME_SERVER, data);
            } else if ("createRole".equals(flag)) {
                // Role creation sends vip, balance and union, taken from the keys of the same
                // names, and omits repo_time, unlike the level-up and enter-game reports.
                data.put("server_id", objInfo.optString("serverId")); // 角色所在服务器id
                data.put("role_level", objInfo.optInt("roleLv")); // 角色等级
                data.put("role_name", objInfo.optString("roleName")); // 角色名称
                data.put("role_id", objInfo.optString("roleId")); // 角色id
                data.put("server_name", objInfo.optString("serverName")); // 角色所属区服名称
                data.put("create_time", Integer.valueOf(objInfo.optString("createTime"))); // 角色创建时间
                data.put("vip", objInfo.optString("vip")); // 角色vip等级
                data.put("balance", objInfo.optString("balance")); // 角色当前货币数量
                data.put("union", objInfo.optString("union")); // 角色公会名称
                ZKChannelInterface.uploadInformation(MainActivity.this, InfomationType.ROLE_CREATE, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In this and each lifecycle override below, the superclass runs before the SDK is
        // notified.
        super.onActivityResult(requestCode, resultCode, data);
        ZKChannelInterface.onActivityResult(this, requestCode, resultCode, data);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZKChannelInterface.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZKChannelInterface.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ZKChannelInterface.onNewIntent(this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZKChannelInterface.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.i("onRequestPermissionsResult");
        ZKChannelInterface.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ZKChannelInterface.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZKChannelInterface.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ZKChannelInterface.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ZKChannelInterface.onStop(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ZKChannelInterface.onSaveInstanceState(this, outState);
    }

    /**
     * Returns "" when the package lookup fails or there is no meta-data bundle. A missing or
     * non-string key instead gives null from Bundle.getString.
     */
    private String getStringMetaData(String name) {
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        if (applicationInfo.metaData != null) {
            return applicationInfo.metaData.getString(name);
        }
        return "";
    }
}
