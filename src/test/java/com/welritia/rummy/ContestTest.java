/*
 * Runs the weekly-contest screens from the lobby of a returning player, p1001, against the test
 * server. It covers the switch between this week and last week, a buddy request accepted while the
 * contest is open, a Facebook share by a guest, and the first-time popups that show the cached
 * winners. Each step waits on view text or server state rather than assuming a reply has already
 * arrived.
 */
package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import utils.JsonKeys;
import utils.MessageTypes;
import utils.PreferenceManager;

public class ContestTest extends AppTestBase {

	/**
	 * Other test classes share this helper; it casts without checking, so the id must belong to a
	 * TextView.
	 */
	static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void weeklyContestShowsThisAndLastWeekTakesABuddyRequestAndShares() throws Exception {
		// The test starts with no Facebook session, so the share at the end has to go through a
		// Facebook login first.
		AccessToken.setCurrentAccessToken(null);
		LoginTest.storePlayer("p1001");
		launch();
		click(started(Dashboard.class), R.id.dashboard_weekly);
		WeeklyContest contest = started(WeeklyContest.class);
		waitUntil("this week's winners", () -> text(contest, R.id.name1).equals("Amit"));
		assertEquals("Test", text(contest, R.id.name2));
		assertEquals(" 10,000", text(contest, R.id.chips_text));
		click(contest, R.id.last_week);
		waitUntil("last week's list", () -> text(contest, R.id.name1).equals("Ravi"));
		assertEquals(View.GONE, contest.findViewById(R.id.l3).getVisibility());
		// A buddy request while the contest is open, accepted.
		assertTrue(server.pushBuddyRequest("p1001", "p1002"));
		// String.valueOf turns a null dialog text into "null", so the wait does not fail before
		// any dialog is shown.
		waitUntil("the request", () -> String.valueOf(dialogText(R.id.dialog_message)).startsWith("Test Player "));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick();
		waitUntil("buddies", () -> String.valueOf(server.player("p1001").optJSONArray("buddies")).contains("p1002"));
		// The accept button must send decision 1 in the last HALLR data.
		assertEquals(1, server.lastData(MessageTypes.hallrCode).getInt(JsonKeys.decision));
		// A guest shares after the Facebook login.
		click(contest, R.id.facebook_share);
		waitUntil("shared", contest::isFinishing);
		// A non-empty session key shows that the Facebook login stored a session.
		assertTrue(PreferenceManager.getSessionKey().length() > 0);
	}

	@Test
	public void firstTimePopupsShowTheCachedWinnersAndClose() throws Exception {
		LoginTest.storePlayer("p1001");
		launch();
		Dashboard lobby = started(Dashboard.class);
		FirstTime_weekly weekly = started(FirstTime_weekly.class);
		assertEquals("Ravi", text(weekly, R.id.name1));
		assertEquals("Sara", text(weekly, R.id.name2));
		assertEquals("Guest1001", text(weekly, R.id.name));
		click(weekly, R.id.wkly_close);
		assertTrue(weekly.isFinishing());
		// onResume is called by hand so the lobby shows its next first-time popup after the weekly
		// one closes.
		lobby.onResume();
		FirstTime_winner winner = started(FirstTime_winner.class);
		ListView list = (ListView) winner.findViewById(R.id.winnerfr_listview);
		// The winners list holds two rows, and Amit is the first.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Amit", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.luckywinner_name)).getText().toString());
		click(winner, R.id.winnerfr_close);
		assertTrue(winner.isFinishing());
	}
}
