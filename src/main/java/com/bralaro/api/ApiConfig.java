package com.bralaro.api;

/**
 * Flags that PushService loads from default shared preferences, and the server they choose: test
 * mode 1 the test server, else the TH server when thServer is on, else the main server. The real
 * hosts are not known here, so each base address is a setting that defaults to this machine.
 */
public class ApiConfig {

	public static int testMode = 1;
	public static boolean showLog;
	public static boolean thServer;
	public static String clientId = "";

	public static String testHost = "http://localhost:8080";
	public static String thHost = "http://localhost:8080";
	public static String mainHost = "http://localhost:8080";

	private static String getHost() {
		if (testMode == 1) {
			return testHost;
		}
		return thServer ? thHost : mainHost;
	}

	public static String getPushUrl() {
		return getHost() + "/push";
	}

	public static String getHeartbeatUrl() {
		return getHost() + "/heartbeat";
	}
}
