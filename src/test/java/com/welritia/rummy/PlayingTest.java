package com.welritia.rummy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import utils.MessageTypes;

public class PlayingTest extends AppTestBase {

	/** The table screen as the table lists start it, in the foreground (the pieces skip their work in the background). */
	static PlayingActivity table() throws Exception {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), PlayingActivity.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		return started(PlayingActivity.class);
	}

	@Test
	public void aRefusedVipJoinShowsTheServersMessageAndClosesTheTable() throws Exception {
		TablesTest.tap(new TablesTest().tables("p1002"), 3);
		Activity_VIPTables vip = started(Activity_VIPTables.class);
		waitUntil("VIP rows", () -> TablesTest.list(vip).getAdapter() != null && TablesTest.list(vip).getAdapter().getCount() == 2);
		// The table fills after the list was shown.
		JSONObject v1 = server.state.getJSONArray("liveTables").getJSONObject(1);
		while (v1.getJSONArray("seats").length() < v1.getInt("maxPlayers"))
			v1.getJSONArray("seats").put(new JSONObject().put("id", "x" + v1.getJSONArray("seats").length()).put("name", "Other"));
		TablesTest.tap(vip, 0);
		PlayingActivity p = table();
		waitUntil("the refusal", () -> "Sorry, but this table is already full.".equals(dialogText(R.id.dialog_message)));
		p.okButton.performClick();
		assertTrue(p.isFinishing());
		assertTrue(server.received().contains(MessageTypes.gtiCode));
	}
}
