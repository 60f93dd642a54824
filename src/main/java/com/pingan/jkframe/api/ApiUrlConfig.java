/*
 * Loads api_url_config.json from assets into static fields: the environment name and a map from
 * API name to URL. init must run before get or ENVIRONMENT is used; before that, get answers null
 * and ENVIRONMENT is null.
 */
package com.pingan.jkframe.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

/**
 * 接口地址配置：从assets中的api_url_config.json读取运行环境与各接口的地址
 */
public final class ApiUrlConfig {

    private static final String CONFIG_FILE = "api_url_config.json";

    /** The environment in force, such as "prod"; set by init. */
    public static String ENVIRONMENT;

    /**
     * A plain HashMap with no locking, filled only by init; a later init overwrites entries of the
     * same name and keeps the rest.
     */
    private static final Map<String, ApiUrl> urls = new HashMap<>();

    public static final class ApiUrl {
        public final String url;

        ApiUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Reads the settings file. A non-null environment replaces the one that the file names.
     */
    public static void init(Context context, String environment) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            // The \A delimiter makes next return the whole file, which must be an object holding
            // an "environment" string and a "urls" object.
            JSONObject config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            // Example: for a file naming "prod", init(context, "test") sets "test" and
            // init(context, null) sets "prod".
            ENVIRONMENT = environment != null ? environment : config.getString("environment");
            JSONObject urlObject = config.getJSONObject("urls");
            for (Iterator<String> names = urlObject.keys(); names.hasNext(); ) {
                String name = names.next();
                // Each key under urls becomes a name for get, such as "DeviceInfoApi" or
                // "GameHallUrl".
                urls.put(name, new ApiUrl(urlObject.getString(name)));
            }
        } catch (IOException | JSONException e) {
            // A missing file or bad JSON becomes an unchecked exception, so callers need no try
            // block and start-up stops there.
            throw new IllegalStateException("cannot read " + CONFIG_FILE, e);
        }
    }

    public static ApiUrl get(String name) {
        // Answers null for a name that the file does not list.
        return urls.get(name);
    }
}
