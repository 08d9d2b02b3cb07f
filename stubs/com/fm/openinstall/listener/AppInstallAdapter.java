// Part of the OpenInstall SDK stand-in (see OpenInstall): called back with the install's data.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

public abstract class AppInstallAdapter {
    public abstract void onInstall(AppData appData);
}
