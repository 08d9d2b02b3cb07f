// Stand-in for the OpenInstall SDK and its attribution server, which are not served here. It
// works from the link (the intent's data URI) that opened the app: its channelCode parameter is
// the channel and its other parameters, as a JSON object, the bound data.
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenInstall {
    private static final String TAG = "OpenInstall";
    private static Context context;
    /** What the server would bind to this install: the first link that opened the app. */
    private static AppData installData;

    public static void init(Context ctx) {
        context = ctx;
        installData = null;
        Log.d(TAG, "init " + ctx.getPackageName());
    }

    public static void getWakeUp(Intent intent, AppWakeUpAdapter adapter) {
        if (context == null) {
            Log.e(TAG, "getWakeUp before init");
            return;
        }
        Uri link = intent == null ? null : intent.getData();
        if (link == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            for (String name : link.getQueryParameterNames()) {
                if (!name.equals("channelCode")) {
                    data.put(name, link.getQueryParameter(name));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad link " + link, e);
            return;
        }
        String channel = link.getQueryParameter("channelCode");
        AppData appData = new AppData(channel == null ? "" : channel, data.toString());
        if (installData == null) {
            installData = appData;
        }
        adapter.onWakeUp(appData);
    }

    public static void getInstall(AppInstallAdapter adapter) {
        if (context == null) {
            Log.e(TAG, "getInstall before init");
            return;
        }
        adapter.onInstall(installData != null ? installData : new AppData("", ""));
    }

    /**
     * Here it only logs, while the OpenInstall SDK sends the registration to its server for
     * statistics.
     */
    public static void reportRegister() {
        Log.d(TAG, "reportRegister");
    }
}
