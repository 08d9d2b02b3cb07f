/*
 * Test helper shared by the test classes. It launches whatever activity the manifest names as the
 * launcher, with an optional link as the intent's data, and returns the last log line for a tag,
 * which is how the tests observe messages sent to UnityPlayer.
 */
package com.altalia.deadlysquad;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Starts the app as Android does and reads what Unity was sent. */
class Launcher {
    /** The manifest's launcher intent, with the link that opened the app (or none). */
    static Intent launchIntent(Uri link) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return intent.setData(link);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> launch(Uri link) throws ClassNotFoundException {
        Intent intent = launchIntent(link);
        // The activity class is taken from the resolved launcher component, so the tests follow
        // the manifest. setup runs the activity through create, start and resume to visible.
        Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /** The JSON of the last message that Unity got, logged as "object.method json". */
    static JSONObject lastUnityJson() throws JSONException {
        String message = lastLog("Unity");
        // Everything after the first space is the JSON. If nothing was logged for Unity, message
        // is null and substring throws a NullPointerException.
        return new JSONObject(message.substring(message.indexOf(' ') + 1));
    }

    static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Gives null when nothing was logged under the tag.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }
}
