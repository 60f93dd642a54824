/*
 * Loads server info, fetches the package white list and sends the device report at startup, and
 * keeps a clock offset used to work out server time. initialize queues an asynchronous request for
 * server info and starts two threads, one for WhiteListFetcher and one for DeviceInfoUploader. A
 * 200 reply is parsed, saved to shared preferences and used to set the offset. Any other reply, or
 * a failure, keeps the saved copy, and when no copy is saved it loads the bundled server_info.json
 * asset.
 */
package com.pingan.gamehall.push;

import android.content.Context;

import com.pingan.gamecenter.data.ServerInfo;
import com.pingan.gamecenter.manager.SharedPreferencesManager;
import com.pingan.gamehall.GameHallApplication;
import com.pingan.gamehall.util.DeviceInfoApi;
import com.pingan.jkframe.api.ApiUrlConfig;
import com.pingan.jkframe.json.JsonHelper;

import java.io.IOException;
import java.io.InputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 加载服务器信息、获取白名单和上传设备信息。服务器信息中的时间戳用来计算客户端与服务器的时间差。
 */
public final class ServerInfoLoader {

	public static void initialize(Context context) {
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(DeviceInfoApi.BASE_URL)
				.addConverterFactory(ScalarsConverterFactory.create())
				.build();
		DeviceInfoApi api = retrofit.create(DeviceInfoApi.class);
		Call<String> call = api.getServerInfo(ApiUrlConfig.get("GameServerInfo").url);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				int code = response.code();
				if (code == 200) {
					ServerInfo serverInfo = parseAndSaveServerInfo(response.body());
					updateTimeOffset(serverInfo);
				} else {
					ServerInfo serverInfo = SharedPreferencesManager.INSTANCE.getObject(SharedPreferencesManager.SharedPreferencesObject.SERVER_INFO, ServerInfo.class);
					if (serverInfo == null) {
						loadLocalServerInfo();
					}
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				ServerInfo serverInfo = SharedPreferencesManager.INSTANCE.getObject(SharedPreferencesManager.SharedPreferencesObject.SERVER_INFO, ServerInfo.class);
				if (serverInfo == null) {
					loadLocalServerInfo();
				}
			}
		});

		//获取服务器中的包ID白名单列表
		fetchWhiteList();

		// 上传设备信息
		uploadDeviceInfo(context);
	}

	/**
	 * 上传设备信息
	 * <p>
	 * 包名、设备ID、渠道等
	 * </p>
	 * @param context
	 */
	private static void uploadDeviceInfo(Context context) {
		new Thread(new DeviceInfoUploader(context)).start();
	}

	/**
	 * 获取包名白名单
	 */
	private static void fetchWhiteList() {
		new Thread(new WhiteListFetcher()).start();
	}

	/**
	 * Reads the whole asset into one buffer sized by available() and parses it. This path saves
	 * the info but leaves the offset unchanged.
	 */
	private static void loadLocalServerInfo() {
		try {
			InputStream inputStream = GameHallApplication.getInstance().getResources().getAssets().open("server_info.json");
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();
			parseAndSaveServerInfo(new String(buffer));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static ServerInfo parseAndSaveServerInfo(String json) {
		ServerInfo serverInfo = new JsonHelper().gsonBuilder.create().fromJson(json, ServerInfo.class);
		SharedPreferencesManager.INSTANCE.saveObject(SharedPreferencesManager.SharedPreferencesObject.SERVER_INFO, serverInfo);
		return serverInfo;
	}

	/**
	 * Client seconds minus server seconds. It stays 0 until a 200 reply sets it, so until then
	 * getServerTime returns plain client time.
	 */
	private static long offset = 0;

	/**
	 * 客户端时间与服务器时间作差，记录差值。
	 */
	private static void updateTimeOffset(ServerInfo serverInfo) {
		try {
			// For example, a client time of 1000 s and a server timestamp of 990 give an offset of
			// 10. A non-numeric timestamp leaves the old offset in place.
			long serverTime = Long.valueOf(serverInfo.getTimeStamp());
			long clientTime = System.currentTimeMillis() / 1000;
			ServerInfoLoader.offset = clientTime - serverTime;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据客户端时间与记录的时间差，计算得出当前服务器时间
	 */
	public static String getServerTime() {
		// Continuing the example, a client time of 1005 s gives a server time of 995, returned as
		// a decimal string of seconds.
		long clientTime = System.currentTimeMillis() / 1000;
		return String.valueOf(clientTime - ServerInfoLoader.offset);
	}
}
