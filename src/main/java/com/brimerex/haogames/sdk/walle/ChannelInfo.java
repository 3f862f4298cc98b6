/*
 * Holds a channel name and the remaining custom key-value parameters, both set once in the
 * constructor; only the channel name has a getter.
 */
package com.brimerex.haogames.sdk.walle;

import java.util.Map;

/**
 * 渠道包信息
 */
public class ChannelInfo {
    private final String channel; // 渠道名称
    private final Map<String, String> params; // 自定义参数

    public ChannelInfo(String channel, Map<String, String> params) {
        this.channel = channel;
        this.params = params;
    }

    public String getChannel() {
        return channel;
    }
}
