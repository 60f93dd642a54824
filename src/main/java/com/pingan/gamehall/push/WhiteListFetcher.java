/*
 * Runnable that downloads the package white list with Apache HttpClient. On a 200 reply it parses
 * the UTF-8 body with Gson and saves the result to shared preferences under WHITE_LIST.
 */
package com.pingan.gamehall.push;

import com.pingan.gamecenter.data.WhiteList;
import com.pingan.gamecenter.manager.SharedPreferencesManager;
import com.pingan.jkframe.api.ApiUrlConfig;
import com.pingan.jkframe.json.JsonHelper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 获取包名白名单
 */
final class WhiteListFetcher implements Runnable {

    @Override
    public final void run() {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            String whiteListUrl = ApiUrlConfig.get("WhiteList").url;
            // The current-time query parameter makes each request URL different, so no cache can
            // answer with an earlier list.
            HttpResponse response = httpClient.execute(new HttpGet(whiteListUrl + "?v=" + System.currentTimeMillis()));
            int code = response.getStatusLine().getStatusCode();
            if (code == 200) {
                HttpEntity entity = response.getEntity();
                String responseBody = EntityUtils.toString(entity, "utf-8");
                // Parsing errors are also caught below, so a bad body leaves the saved list as it
                // was.
                parseAndSaveWhiteList(responseBody);
            }
        } catch (Exception e) {
            // 获取失败时忽略
        } finally {
            // Runs on every path, including ignored errors, so the client's connections are always
            // released.
            httpClient.getConnectionManager().shutdown();
        }
    }

    private static WhiteList parseAndSaveWhiteList(String json) {
        WhiteList whiteList = new JsonHelper().gsonBuilder.create().fromJson(json, WhiteList.class);
        SharedPreferencesManager.INSTANCE.saveObject(SharedPreferencesManager.SharedPreferencesObject.WHITE_LIST, whiteList);
        return whiteList;
    }
}
