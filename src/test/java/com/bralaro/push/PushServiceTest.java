package com.bralaro.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.bralaro.api.ApiConfig;
import com.bralaro.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	private GameServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = new GameServer();
		ApiConfig.testHost = ApiConfig.thHost = ApiConfig.mainHost = server.getUrl();
		PushManager.getInstance().setIntervalListener(null);
		app = RuntimeEnvironment.getApplication();
		ComponentName launcher = new ComponentName(app, "com.game.MainActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Service.NOTIFICATION_SERVICE));
	}

	private long nextPollIn() {
		return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
	}

	private static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400 && !done.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private PushService start() {
		return Robolectric.buildService(PushService.class).create().get();
	}

	@Test
	public void pollsWithoutPlayServicesAndShowsOnlyNewerMessages() throws Exception {
		prefs().edit().putBoolean("is_show_log", true).commit();
		server.addMessage(5, "Gift", "Come back");
		server.addMessage(3, "Old", "listed after 5");
		start();
		await(() -> notifications().size() == 1 && nextPollIn() == 60000);
		Map<String, String> form = server.pushes.get(0);
		assertEquals("2", form.get("type"));
		assertEquals("0", form.get("id"));
		assertEquals("0", form.get("user_id"));
		Notification shown = notifications().getNotification(5);
		assertEquals("Gift", shadowOf(shown).getContentTitle());
		assertEquals("Come back", shadowOf(shown).getContentText());
		assertEquals("com.game.MainActivity",
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		assertFalse(ShadowLog.getLogsForTag("push").isEmpty());

		server.addMessage(6, "Next", "Again");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		await(() -> notifications().size() == 2);
		assertEquals("5", server.pushes.get(1).get("id"));
		assertEquals("Next", shadowOf(notifications().getNotification(6)).getContentTitle());
	}

	@Test
	public void pullsOnceWithTokenWhenPlayServicesInstalled() throws Exception {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(gms);
		server.addMessage(1, "Hello", "Welcome");
		start();
		await(() -> notifications().size() == 1);
		Map<String, String> form = server.pushes.get(0);
		assertEquals("1", form.get("type"));
		assertFalse(form.get("device_id").isEmpty());
		assertEquals(PushManager.getInstance().getToken(), form.get("device_id"));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(PushService.ACTION_ALARM)));
		assertTrue(ShadowLog.getLogsForTag("push").isEmpty());
	}

	@Test
	public void receiverPollsOnAlarmAndRereadsTestModeUntilDestroyed() throws Exception {
		prefs().edit().putInt("is_test_mode", 0).commit();
		PushService service = start();
		await(() -> server.pushes.size() == 1);
		assertEquals(0, ApiConfig.testMode);
		app.sendBroadcast(new Intent(PushService.ACTION_ALARM));
		await(() -> server.pushes.size() == 2 && nextPollIn() == 60000);

		prefs().edit().putString("is_test_mode", "0").commit();
		app.sendBroadcast(new Intent("com.vsgm.config.CHANGE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ApiConfig.testMode);
		assertFalse(prefs().contains("is_test_mode"));

		assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
		assertNull(service.onBind(null));
		service.onDestroy();
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(PushService.ACTION_ALARM)));
	}

	@Test
	public void failedPollRetriesInFifteenMinutes() throws Exception {
		start();
		await(() -> nextPollIn() == 60000);
		server.status = 0;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		await(() -> server.pushes.size() == 2 && nextPollIn() == 15 * 60000);

		server.status = 1;
		server.addMessage(1, "No", "launcher activity");
		shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, "com.game.MainActivity"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		await(() -> server.pushes.size() == 3 && nextPollIn() == 15 * 60000);

		server.stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		await(() -> nextPollIn() == 15 * 60000);
	}

	@Test
	public void sendsToThServerOutsideTestMode() throws Exception {
		prefs().edit().putInt("is_test_mode", 0).putBoolean("is_th_server", true).commit();
		ApiConfig.testHost = ApiConfig.mainHost = "http://localhost:1";
		start();
		await(() -> server.pushes.size() == 1 && nextPollIn() == 60000);
	}
}
