package com.bralaro.push;

import com.bralaro.util.LogUtil;

/**
 * Runs on the service handler. Its type 2 response reschedules the next run through the interval
 * listener.
 */
class HeartBeatTask implements Runnable {

	final PushService service;

	HeartBeatTask(PushService pushService) {
		this.service = pushService;
	}

	@Override
	public void run() {
		LogUtil.log("PushManager.getInstance().requestMessages(2)");
		PushManager.getInstance().requestMessages(2);
	}
}
