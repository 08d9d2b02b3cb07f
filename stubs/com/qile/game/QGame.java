// Stand-in for the QGame SDK, which is not served here: init only logs the activity it got.
package com.qile.game;

import android.app.Activity;
import android.util.Log;

public class QGame {
    public static void init(Activity activity) {
        Log.d("QGame", "init " + activity.getClass().getName());
    }
}
