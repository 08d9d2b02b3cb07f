// Part of the OpenInstall SDK stand-in (see OpenInstall): called back with a wake-up link's data.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

public abstract class AppWakeUpAdapter {
    public abstract void onWakeUp(AppData appData);
}
