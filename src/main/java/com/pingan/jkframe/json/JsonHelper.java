/*
 * Exposes a public, mutable GsonBuilder; each instance has its own, and callers build Gson from
 * it.
 */
package com.pingan.jkframe.json;

import com.google.gson.GsonBuilder;

/**
 * JSON与对象互转的Gson配置
 */
public class JsonHelper {
    public final GsonBuilder gsonBuilder = new GsonBuilder();
}
