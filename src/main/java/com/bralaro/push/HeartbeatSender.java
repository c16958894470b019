package com.bralaro.push;

import android.content.Context;

import com.bralaro.account.AccountManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.api.ApiConfig;
import com.bralaro.api.http.FormRequest;
import com.bralaro.api.http.HttpRequest;
import com.bralaro.define.AppDefine;
import com.bralaro.util.LogUtil;

import org.json.JSONObject;

/**
 * Singleton that keeps only the application context, so no Activity is retained.
 */
public class HeartbeatSender {

	private static HeartbeatSender instance;
	
	private Context context;
	
	private HeartbeatSender(Context context){
		this.context = context.getApplicationContext();
	}
	
	public static HeartbeatSender getInstance(Context context){
		if(instance == null){
			instance = new HeartbeatSender(context);
		}
		return instance;
	}
	
	/**
	 * thread is never cleared, so later calls do nothing. running is set before the thread starts.
	 */
	public void start(){
		if(thread == null){
			thread = new HeartbeatThread(this);
			running = true;
			thread.start();
		}
	}
	
	private Thread thread;
	boolean running;
	
	// Sends one heartbeat, then sleeps for the interval returned by the server (30 seconds by default).
	final void sendOnce() {
		HttpRequest request = buildHeartbeatRequest();
		String response = request.requestSync();
		// Every path pauses: a null response, a status other than 1, a parse error or an
		// interrupted sleep all wait 30 s. An interval of 5 waits 5000 ms, and 0 does not wait.
		// requestSync blocks the calling thread.
		if (response != null) {
			try {
				LogUtil.log(response);
				JSONObject json = new JSONObject(response);
				if (json.optInt("status") == 1) {
					int interval = json.optInt("interval", 30);
					Thread.sleep(interval * 1000);
				} else {
					Thread.sleep(30000L);
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					Thread.sleep(30000L);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		} else {
			try {
				Thread.sleep(30000L);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Type 6 marks a heartbeat. Without a logged-in user, every role field is still sent as "0" or
	 * empty, so the form always carries the same keys.
	 */
	private HttpRequest buildHeartbeatRequest() {
		AppDefine define = AppDefine.getInstance(context);
		String time = "" + System.currentTimeMillis()/1000;
		FormRequest httpReq = new FormRequest("post", ApiConfig.getHeartbeatUrl(), "");
		httpReq.setContext(context);
		httpReq.addIntParam("type", 6);
		httpReq.addParam("client_id", ApiConfig.clientId);
		httpReq.addParam("time", time);
		httpReq.addParam("customer_id", define.getCustomerId());
		
		AccountManager acc = AccountManager.getInstance();
		if (acc != null && acc.getCurrentUser() != null) {
			MobUser user = acc.getCurrentUser();
			httpReq.addParam("user_id", user.getUserid());
			httpReq.addParam("server_id", user.getServerId());
			httpReq.addParam("server_name", user.getServerName());
			httpReq.addParam("role_id", user.getRoleId());
			httpReq.addParam("role_name", user.getRoleName());
			httpReq.addParam("career", user.getProfession());
			httpReq.addIntParam("level", user.getLevel());
			httpReq.addIntParam("power", user.getPower());
			httpReq.addIntParam("gold", user.getGold());
		} else {
			httpReq.addParam("user_id", "0");
			httpReq.addParam("server_id", "0");
			httpReq.addParam("server_name", "");
			httpReq.addParam("role_id", "0");
			httpReq.addParam("role_name", "");
			httpReq.addParam("career", "");
			httpReq.addParam("level", "0");
			httpReq.addParam("power", "0");
			httpReq.addParam("gold", "0");
		}

		httpReq.setAppDefine(define);
		
		return httpReq;
	}
	
}
