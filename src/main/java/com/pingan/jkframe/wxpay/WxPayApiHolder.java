/*
 * Static IWXAPI slot for payment, separate from the sharing one; it is null until assigned.
 */
package com.pingan.jkframe.wxpay;

import com.tencent.mm.opensdk.openapi.IWXAPI;

/** The WeChat API used for payment. */
public final class WxPayApiHolder {
    public static IWXAPI wxApi;
}
