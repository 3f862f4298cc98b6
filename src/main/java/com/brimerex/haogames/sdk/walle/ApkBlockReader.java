/*
 * Reads one entry from a file's APK signing block. readSigningBlocks opens the file, finds the
 * block through ApkSigningBlock and parses it into a map of integer IDs to buffers. readBlockBytes
 * looks up one ID and copies out that buffer's bytes, and readBlockAsString decodes those bytes as
 * UTF-8. An I/O error, a missing signing block or an absent ID all end in a null return, not an
 * exception.
 */
package com.brimerex.haogames.sdk.walle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

/**
 * APK 中指定块读取工具
 */
public final class ApkBlockReader {
    
    /**
     * 读取 APK 包中数据块，将数据块内容作为 UTF8 字符串返回。
     *
     * @param apk  apk 文件
     * @param key  数据块的键
     * @return 数据块不存在，返回 null
     */
    public static String readBlockAsString(File apk, int key) {
        byte[] bytes = readBlockBytes(apk, key);
        // Null here stands for both an unreadable signing block and a missing key, so callers
        // cannot tell the two apart.
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Returns null when the file cannot be opened or read, or when no signing block is found. The
     * finally block closes the channel and the file however parsing ends.
     */
    private static Map<Integer, ByteBuffer> readSigningBlocks(File apk) {
        Map<Integer, ByteBuffer> resultMap = null;
        try {
            RandomAccessFile f = null;
            FileChannel channel = null;
            try {
                f = new RandomAccessFile(apk, "r");
                channel = f.getChannel();
                resultMap = ApkSigningBlock.parseIdValues(ApkSigningBlock.findSigningBlock(channel).getBuffer());
            } catch (IOException ignored) {
            } finally {
                if (channel != null) {
                    try {
                        channel.close();
                    } catch (IOException ignored) {
                    }
                }
                if (f != null) {
                    try {
                        f.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } catch (SignatureNotFoundException ignored) {
        }
        return resultMap;
    }

    /**
     * 将ByteBuffer转换成字节数组返回
     */
    private static byte[] bufferToBytes(ByteBuffer buffer) {
        // Copies only the bytes from position to limit, shifted by arrayOffset, so a slice of a
        // larger array yields just its own bytes. For example, arrayOffset 100, position 8 and
        // limit 20 copy indices 108 to 119, which is 12 bytes. The buffer must be array-backed,
        // because array() throws otherwise.
        return Arrays.copyOfRange(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.arrayOffset() + buffer.limit());
    }
    
    /**
     * 读取 APK 包中数据块，将数据块内容作为字节数组返回。
     *
     * @param apk  apk 文件
     * @param key  数据块的键
     * @return 数据块不存在，返回 null
     */
    public static byte[] readBlockBytes(File apk, int key) {
        Map<Integer, ByteBuffer> signings = readSigningBlocks(apk);
        if (signings == null) {
            return null;
        }
        // The int key is autoboxed to an Integer for the map lookup.
        ByteBuffer data = signings.get(key);
        if (data == null) {
            return null;
        }
        return bufferToBytes(data);
    }
}
