/*
 * Launches GameMainActivity as the launcher would, against the stubbed SDKs, and checks its
 * effects through what Robolectric records: logs by tag, toasts, permission requests, broadcasts
 * and files. The tests cover the SDK calls at start-up, the OAID request, runtime permissions,
 * OpenInstall wake-up and install data, the back-key hint and saving a screenshot.
 */
package com.altalia.deadlysquad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameMainActivityTest {
    /**
     * In the opening link, channelCode is the channel and the other parameters, here invite, are
     * the data that OpenInstall binds.
     */
    private static final Uri LINK = Uri.parse("https://deadlysquad.example/open?channelCode=web&invite=42");

    @Test
    public void startsFromTheLauncherWithItsSdks() throws Exception {
        // Confirms that Robolectric created the manifest's application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        GameMainActivity activity = Launcher.<GameMainActivity>launch(null).get();

        assertSame(activity, GameMainActivity.mainActivity);
        assertTrue(Launcher.lastLog("QGame").startsWith("init"));
        List<ShadowLog.LogItem> openInstall = ShadowLog.getLogsForTag("OpenInstall");
        // OpenInstall is initialised exactly once per launch.
        assertEquals(1, openInstall.size());
        assertTrue(openInstall.get(0).msg.startsWith("init"));
        // Without an installed channel, the channel part of the log is empty.
        assertEquals("channel:   version: 1.0.0", Launcher.lastLog("分包"));
    }

    @Test
    public void oaidComesFromTheDeviceOnceItAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // oaid is static, so it is cleared first; otherwise an earlier launch could leak into this
        // check.
        GameMainActivity.oaid = "";
        // A null ANDROID_ID makes MdidSdkHelper report no support, so the OAID stays empty.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        Launcher.launch(null);
        // The answer arrives through a main-looper post, so the looper is idled before GetOAID can
        // see the id.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", GameMainActivity.GetOAID());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Launcher.launch(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a1b2c3d4e5f60718", GameMainActivity.GetOAID());
    }

    @Test
    public void requestsOnlyTheDeniedPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivity activity = shadowOf(Launcher.<GameMainActivity>launch(null).get());
        String[] all = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.REQUEST_INSTALL_PACKAGES};
        // With every permission granted, initPermission asks for nothing.
        shadowOf(app).grantPermissions(all);
        GameMainActivity.initPermission();
        assertNull(activity.getLastRequestedPermission());

        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        GameMainActivity.initPermission();
        ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
        // Only the two denied permissions are requested, under code 123456. ACCESS_FINE_LOCATION
        // comes first even though READ_PHONE_STATE was denied first.
        assertEquals(123456, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(request.requestedPermissions));
    }

    @Test
    public void logsTheLinkOfALaunchAndOfANewIntent() throws Exception {
        ActivityController<GameMainActivity> controller = Launcher.launch(LINK);
        // The logged wake-up data is the AppData built from the link, with channelCode left out of
        // the data.
        assertEquals("getWakeUp : wakeupData = AppData{channel='web', data='{\"invite\":\"42\"}'}",
                Launcher.lastLog("OpenInstall"));

        // A new intent on the running activity is also passed to getWakeUp, so its link is logged
        // too.
        controller.newIntent(Launcher.launchIntent(Uri.parse("https://deadlysquad.example/open?channelCode=qq&room=7")));
        assertEquals("getWakeUp : wakeupData = AppData{channel='qq', data='{\"room\":\"7\"}'}",
                Launcher.lastLog("OpenInstall"));
    }

    @Test
    public void installDataOfTheOpeningLinkReachesLua() throws Exception {
        Launcher.launch(LINK);
        // The install data is that of the first link seen since OpenInstall's init, here the
        // launch link.
        GameMainActivity.reqInstallData();

        // With no bridge object set, Lua messages go to GameMain's __onNativeMessageToLua__.
        assertTrue(Launcher.lastLog("Unity").startsWith("GameMain.__onNativeMessageToLua__ "));
        JSONObject message = Launcher.lastUnityJson();
        assertEquals("OpenInstallMessageReceiver", message.getString("t"));
        assertEquals("onInstallData", message.getString("m"));
        assertEquals("{\"invite\":\"42\"}", message.getString("s"));
    }

    @Test
    public void registrationReachesOpenInstall() throws Exception {
        Launcher.launch(null);
        GameMainActivity.reportRegister();
        // reportRegister only logs here, so its log line is the whole proof.
        assertEquals("reportRegister", Launcher.lastLog("OpenInstall"));
    }

    @Test
    public void firstBackPressShowsTheCentredHint() throws Exception {
        GameMainActivity activity = Launcher.<GameMainActivity>launch(null).get();

        // The first back press is consumed: onKeyDown returns true and shows a centred toast, and
        // the activity keeps running.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void screenshotIsSavedFlippedAndScanned() throws Exception {
        Launcher.launch(null);
        // The top half is white and the bottom half black in row-major pixels, so a vertical flip
        // puts black at the top.
        int width = 8, height = 16;
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, 0, pixels.length / 2, Color.WHITE);
        Arrays.fill(pixels, pixels.length / 2, pixels.length, Color.BLACK);

        assertTrue(GameMainActivity.saveBitmapTopGallery(width, height, pixels));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "deadlysquad").listFiles();
        assertEquals(1, saved.length);
        // The file is named by digits alone and lands in the deadlysquad folder on external
        // storage.
        assertTrue(saved[0].getName().matches("\\d+\\.jpg"));
        byte[] bytes = Files.readAllBytes(saved[0].toPath());
        Bitmap jpeg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // JPEG is lossy, so colours are compared against thresholds; a dark top pixel and a light
        // bottom one prove the rows were flipped.
        assertTrue(Color.red(jpeg.getPixel(0, 0)) < 64);
        assertTrue(Color.red(jpeg.getPixel(0, height - 1)) > 192);

        // The saved file is announced to the media scanner by a broadcast that carries its file
        // URI.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
    }
}
