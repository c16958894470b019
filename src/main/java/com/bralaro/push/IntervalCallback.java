package com.bralaro.push;

/**
 * Receives each poll's interval in seconds, or -1 on failure.
 */
interface IntervalCallback {

	void onInterval(int interval);
}
