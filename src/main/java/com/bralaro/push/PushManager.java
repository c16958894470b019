package com.bralaro.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.bralaro.account.AccountManager;
import com.bralaro.api.ApiConfig;
import com.bralaro.api.http.FormRequest;
import com.bralaro.api.http.HttpRequest;
import com.bralaro.api.http.RequestListener;
import com.bralaro.define.AppDefine;
import com.bralaro.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Process-wide singleton; getInstance is not synchronized. showNotification and requestMessages
 * read the context, so attachContext must run first.
 */
public class PushManager implements RequestListener {
	
	public static final String ACTION_GCM = "com.vsgm.push.GCM_REGISTER";
	
	private static PushManager instance;
	private Context context;
	
	private PushManager() {}
	
	public void attachContext(Context context) {
		this.context = context;
	}
	
	private String token = "";
	private IntervalCallback listener;
	public String getToken() {
		return token;
	}

	public static PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * Blocking token call, so it runs off the main thread. It returns null when Play services are
	 * unavailable or the call throws, and the caller treats null as "poll instead".
	 */
	public String requestToken(Context context) {
		try {
			if (isPlayServicesAvailable(context)) {
				LogUtil.log("GCM Registration Token Begin...");
				InstanceID instanceID = InstanceID.getInstance(context);
				String gcm_token = instanceID.getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
				LogUtil.log("GCM Registration Token: " + gcm_token);
				token = gcm_token;
				return gcm_token;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	private boolean isPlayServicesAvailable(Context context) {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(context);
		if(result != ConnectionResult.SUCCESS) {
			return false;
		}
		return true;
	}
	
	/**
	 * The highest id seen persists as "max_push_id". Only a strictly larger id returns true, so
	 * duplicates, older ids and rows without "id" (read as 0) are never shown.
	 */
	private boolean saveMaxPushId(int pushId) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		if(sharedPrefs.getInt("max_push_id", 0) < pushId){
			sharedPrefs.edit().putInt("max_push_id", pushId).commit();
			return true;
		}
		return false;
	}

	private int getMaxPushId() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPrefs.getInt("max_push_id", 0);
	}

	@SuppressWarnings("deprecation")
	public void showNotification(int id, String title, String message) {
		LogUtil.log("ID : " + id + ", title :" + title + ", message : " + message);
		// Each row is compared to the stored maximum. If a response lists id 7 before id 5, id 5
		// is dropped.
		if(saveMaxPushId(id)){
			Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
			try {
				final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				final Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
				launcherIntent.setPackage(info.packageName);
				// Finds a launcher activity of this package, so tapping the notification opens the
				// app.
				final List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(launcherIntent, 0);
				ResolveInfo res = apps.iterator().next();
				if (res != null){
					notificationIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_ONE_SHOT);

			
			Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		    NotificationCompat.Builder nb = new NotificationCompat.Builder(this.context)
	        .setContentTitle(title)
	        .setContentText(message)
	        .setSmallIcon(context.getApplicationInfo().icon)
	        .setAutoCancel(true)
	        .setSound(defaultSoundUri)
	        .setContentIntent(pendingIntent);
		    NotificationManager notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		    // The push id is also the notification id, so each push keeps its own entry.
		    notificationManager.notify(id, nb.build());
		}
	}

	/**
	 * Type 1 is the one-off pull after registration, type 2 the heartbeat poll. "id" sends the
	 * highest id already shown, so the server can return newer rows. time is Unix seconds:
	 * 1700000000123 ms is sent as "1700000000".
	 */
	public void requestMessages(int type) {
	    
	    String id = "" + getMaxPushId();
	    String time = "" + System.currentTimeMillis()/1000;
	    
	    FormRequest httpReq = new FormRequest("post", 
	    		ApiConfig.getPushUrl(), "");
	    httpReq.setContext(this.context);
	    httpReq.addIntParam("type", type);
	    httpReq.addParam("id", id);
	    httpReq.addParam("time", time);
	    AccountManager acc = AccountManager.getInstance();
	    if (acc != null && acc.getCurrentUser() != null) {
	    	httpReq.addParam("user_id", acc.getCurrentUser().getUserid());
	    } else {
	    	httpReq.addParam("user_id", "0");
	    }
	    httpReq.addParam("device_id", getToken());
	    httpReq.setAppDefine(AppDefine.getInstance(this.context));
	    httpReq.setListener(this);
	    httpReq.start();
  	}
	
  	@Override
  	public void requestDidSuccess(HttpRequest sender, String content) {
	    try {
	    	JSONObject json = new JSONObject(content);
	    	int status = json.optInt("status");
	    	if ( status == 1 ) {
	    		JSONArray array = json.optJSONArray("data");
	    		if ( array != null ) {
					for(int i = 0; i < array.length();i++) {
						JSONObject row = array.getJSONObject(i);
						String title = row.optString("title");
						String message = row.optString("message");
						int id = row.optInt("id");
						showNotification(id, title, message);
					}
				}
	    		int interval = json.optInt("Interval", -1);
	    		if ( listener != null ) {
	    			listener.onInterval(interval);
	    		}
	    	} else {
	    		requestDidFailed(sender);
	    	}
	    } catch(Exception e) {
	    	requestDidFailed(sender);
	    }
	}
	
  	@Override
  	public void requestDidStart(HttpRequest sender) {
	}
	
  	/**
  	 * Reporting -1 keeps polling going at the 15-minute default. A response with another status, or
  	 * one that throws, counts as a failure too.
  	 */
  	@Override
  	public void requestDidFailed(HttpRequest sender) {
	    if ( listener != null ) {
	    	listener.onInterval(-1);
	    }
	}
  	
  	public void setIntervalListener(IntervalCallback listener) {
  		this.listener = listener;
  	}
}
