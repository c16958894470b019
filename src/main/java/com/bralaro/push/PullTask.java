package com.bralaro.push;

/**
 * A single type 1 pull. It is never repeated, since no interval listener is set on the token path.
 */
class PullTask implements Runnable {
	
	final PushService service;
	
	PullTask(PushService pushService) {
		this.service = pushService;
	}

	@Override
	public void run() {
		PushManager.getInstance().requestMessages(1);
	}
	
}
