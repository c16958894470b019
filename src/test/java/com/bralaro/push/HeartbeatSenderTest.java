package com.bralaro.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralaro.account.AccountManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.api.ApiConfig;
import com.bralaro.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatSenderTest {

	@Test
	public void startSendsHeartbeatsAtTheServersInterval() throws Exception {
		GameServer server = new GameServer();
		server.interval = 1;
		ApiConfig.testMode = 1;
		ApiConfig.testHost = server.getUrl();
		ApiConfig.clientId = "client";
		HeartbeatSender sender = HeartbeatSender.getInstance(RuntimeEnvironment.getApplication());
		sender.start();
		sender.start();
		MobUser user = new MobUser();
		user.setUserid("u7");
		user.setRoleName("Knight");
		user.setLevel(12);
		for (int i = 0; i < 200 && server.heartbeats.isEmpty(); i++) {
			Thread.sleep(25);
		}
		AccountManager.getInstance().setCurrentUser(user);
		for (int i = 0; i < 200 && server.heartbeats.size() < 2; i++) {
			Thread.sleep(25);
		}
		server.stop();
		AccountManager.getInstance().setCurrentUser(null);
		Map<String, String> first = server.heartbeats.get(0);
		Map<String, String> second = server.heartbeats.get(1);
		assertEquals("6", first.get("type"));
		assertEquals("client", first.get("client_id"));
		assertEquals("0", first.get("user_id"));
		assertEquals("", first.get("role_name"));
		assertEquals("0", first.get("level"));
		assertEquals("u7", second.get("user_id"));
		assertEquals("Knight", second.get("role_name"));
		assertEquals("12", second.get("level"));
		assertTrue(Long.parseLong(second.get("time")) >= Long.parseLong(first.get("time")) + 1);
		int threads = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			threads += thread instanceof HeartbeatThread ? 1 : 0;
		}
		assertEquals(1, threads);
	}
}
