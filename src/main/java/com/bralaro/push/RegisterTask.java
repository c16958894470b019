package com.bralaro.push;

import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;

/**
 * A separate thread, because requestToken blocks. On a null token, the receiver, interval listener
 * and first heartbeat are set up in that order, so the first response already reschedules.
 */
class RegisterTask extends Thread {

	final PushService service;

	RegisterTask(PushService pushService) {
		this.service = pushService;
	}

	@Override
	public void run() {
		String token = PushManager.getInstance().requestToken(service);
		if (token == null) {
			// No GCM token: poll for messages on a heartbeat instead
			IntentFilter filter = new IntentFilter();
			filter.addAction(PushService.ACTION_ALARM);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			filter.addAction("com.vsgm.config.CHANGE");
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			service.heartBeatReceiver = new PushService.HeartBeatReceiver(service);
			service.registerReceiver(service.heartBeatReceiver, filter);
			PushManager.getInstance().setIntervalListener(new IntervalListener(this));
			service.startHeartBeat();
		} else {
			service.pollNow(token);
		}
	}
}
