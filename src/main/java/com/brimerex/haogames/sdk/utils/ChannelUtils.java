package com.brimerex.haogames.sdk.utils;

import android.content.Context;

import com.brimerex.haogames.sdk.walle.ChannelInfo;
import com.brimerex.haogames.sdk.walle.ChannelReader;

import java.io.File;

public class ChannelUtils {

    /**
     * The channel written into the app's own APK signing block, or null when the APK carries no
     * channel data.
     */
    public static String getChannel(Context context) {
        String apkPath = context.getApplicationInfo().sourceDir;
        if (apkPath == null) {
            return null;
        }
        ChannelInfo channelInfo = ChannelReader.readChannelInfo(new File(apkPath));
        if (channelInfo == null) {
            return null;
        }
        return channelInfo.getChannel();
    }
}
