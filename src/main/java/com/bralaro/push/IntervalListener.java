package com.bralaro.push;

/**
 * Passes each poll's interval in seconds, or -1, to the service schedule.
 */
class IntervalListener implements IntervalCallback{

	final RegisterTask task;

	 IntervalListener(RegisterTask task) {
		this.task = task;
	}

	 @Override
	public void onInterval(int interval) {
		task.service.scheduleHeartBeat(interval);
	}
}
