/*
 * Each constant's name must match a file in res/raw, because ResourceUtil looks resources up by
 * name().
 */
package com.pingan.gamecenter.resource;

/** Raw resources, each named as its file in res/raw. */
public enum RawId {
    wlt_app_sign
}
