// Stand-in for the payment SDK's holder class com.alipay.android.app.lib.a, which no registry
// serves: the app hands it its context. It pays nothing.
package com.alipay.android.app.lib;

import android.content.Context;

public class a {
    public static Context a;
}
