package com.welritia.rummy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import utils.GameConfig;

/** Starts the stand-in game server for each test and drives the app the way the host would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected GameServer server;

	@Before
	public void startServer() throws Exception {
		server = new GameServer();
		// A turn outlasts what a test does in it; a test that needs turns to run out sets a short one.
		server.state.getJSONObject("gameSettings").put("POLL_INTERVAL", 600);
		server.start(0, 0);
		System.setProperty("rummy.chooseServer", server.chooseServerUrl());
		System.setProperty("rummy.moreGames", server.moreGamesUrl());
		// The app-wide state lives as long as the sandbox, which serves every test of a run.
		Field instance = GameConfig.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Screens of earlier tests are never destroyed: their handlers must not take this test's messages.
		Dashboard.uiHandler = Report.uiHandler = Activity_Buddies.uiHandler = null;
		Activity_Profile.handler = Activity_Inbox.handler = Invite.handler = Invite_playscreen.handler = Store.handler = Activity_GiftShop.handler = null;
		Chat_screen.messageHandler = Activity_Notification.messageHandler = PlayingActivity.gameHandler = utils.ConnectionManager.messageHandler = null;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
						RuntimeEnvironment.getApplication().getPackageName(), 4096).requestedPermissions);
	}

	@After
	public void stopServer() {
		// The maintenance lock keeps the old connection from reconnecting once the server is gone.
		GameConfig.getInstance().isMaintenanceLocked = true;
		server.stop();
	}

	/** Runs the main looper, 100 ms of app time a step, until the condition holds (60 s of real time at most). */
	protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) return;
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Waits until the app starts an activity of this type and brings it up. */
	protected static <T extends Activity> T started(Class<T> type) throws Exception {
		waitUntil(type.getSimpleName(), () -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			if (next != null && !next.getComponent().getClassName().equals(type.getName()))
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(type.getName());
		});
		return Robolectric.buildActivity(type,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
	}

	protected static Login launch() {
		return Robolectric.buildActivity(Login.class).setup().get();
	}

	/** The text of a view in the latest dialog, or null while there is none. */
	static String dialogText(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || d.findViewById(id) == null ? null : ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Clicks the view once a tap could reach it: shown, enabled and under no clickable view drawn above it. */
	protected static void click(Activity activity, int id) throws Exception {
		View view = activity.findViewById(id);
		waitUntil("view " + id + " shown", () -> view.isShown() && view.isEnabled() && !covered(view));
		view.performClick();
	}

	static boolean covered(View view) {
		int[] at = new int[2], other = new int[2];
		view.getLocationInWindow(at);
		int x = at[0] + view.getWidth() / 2, y = at[1] + view.getHeight() / 2;
		for (View c = view; c.getParent() instanceof ViewGroup; c = (View) c.getParent()) {
			ViewGroup parent = (ViewGroup) c.getParent();
			for (int i = parent.indexOfChild(c) + 1; i < parent.getChildCount(); i++) {
				View above = parent.getChildAt(i);
				above.getLocationInWindow(other);
				if (above.isShown() && above.isClickable() && x >= other[0] && y >= other[1]
						&& x < other[0] + above.getWidth() && y < other[1] + above.getHeight()) return true;
			}
		}
		return false;
	}
}
