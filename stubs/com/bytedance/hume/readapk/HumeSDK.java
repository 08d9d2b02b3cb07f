// Stand-in for Hume's channel SDK, which is not served here: the channel that the installed APK
// carries, read through the Walle channel reader, "" when none.
package com.bytedance.hume.readapk;

import android.content.Context;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.ChannelReader;

import java.io.File;

public class HumeSDK {
    private static final String VERSION = "1.0.0";

    public static String getChannel(Context context) {
        String sourceDir = context.getApplicationInfo().sourceDir;
        ChannelInfo info = sourceDir == null ? null : ChannelReader.get(new File(sourceDir));
        return info == null ? "" : info.getChannel();
    }

    public static String getVersion() {
        return VERSION;
    }
}
