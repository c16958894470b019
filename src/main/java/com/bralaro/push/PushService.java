package com.bralaro.push;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.preference.PreferenceManager;

import com.vsgm.push.ProcessDefend;
import com.bralaro.api.ApiConfig;

/**
 * Sticky service that loads config flags from default shared preferences, then registers for push
 * on a background thread. All heartbeat scheduling goes through the handler field.
 */
public class PushService extends Service{

	private static PushService instance;
	
	public PushService() {
		super();
		instance = this;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed. The intent may
		// then be null, and it is not read here.
		return START_STICKY;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		
		// If "is_test_mode" was stored with another type, getInt throws. The key is then removed
		// and test mode falls back to 1, so the next read succeeds.
		try {
			ApiConfig.testMode = PreferenceManager.getDefaultSharedPreferences(this).getInt("is_test_mode", 1);
		} catch(Exception ex) {
			PreferenceManager.getDefaultSharedPreferences(this).edit().remove("is_test_mode").commit();
			ApiConfig.testMode = 1;
		}
		ApiConfig.showLog = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_show_log", false);
		ApiConfig.thServer = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_th_server", false);
		ApiConfig.clientId = PreferenceManager.getDefaultSharedPreferences(this).getString("client_id", "");
		
		// Must come before RegisterTask starts, because requestMessages builds its request from
		// the attached context.
		PushManager.getInstance().attachContext(this.getApplicationContext());
		
		RegisterTask task = new RegisterTask(this);
		task.start();
		
    	// Failures here are only printed; push setup has already started above.
    	try {
    		ProcessDefend.defendService(Process.myPid(), null, 
    			Build.VERSION.SDK_INT, this.getPackageName() + "/" + this.getClass().getName());
		 } catch (Exception e) {
			 e.printStackTrace();
         }
	}
	
	/**
	 * A no-argument Handler binds to the looper of the constructing thread, which for a Service is
	 * the main thread.
	 */
	private Handler handler = new Handler();

	HeartBeatReceiver heartBeatReceiver;

	private Runnable heartBeatRunnable = new HeartBeatTask(this);
	
	public static final String ACTION_ALARM = "com.vsgm.push.PushActoin";

	void pollNow(String token) {
		handler.post(new PullTask(this));
	}
	
	
	/**
	 * interval is in seconds, so 60 becomes 60000 ms. A negative value, such as the -1 reported on
	 * failure or a missing "Interval", becomes 15 minutes. Removing pending callbacks first keeps
	 * only one heartbeat queued.
	 */
	void scheduleHeartBeat(int interval) {
		int time = interval;
		if (time < 0) {
			time = 15 * 60;
		}
		handler.removeCallbacks(heartBeatRunnable);
		handler.postDelayed(heartBeatRunnable, time * 1000);
	}
	
	/**
	 * Polls now and queues another poll in 15 minutes. The first response replaces that queued
	 * poll through scheduleHeartBeat.
	 */
	final void startHeartBeat() {
		handler.post(heartBeatRunnable);
		handler.postDelayed(heartBeatRunnable, 15 * 60 * 1000);
	}


	/**
	 * Registered only when no GCM token was obtained. The GCM action is matched but ignored, and
	 * other filtered actions fall through.
	 */
	public static class HeartBeatReceiver extends BroadcastReceiver {

		final PushService service;

		public HeartBeatReceiver(PushService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if(ACTION_ALARM.equals(intent.getAction())){
				service.startHeartBeat();
			}else if(PushManager.ACTION_GCM.equals(intent.getAction())){
				
			} else if("com.vsgm.config.CHANGE".equals(intent.getAction())) {
				try {
					ApiConfig.testMode = PreferenceManager.getDefaultSharedPreferences(context).getInt("is_test_mode", 1);
				} catch (Exception e) {
					PreferenceManager.getDefaultSharedPreferences(context).edit().remove("is_test_mode").commit();
					ApiConfig.testMode = 1;
				}
			}
		}
	}
	
	
	@Override
	public void onDestroy() {
		handler.removeCallbacks(heartBeatRunnable);
		// Null when a token was obtained, because the receiver is only registered on the polling
		// path.
		if(heartBeatReceiver != null){
			this.unregisterReceiver(heartBeatReceiver);
		}
		super.onDestroy();
	}
	
}
