package org.cocos2dx.javascript;

import android.content.Context;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The channel block that packaging writes into the installed APK's APK Signing Block: the pair with ID 0x71777777,
 * whose value is a JSON object with "channel" and extra keys.
 */
final class ChannelStore {
    /**
     * Packaging writes the channel pair under this ID; the test builds its APK with the same
     * constant.
     */
    static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;
    private static final String SIGNING_BLOCK_MAGIC = "APK Sig Block 42";

    static final class ChannelInfo {
        private final String channel;

        ChannelInfo(String channel) {
            this.channel = channel;
        }

        String getChannel() {
            return channel;
        }
    }

    static final class Reader {
        /** The channel block, or null when the APK has none. */
        static ChannelInfo getChannelInfo(Context context) {
            JSONObject block = readBlock(context);
            // A block without "channel" still gives a ChannelInfo, whose channel is null.
            return block == null ? null : new ChannelInfo(block.optString("channel", null));
        }

        /** One key of the channel block, or null when the APK has no block or the block no such key. */
        static String getValue(Context context, String key) {
            JSONObject block = readBlock(context);
            return block == null ? null : block.optString(key, null);
        }
    }

    /**
     * Any read or parse failure, or a malformed layout, yields null as though the APK had no
     * block.
     */
    private static JSONObject readBlock(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            // The End of Central Directory record ends the file, behind a comment of at most 65535 bytes.
            int tailSize = (int) Math.min(apk.length(), EOCD_SIZE + 0xFFFF);
            // A file shorter than 22 + 65535 bytes is read whole.
            ByteBuffer tail = read(apk, apk.length() - tailSize, tailSize);
            int eocd = tailSize - EOCD_SIZE;
            // Scans back for the signature whose comment length equals the bytes after the record;
            // with no comment the first try, tailSize - 22, matches.
            while (eocd >= 0 && (tail.getInt(eocd) != EOCD_SIGNATURE
                    || (tail.getShort(eocd + 20) & 0xFFFF) != tailSize - EOCD_SIZE - eocd)) {
                eocd--;
            }
            if (eocd < 0) {
                return null;
            }
            // The signing block stands right before the central directory: its size and magic end it.
            long centralDirOffset = tail.getInt(eocd + 16) & 0xFFFFFFFFL;
            // Room is needed for at least the 8-byte leading size and the 24-byte footer.
            if (centralDirOffset < 32) {
                return null;
            }
            // The footer is the 8-byte block size followed by the 16-byte magic.
            ByteBuffer footer = read(apk, centralDirOffset - 24, 24);
            long blockSize = footer.getLong(0);
            if (!SIGNING_BLOCK_MAGIC.equals(new String(footer.array(), 8, 16, StandardCharsets.US_ASCII))
                    || blockSize < 24 || blockSize > centralDirOffset - 8) {
                return null;
            }
            // The pairs run from just after the leading size to the footer: blockSize - 24 bytes.
            ByteBuffer pairs = read(apk, centralDirOffset - blockSize, (int) blockSize - 24);
            // Each pair needs at least an 8-byte length and a 4-byte ID.
            while (pairs.remaining() >= 12) {
                // The length covers the ID and the value, e.g. 9 for a 5-byte value.
                long pairSize = pairs.getLong();
                int id = pairs.getInt();
                // A length past the remaining bytes ends the search with no result rather than
                // reading past the block.
                if (pairSize < 4 || pairSize - 4 > pairs.remaining()) {
                    return null;
                }
                byte[] value = new byte[(int) pairSize - 4];
                pairs.get(value);
                // The first pair with the channel ID wins; others are skipped.
                if (id == CHANNEL_BLOCK_ID) {
                    return new JSONObject(new String(value, StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        // ZIP and signing block fields are little-endian.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
