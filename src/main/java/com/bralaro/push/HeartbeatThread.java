package com.bralaro.push;

/**
 * Sends heartbeats while the sender runs; sendOnce itself waits between them.
 */
class HeartbeatThread extends Thread {

	final HeartbeatSender sender;

	HeartbeatThread(HeartbeatSender sender) {
		this.sender = sender;
	}

	@Override
	public void run() {
		while (sender.running) {
			sender.sendOnce();
		}
	}
}
