/*
 * Hosts the Unity game and offers public static helpers for runtime permissions, OpenInstall
 * install and wake-up data, saving a screenshot to the gallery and reading channel data embedded
 * in the APK. onCreate stores the instance in mainActivity, which the permission, screenshot and
 * channel helpers and the Alipay handler all dereference, so they need onCreate to have run first.
 * Results reach the game through UnityMessage.sendLuaMessage, as with Alipay pay status and
 * OpenInstall install data. The device OAID is stored in the static oaid field by a callback, and
 * the back key must be pressed twice within two seconds to quit.
 */
package com.altalia.deadlysquad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.bytedance.hume.readapk.HumeSDK;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;
import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.ChannelReader;
import com.qile.game.QGame;
import com.altalia.deadlysquad.alipay.AuthResult;
import com.altalia.deadlysquad.alipay.PayResult;
import com.altalia.deadlysquad.oaid.OAIDHelper;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class GameMainActivity extends UnityPlayerActivity {
	/**
	 * Set in onCreate and never cleared here; static helpers use it as their Context, so calling
	 * them before onCreate throws a NullPointerException.
	 */
	public static Activity mainActivity = null;
    static String _javaMessageBridgeGameObject = "GameMain/LuaMessageBridge";
    static String oaid = "";


    private static OAIDHelper.AppIdsUpdater appIdsUpdater = new OAIDHelper.AppIdsUpdater() {
        @Override
        public void OnIdsAvalid(@NonNull String ids) {
            Log.d("++++++ids: ", ids);
            oaid = ids;
        }
    };

    /**
     * Returns "" until appIdsUpdater has stored a value, so callers must tolerate an empty result
     * early in the session.
     */
    public static String GetOAID(){
        if (oaid.isEmpty() || oaid.length() <= 0) {
            return "";
        }
        return oaid;
    }

	/**
	 * Receives Alipay results posted as a Map of strings in msg.obj; what 1 is a payment result,
	 * what 2 an auth result, and any other value is ignored.
	 */
	@SuppressLint("HandlerLeak")
    public static final Handler mAlipayHandler = new Handler() {
        @SuppressWarnings({ "unused", "unchecked" })
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {

                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mainActivity,  "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mainActivity,  "支付失败", Toast.LENGTH_SHORT).show();
                    }

                    // Only the payment status is forwarded to Lua; the auth branch below shows a
                    // toast and sends nothing to the game.
                    UnityMessage.sendLuaMessage("AlipayMessageReceiver", "onPayResp", resultStatus);
                    break;
                }
                case 2: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(mainActivity,  "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(mainActivity,  "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint.
     */
    private long _preBackTimestamp = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;

        QGame.init(GameMainActivity.this);
        // Passes the launching Intent to OpenInstall; Intents delivered to an Activity that
        // already exists are handled in onNewIntent.
        OpenInstall.getWakeUp(getIntent(), wakeUpAdapter);

        //OAID
        OAIDHelper oaidHelper = new OAIDHelper(appIdsUpdater);
        // The ids are not read here; they reach oaid through appIdsUpdater.
        oaidHelper.getDeviceIds(getApplicationContext());

        String channel = HumeSDK.getChannel(getApplicationContext());
        String version = HumeSDK.getVersion();
        Log.d("分包", "channel: " + channel + "  version: " + version);
    }



    /**
     * Checks six permissions and asks only for those currently denied, doing nothing below API 23,
     * where permissions are granted at install time.
     */
    public static void initPermission() {
        int sdkVersion = Build.VERSION.SDK_INT;
        // 版本判断。当手机系统不低于23时，才有必要去判断权限是否获取
        if (sdkVersion >= Build.VERSION_CODES.M) { // 6.0才用动态权限
            int i = 0;
            ArrayList<String> denied = new ArrayList<String>();
            // 检查该权限是否已经获取
            String[] permissions = new String[] {
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.READ_PHONE_STATE",
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.REQUEST_INSTALL_PACKAGES",
            };
            for (i = 0; i < permissions.length; i++) {
                String pms = permissions[i];
                int granted = ActivityCompat.checkSelfPermission(mainActivity, pms);
                // 权限是否已经 授权 GRANTED---授权 DENIED---拒绝
                if (granted == PackageManager.PERMISSION_DENIED) {
                    // 如果没有授予该权限，就去提示用户请求
                    denied.add(pms);
                }
            }
            int size = denied.size();
            // When every permission is already granted no request is made, so no dialog appears.
            if (size > 0) {
                String[] requestPermissions = denied.toArray(new String[size]);
                // 请求 requestPermissions申请的权限数组 requestPermissionsResult请求码
                int requestPermissionsResult = 123456;
                ActivityCompat.requestPermissions(mainActivity, requestPermissions, requestPermissionsResult);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onCreate does not run again for an Intent delivered to the existing Activity, so wake-up
        // data is fetched here too.
        OpenInstall.getWakeUp(intent, wakeUpAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 10000 ms shows the hint and records 10000; a second press at
            // 11500 ms is only 1500 ms later, so the app quits.
            if(System.currentTimeMillis() - _preBackTimestamp > 2000) {
                Toast toast = Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                _preBackTimestamp = System.currentTimeMillis();
            }
            else {
                finish();
                // Ends the whole process right after finish instead of waiting for normal Activity
                // teardown.
                System.exit(0);
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        wakeUpAdapter = null;
    }

    /**
     * Wake-up data is only logged; unlike reqInstallData, nothing is forwarded to Lua.
     */
    AppWakeUpAdapter wakeUpAdapter = new AppWakeUpAdapter() {
        @Override
        public void onWakeUp(AppData appData) {
            //获取渠道数据
            String channelCode = appData.getChannel();
            //获取绑定数据
            String bindData = appData.getData();
            Log.d("OpenInstall", "getWakeUp : wakeupData = " + appData.toString());
        }
    };

    /**
     * Asks OpenInstall for install-time data and forwards only its bound data string to the Lua
     * table OpenInstallMessageReceiver as onInstallData.
     */
    public static void reqInstallData(){
        OpenInstall.getInstall(new AppInstallAdapter() {
            @Override
            public void onInstall(AppData appData) {
                //获取渠道数据
                String channelCode = appData.getChannel();
                //获取绑定数据
                String bindData = appData.getData();
                Log.d("OpenInstall", "getInstall : installData = " + appData.toString());
                UnityMessage.sendLuaMessage("OpenInstallMessageReceiver", "onInstallData", bindData);
            }
        });
    }
    public static void reportRegister(){
        OpenInstall.reportRegister();
    }

    /**
     * Saves an ARGB int pixel buffer as a JPEG under external storage and asks the media scanner
     * to index it; pixels must hold at least width*height entries or Bitmap.createBitmap throws.
     * Returns false on IOException or when compression fails.
     */
    public static boolean saveBitmapTopGallery(int width, int height, int[] pixels){
        Bitmap src = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        // 图片翻转(上下)
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1);
        Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true); // 之前获取到的图像是相反的，在此处翻转
        // The flipped copy is a separate Bitmap, so the source can be recycled at once to free its
        // pixel memory.
        src.recycle();

        // Targets a deadlysquad folder at the external storage root; mkdir creates only that one
        // level and its result is unchecked, so a failure surfaces as an IOException when the
        // stream opens.
        File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()  + File.separator + "deadlysquad");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() +".jpg";
        File file = new File(appDir, fileName);
        boolean isSuccess = false;

        try (FileOutputStream fos = new FileOutputStream(file)) {
            // 格式为 JPEG
            isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();

            // 最后通知图库更新
            Uri uri = Uri.fromFile(file);
            // Without this broadcast the new file would not appear in the gallery until a later
            // media scan.
            mainActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        if (isSuccess){
            return true;
        }
        return false;
    }

    /**
     * Reads the channel written into the installed APK with ChannelReader; returns "0" if the app
     * info, APK path or channel block is missing or any Throwable is thrown.
     */
    public static String getChannelId(){
        String channel = "0";

        try{
            ApplicationInfo appInfo = mainActivity.getApplicationInfo();
            if (null == appInfo) {
                return channel;
            }

            String sourceDir = mainActivity.getApplicationInfo().sourceDir;
            if (TextUtils.isEmpty(sourceDir)) {
                return channel;
            }

            ChannelInfo channelInfo = ChannelReader.get(new File(sourceDir));
            if (null == channelInfo) {
                return channel;
            }

            channel = channelInfo.getChannel();
        } catch (Throwable t) {
            return channel;
        }

        return channel;
    }

    /**
     * Same lookup as getChannelId, but returns all extra key/value pairs formatted by
     * convertWithIteration, or "" on any failure or when there are no extras.
     */
    public static String getChannelExtraInfo() {
        String jsonStr = "";
        try {
            ApplicationInfo appInfo = mainActivity.getApplicationInfo();
            if (null == appInfo) {
                return jsonStr;
            }

            String sourceDir = mainActivity.getApplicationInfo().sourceDir;
            if (TextUtils.isEmpty(sourceDir)) {
                return jsonStr;
            }

            ChannelInfo channelInfo = ChannelReader.get(new File(sourceDir));
            if (null == channelInfo) {
                return jsonStr;
            }

            Map<String, String> extraAll = channelInfo.getExtraInfo();
            jsonStr = convertWithIteration(extraAll);
        } catch (Throwable t) {
            return jsonStr;
        }

        return jsonStr;
    }

        /**
         * Same lookup again, returning the extra value stored under key, or "" when the key is
         * absent or the lookup fails.
         */
        public static String getChannelExtraInfoByKey(String key) {
            String value = "";
            try {
                ApplicationInfo appInfo = mainActivity.getApplicationInfo();
                if (null == appInfo) {
                    return value;
                }

                String sourceDir = mainActivity.getApplicationInfo().sourceDir;
                if (TextUtils.isEmpty(sourceDir)) {
                    return value;
                }

                ChannelInfo channelInfo = ChannelReader.get(new File(sourceDir));
                if (null == channelInfo) {
                    return value;
                }

                Map<String, String> extraAll = channelInfo.getExtraInfo();
                if (extraAll.containsKey(key)) {
                    value = extraAll.get(key);
                }

            } catch (Throwable t) {
                return value;
            }

        return value;
    }

    private static String convertWithIteration(Map<String, String> map) {
        // Without this early return an empty map would lose its opening quote and brace to the
        // trailing delete and produce just }".
        if (map.isEmpty()) {
            return "";
        }

        StringBuilder mapAsString = new StringBuilder("\"{");
        for (String key : map.keySet()) {
            String value = map.get(key);
            mapAsString.append("\\\"" + key + "\\\":\\\"" + value + "\\\", ");
        }

        // Cuts the trailing comma and space left by the last entry before closing; e.g. key a with
        // value 1 yields "{\"a\":\"1\"}" including the outer quotes.
        mapAsString.delete(mapAsString.length()-2, mapAsString.length()).append("}\"");
        return mapAsString.toString();
    }
}
