/*
 * Declares a Retrofit interface with two form-encoded POSTs, resolved against BASE_URL, and a GET
 * to a full URL that the caller supplies. BASE_URL is computed when the interface is first
 * initialised, so ApiUrlConfig.init must have run by then; a missing "DeviceInfoApi" entry makes
 * that initialisation throw.
 */
package com.pingan.gamehall.util;

import com.pingan.jkframe.api.ApiUrlConfig;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 设备信息、推送与服务器信息接口
 */
public interface DeviceInfoApi {

    /** Read once ApiUrlConfig is initialised; ends with "/". */
    String BASE_URL = ApiUrlConfig.get("DeviceInfoApi").url;

    /**
     * The map's entries become form fields of the body, such as the packageName, deviceId and
     * track that ServerCallsTest checks.
     */
    @FormUrlEncoded
    @POST("uploadDeviceInfo")
    Call<ResponseBody> uploadDeviceInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("pollPush")
    Call<ResponseBody> pollPush(@FieldMap Map<String, String> params);

    @GET
    Call<String> getServerInfo(@Url String url);
}
