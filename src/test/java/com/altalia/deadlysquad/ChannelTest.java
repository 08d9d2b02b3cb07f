/*
 * Builds a minimal APK in memory, points the app's sourceDir at it and relaunches, so the channel
 * lookups read the test's own file. The tests cover the channel id, the extras as one quoted
 * string and by key, and the defaults when the APK has no channel block.
 */
package com.altalia.deadlysquad;

import static org.junit.Assert.assertEquals;

import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /** Installs an APK (a zip) whose signing block carries channelJson, or none when it is null. */
    private static void install(String channelJson) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(new byte[] {1, 2, 3});
        }
        byte[] bytes = zip.toByteArray();
        ByteBuffer apk = ByteBuffer.allocate(bytes.length + 4096).order(ByteOrder.LITTLE_ENDIAN);
        // The end of central directory record is the file's last 22 bytes, since there is no
        // comment, and its offset 16 holds where the central directory starts.
        int centralDir = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt(bytes.length - 22 + 16);
        // The local entries are copied first, so the signing block is written where the central
        // directory used to begin.
        apk.put(bytes, 0, centralDir);
        if (channelJson != null) {
            byte[] value = channelJson.getBytes(StandardCharsets.UTF_8);
            // The size counts everything after the leading size field: the pair's 8-byte length,
            // the 4-byte id and the value, then the 8-byte size and the 16-byte magic. For a
            // 10-byte value that is 8+4+10+8+16 = 46.
            long blockSize = 8 + 4 + value.length + 8 + 16;
            apk.putLong(blockSize).putLong(4 + value.length).putInt(0x71777777).put(value)
                    .putLong(blockSize).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        }
        // The central directory moves by the block's length, so its start is rewritten in the end
        // record; otherwise the reader would look for the magic in the wrong place.
        int shift = apk.position() - centralDir;
        apk.put(bytes, centralDir, bytes.length - centralDir);
        apk.putInt(apk.position() - 22 + 16, centralDir + shift);

        File file = File.createTempFile("base", ".apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(apk.array(), 0, apk.position());
        }
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        info.sourceDir = file.getPath();
        Launcher.launch(null);
    }

    @Test
    public void channelIdIsReadFromTheApk() throws Exception {
        install("{\"channel\":\"huawei\",\"vip\":\"1\",\"from\":\"ad\"}");
        assertEquals("huawei", GameMainActivity.getChannelId());
        assertEquals("channel: huawei  version: 1.0.0", Launcher.lastLog("分包"));
    }

    @Test
    public void channelExtrasAreTheQuotedString() throws Exception {
        install("{\"channel\":\"huawei\",\"vip\":\"1\",\"from\":\"ad\"}");
        // The extras come back as one string wrapped in quotes, with the inner quotes escaped,
        // entries joined by ", " and in the order the APK lists them.
        assertEquals("\"{\\\"vip\\\":\\\"1\\\", \\\"from\\\":\\\"ad\\\"}\"", GameMainActivity.getChannelExtraInfo());
    }

    @Test
    public void oneExtraIsReadByKey() throws Exception {
        install("{\"channel\":\"huawei\",\"vip\":\"1\",\"from\":\"ad\"}");
        assertEquals("1", GameMainActivity.getChannelExtraInfoByKey("vip"));
        // An unknown key gives an empty string, not null.
        assertEquals("", GameMainActivity.getChannelExtraInfoByKey("level"));
    }

    @Test
    public void anApkWithoutAChannelGivesTheDefaults() throws Exception {
        install(null);
        // Without a channel block the id is "0" and the extras "". A channel with no extras also
        // gives "" rather than an empty quoted object.
        assertEquals("0", GameMainActivity.getChannelId());
        assertEquals("", GameMainActivity.getChannelExtraInfo());
        assertEquals("", GameMainActivity.getChannelExtraInfoByKey("vip"));

        install("{\"channel\":\"huawei\"}");
        assertEquals("", GameMainActivity.getChannelExtraInfo());
    }
}
