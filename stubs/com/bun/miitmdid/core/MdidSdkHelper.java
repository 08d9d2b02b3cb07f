// Stand-in for the MSA identifier SDK and the device maker's identifier service, which are not
// served here. It answers later, on the main looper, with the device's ANDROID_ID as its OAID,
// and with no support when the device has none.
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    /**
     * Returns nothing and ignores isLogOn, while MSA's InitSdk returns an error code.
     */
    public static void InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        boolean supported = !TextUtils.isEmpty(id);
        new Handler(Looper.getMainLooper()).post(() -> listener.OnSupport(supported, supported ? () -> id : null));
    }
}
