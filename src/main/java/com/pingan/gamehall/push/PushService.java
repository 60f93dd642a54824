/*
 * Service that polls the push endpoint on a background thread and turns each push it receives into
 * a system notification. onCreate starts one PollingThread and registers a TimeTickReceiver, and
 * onDestroy stops the thread and unregisters the receiver. In each loop the thread waits out what
 * is left of the polling interval, sends the package name, device ID and track, and shows a
 * notification that opens MainActivity when the JSON reply holds push content.
 */
package com.pingan.gamehall.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.pingan.gamehall.MainActivity;
import com.pingan.gamehall.R;
import com.pingan.gamehall.util.DeviceInfoApi;
import com.pingan.jkframe.api.ApiUrlConfig;
import com.pingan.jkframe.util.DeviceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 轮询方式获取推送
 */
public class PushService extends Service {
	private PollingThread pollingThread;
    private TimeTickReceiver timeTickReceiver;
    
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		pollingThread = new PollingThread(this);
	    pollingThread.start();
	    registerTimeTickReceiver();
	}

	@Override
	public void onDestroy() {
		 // shutdown only clears the running flag, so the thread leaves its loop at the next check,
		 // after any sleep or request in progress has finished.
		 pollingThread.shutdown();
		 pollingThread = null;
		 if (timeTickReceiver != null) {
		 	unregisterReceiver(timeTickReceiver);
		 	timeTickReceiver = null;
		 }
		super.onDestroy();
	}

	@SuppressLint("WrongConstant")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	/**
	 * 注册广播：系统每分钟发出一次广播，应用于轮询
	 */
	private void registerTimeTickReceiver(){
		timeTickReceiver = new TimeTickReceiver();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
		registerReceiver(timeTickReceiver, intentFilter);
	}

	/**
	 * 监测线程
	 * @extends Thread
	 *
	 */
	private static final class PollingThread extends Thread {

		/**
		 * The ID is fixed, so each new push replaces the notification left from the previous one.
		 */
		private static final int NOTIFICATION_ID = 100;

		private Context context;

		private Notification notification;
		private NotificationManager notificationManager;
		/**
		 * Volatile so that the write made by shutdown on the service's thread is seen by the
		 * polling loop.
		 */
		private volatile boolean running = true;

		/**
		 * Starts at 0, so the first difference is the whole current time, which is larger than
		 * either interval, and the first poll runs without waiting.
		 */
		private long lastPollTime;

		public PollingThread(Context context) {
			this.context = context;
		}
		
		public final synchronized void shutdown() {
			running = false;
		}

		@Override
		public final void run() {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			while (running) {
				try {
					// 反复轮询
					final long pollingInterval;
					if ("prod".equals(ApiUrlConfig.ENVIRONMENT)) {
						// In prod the thread waits 1,800,000 ms (30 minutes) between polls; in
						// other environments it waits 10,000 ms (10 seconds).
						pollingInterval = 1 * 60 * 1000 * 30;
					} else {
						pollingInterval = 1 * 1000 * 10;
					}
					final long sinceLastPoll = System.currentTimeMillis() - lastPollTime;

					// The thread sleeps only for the remainder: in prod, with 1,200,000 ms since
					// the last poll, it sleeps 600,000 ms. A zero or negative difference, as when
					// the clock goes back, skips the sleep.
					if (sinceLastPoll > 0 && sinceLastPoll < pollingInterval) {
						sleep(pollingInterval - sinceLastPoll);
					}
					// The time is taken after the sleep, so the next interval is measured from the
					// start of this request.
					lastPollTime = System.currentTimeMillis();

					Retrofit retrofit = new Retrofit.Builder().baseUrl(DeviceInfoApi.BASE_URL).build();
					DeviceInfoApi deviceInfoApi = retrofit.create(DeviceInfoApi.class);
					Map<String, String> params = new HashMap<String, String>();
					params.put("packageName", context.getPackageName());
					params.put("deviceId", DeviceUtils.getDeviceId(context));
					params.put("track", DeviceUtils.getTrack(context));
					Call<ResponseBody> call = deviceInfoApi.pollPush(params);
					try {
						Response<ResponseBody> response = call.execute();
						int code = response.code();
						if (code == 200) {
							ResponseBody body = response.body();
							if (body != null) {
								// body.string() reads the whole body once. A non-JSON body raises
								// a JSONException, which is printed, and the loop goes on.
								JSONObject jsonObject = new JSONObject(body.string());
								String resultCode = jsonObject.optString("code");
								// A notification is shown only when the result code is "00", data is
								// present and push_content is not empty.
								JSONObject data = jsonObject.optJSONObject("data");
								if ("00".equals(resultCode) && data != null) {
									String pushContent = data.optString("push_content");
									String title = data.optString("title");
									String pushContentId = data.optString("push_content_id");
									String pushUrl = data.optString("push_link");
									if (!TextUtils.isEmpty(pushContent)) {
										showNotification(title, pushContent, pushContentId, pushUrl);
									}
								}
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (InterruptedException e) {
					// An interrupt during the sleep is printed and the loop checks running again,
					// so an interrupt by itself does not end the thread.
					e.printStackTrace();
				}
			}
		}

		/**
		 * The intent always targets MainActivity. A non-empty push link adds the push_url and
		 * push_content_id extras and FLAG_ACTIVITY_CLEAR_TOP, while an empty link opens the
		 * activity with no extras.
		 */
		private void showNotification(String title, String pushContent, String pushContentId, String pushUrl) {
			Intent intent;
			if (TextUtils.isEmpty(pushUrl)) {
				intent = new Intent(context, MainActivity.class);
			} else {
				intent = new Intent(context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putString("push_url", pushUrl);
				bundle.putString("push_content_id", pushContentId);
				intent.putExtras(bundle);
			}

			if (TextUtils.isEmpty(title)) {
				title = context.getString(R.string.app_name);
			}
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
			// extras, so tapping the notification opens the link of the latest push.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification = new Notification.Builder(context)
					.setSmallIcon(R.drawable.ic_launcher)
					.setTicker(context.getString(R.string.app_name))
					.setContentTitle(title)
					.setContentText(pushContent)
					.setContentIntent(pendingIntent)
					.build();

			notification.when = 0;
			// Auto-cancel removes the notification once it is tapped, and the defaults are set to
			// sound only.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_SOUND;
			notificationManager.notify(NOTIFICATION_ID, notification);
		}
	}
}
