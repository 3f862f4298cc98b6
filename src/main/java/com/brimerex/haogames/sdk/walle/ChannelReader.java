/*
 * Turns JSON text stored in the APK signing block under a fixed ID into channel data.
 * readPayloadString fetches the text, readPayload parses it into a string map, and readChannelInfo
 * splits the "channel" entry off from the rest. Missing data or malformed JSON gives null at each
 * level.
 */
package com.brimerex.haogames.sdk.walle;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道读取工具
 */
public final class ChannelReader {
    
    /**
     * 读取渠道包中的渠道信息
     *
     * @param channelFile apk 渠道包
     * @return 没有渠道数据时返回 null
     */
    public static ChannelInfo readChannelInfo(File channelFile) {
        Map<String, String> payload = readPayload(channelFile);
        if (payload == null) {
            return null;
        }
        // When the JSON has no "channel" key the channel is null, but a ChannelInfo is still
        // returned. Removing the key leaves only the custom parameters in the map.
        String channel = payload.get("channel");
        payload.remove("channel");
        return new ChannelInfo(channel, payload);
    }
    
    /**
     * 读取渠道包中的全部键值对
     *
     * @param channelFile apk 渠道包
     * @return 没有渠道数据或解析失败时返回 null
     */
    public static Map<String, String> readPayload(File channelFile) {
        try {
            String jsonText = readPayloadString(channelFile);
            if (jsonText == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(jsonText);
            Iterator<String> keys = jsonObject.keys();
            // A HashMap, so the key order of the JSON text is not kept.
            Map<String, String> map = new HashMap<>();
            while (keys.hasNext()) {
                String key = keys.next();
                // Any JSONException while reading a value makes the whole method return null
                // rather than a partial map.
                map.put(key, jsonObject.getString(key));
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取渠道包中的渠道数据字符串
     *
     * @param channelFile apk 渠道包
     * @return 没有渠道数据时返回 null
     */
    public static String readPayloadString(File channelFile) {
        // 渠道数据块的 ID
        return ApkBlockReader.readBlockAsString(channelFile, 1903654775);
    }
}
