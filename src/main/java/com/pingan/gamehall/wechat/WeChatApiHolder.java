/*
 * Static IWXAPI slot for sharing; it is null until assigned and is read by MainActivity.shareToWx.
 */
package com.pingan.gamehall.wechat;

import com.tencent.mm.opensdk.openapi.IWXAPI;

/** The WeChat API used for sharing. */
public final class WeChatApiHolder {
    public static IWXAPI wxApi;
}
