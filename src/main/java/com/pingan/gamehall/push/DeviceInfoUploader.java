/*
 * Runnable that sends one device-info report: it builds a Retrofit client on the DeviceInfoApi
 * base URL, fills a map with the package name, device ID and track, and runs the upload call
 * synchronously, so it must run off the main thread.
 */
package com.pingan.gamehall.push;

import android.content.Context;

import com.pingan.gamehall.util.DeviceInfoApi;
import com.pingan.jkframe.util.DeviceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * 上传设备信息
 *
 */
final class DeviceInfoUploader implements Runnable {

	final Context context;

	DeviceInfoUploader(Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(DeviceInfoApi.BASE_URL)
				.build();
		DeviceInfoApi api = retrofit.create(DeviceInfoApi.class);
		Map<String, String> params = new HashMap<String, String>();
		params.put("packageName", context.getPackageName());
		params.put("deviceId", DeviceUtils.getDeviceId(context));
		params.put("track", DeviceUtils.getTrack(context));
		Call<ResponseBody> call = api.uploadDeviceInfo(params);
		try {
			// The response is never read, and an IOException is only printed.
			call.execute();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
