// Replacement for Walle's channel reader, which is not served here. Walle keeps the channel in
// the APK Signing Block (the block ending in the magic "APK Sig Block 42" just before the ZIP
// central directory), as the ID-value pair 0x71777777 whose value is a UTF-8 JSON object.
package com.meituan.android.walle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final byte[] MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    /** Returns null when the file has no channel block or can't be read. */
    public static ChannelInfo get(File apkFile) {
        try (RandomAccessFile apk = new RandomAccessFile(apkFile, "r")) {
            ByteBuffer value = findChannelValue(apk);
            if (value == null) {
                return null;
            }
            JSONObject json = new JSONObject(StandardCharsets.UTF_8.decode(value).toString());
            Map<String, String> extraInfo = new LinkedHashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.equals("channel")) {
                    extraInfo.put(key, json.getString(key));
                }
            }
            return new ChannelInfo(json.getString("channel"), extraInfo);
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private static ByteBuffer findChannelValue(RandomAccessFile apk) throws IOException {
        // The end of central directory record is 22 bytes plus a comment of up to 65535 bytes.
        long length = apk.length();
        int tailSize = (int) Math.min(length, 22 + 65535);
        ByteBuffer tail = read(apk, length - tailSize, tailSize);
        int eocd = -1;
        for (int i = tailSize - 22; i >= 0; i--) {
            if (tail.getInt(i) == EOCD_SIGNATURE) {
                eocd = i;
                break;
            }
        }
        if (eocd < 0) {
            return null;
        }
        long centralDirOffset = tail.getInt(eocd + 16) & 0xffffffffL;
        if (centralDirOffset < 24) {
            return null;
        }

        // The block ends with its size (8 bytes) and the magic (16 bytes).
        ByteBuffer footer = read(apk, centralDirOffset - 24, 24);
        for (int i = 0; i < MAGIC.length; i++) {
            if (footer.get(8 + i) != MAGIC[i]) {
                return null;
            }
        }
        // Unlike Walle's reader, this code never compares the size at the block's start with this
        // footer size.
        long blockSize = footer.getLong(0);
        long blockStart = centralDirOffset - blockSize - 8;
        if (blockSize < 24 || blockStart < 0) {
            return null;
        }

        // ID-value pairs lie between the leading size and the footer: length (8), ID (4), value.
        ByteBuffer pairs = read(apk, blockStart + 8, (int) (blockSize - 24));
        while (pairs.remaining() >= 12) {
            long pairLength = pairs.getLong();
            if (pairLength < 4 || pairLength > pairs.remaining()) {
                return null;
            }
            int id = pairs.getInt();
            int valueLength = (int) (pairLength - 4);
            if (id == CHANNEL_BLOCK_ID) {
                ByteBuffer value = pairs.slice();
                value.limit(valueLength);
                return value;
            }
            pairs.position(pairs.position() + valueLength);
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile apk, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        apk.seek(offset);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
