/*
 * Provides a WebView with JavaScript always on, with a hook that lets subclasses attach a
 * JavaScript interface when the view is built inside an Activity. Every constructor ends in init,
 * and setJavaScriptInterface registers an object under JS_INTERFACE_NAME so page scripts can call
 * it.
 */
package com.pingan.gamecenter.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 加载游戏页面的WebView
 */
public class GameWebView extends WebView {

    /** The name under which the page reaches the JavaScript interface. */
    public static final String JS_INTERFACE_NAME = "GameCenter";

    public GameWebView(Context context) {
        super(context);
        init(context);
    }

    public GameWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GameWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
        getSettings().setJavaScriptEnabled(true);
        // A non-Activity context, such as the Application, skips the hook, so no interface is
        // registered.
        if (context instanceof Activity) {
            initJavaScriptInterface((Activity) context);
        }
    }

    /**
     * Runs from the constructor, so an override sees its own class's field initialisers not yet
     * applied.
     */
    protected void initJavaScriptInterface(Activity activity) {
    }

    @SuppressLint("JavascriptInterface")
    protected void setJavaScriptInterface(Object jsInterface) {
        addJavascriptInterface(jsInterface, JS_INTERFACE_NAME);
    }

    /**
     * Loads the URL as given, with no checks or changes.
     */
    public void loadGameUrl(String url) {
        loadUrl(url);
    }
}
