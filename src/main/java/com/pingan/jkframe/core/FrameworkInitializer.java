/*
 * initialize has an empty body; calling it at any point, or never, changes no state.
 */
package com.pingan.jkframe.core;

/**
 * Starts the framework. Its parts keep no state until each is initialised with the app's context
 * (AppContextUtil, ApiUrlConfig, CacheUtil), so there is nothing to set up here yet.
 */
public final class FrameworkInitializer {

    public static void initialize() {
    }
}
