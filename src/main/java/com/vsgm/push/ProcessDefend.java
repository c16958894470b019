package com.vsgm.push;

import java.io.IOException;

/**
 * Keeps a service alive: a shell watcher waits while the process with the given pid lives, then
 * restarts the service with "am startservice".
 */
public class ProcessDefend {

	/**
	 * userSerial names the user to start the service for, from SDK 17 on; null starts it for the
	 * current user. component is "package/class".
	 */
	public static void defendService(int pid, String userSerial, int sdkVersion, String component) throws IOException {
		String user = (sdkVersion >= 17 && userSerial != null) ? " --user " + userSerial : "";
		String script = "while [ -d /proc/" + pid + " ]; do sleep 1; done; am startservice" + user + " -n " + component;
		Runtime.getRuntime().exec(new String[] {"sh", "-c", script});
	}
}
