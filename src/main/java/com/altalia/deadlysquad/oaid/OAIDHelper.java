/*
 * Starts the MSA identifier request with itself as the listener and forwards a non-empty OAID to
 * the updater given at construction. The id comes back only through OnSupport, never from
 * getDeviceIds, so callers get it by callback alone, and get no call at all when the device lacks
 * support or the id is empty.
 */
package com.altalia.deadlysquad.oaid;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Asks the device's identifier service (MSA) for the OAID and hands it to the updater once it
 * arrives. A device without support, or with an empty OAID, gives nothing.
 */
public class OAIDHelper implements IIdentifierListener {
    public interface AppIdsUpdater {
        void OnIdsAvalid(@NonNull String ids);
    }

    private final AppIdsUpdater _listener;

    public OAIDHelper(AppIdsUpdater callback) {
        _listener = callback;
    }

    public void getDeviceIds(Context cxt) {
        MdidSdkHelper.InitSdk(cxt, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        if (!isSupport || supplier == null) {
            return;
        }
        String oaid = supplier.getOAID();
        if (!TextUtils.isEmpty(oaid)) {
            _listener.OnIdsAvalid(oaid);
        }
    }
}
