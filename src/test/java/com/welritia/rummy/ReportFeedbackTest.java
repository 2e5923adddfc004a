/*
 * Tests the report screen for another player and the feedback screen from the lobby, with the base
 * class's test server. A report is sent with its chosen reason, text and the reported player,
 * while whitespace-only text is refused with a toast. Feedback is sent with the app version and
 * closes the screen; a blank field or a malformed email is refused, and the screen stays open.
 */
package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import utils.GameConfig;
import utils.JsonKeys;
import utils.MessageTypes;

public class ReportFeedbackTest extends AppTestBase {

	/** The report screen as a profile opens it, for Test Player (p1002), by p1001. */
	Report report() throws Exception {
		LoginTest.storePlayer("p1001");
		launch();
		Dashboard lobby = started(Dashboard.class);
		// The extras are what a profile passes: picture (empty here), id and name of the reported
		// player.
		return Robolectric.buildActivity(Report.class, new Intent(lobby, Report.class).putExtra("pp", "").putExtra("id", "p1002")
				.putExtra("name", "Test Player")).setup().get();
	}

	@Test
	public void reportSendsTheReasonTextAndTheReportedPlayer() throws Exception {
		Report r = report();
		// The second reason button maps to "Abusing" in the report.
		click(r, R.id.report_radio2);
		((TextView) r.findViewById(R.id.report_edittext)).setText("rude in chat");
		Dialog before = ShadowDialog.getLatestDialog();
		click(r, R.id.report_submit);
		// The report is stored by the time the confirmation dialog shows, so it is read only after
		// the wait.
		waitUntil("the confirmation", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		JSONObject sent = server.state.getJSONArray("reports").getJSONObject(0);
		assertEquals("rude in chat", sent.getString("FeedBackText"));
		assertEquals("p1001", sent.getString(JsonKeys.userId));
		assertEquals("p1002", sent.getJSONObject("reportTo").getString("uid"));
		assertEquals("Abusing", sent.getJSONObject("reportTo").getString("reason"));
	}

	@Test
	public void anEmptyReportIsRefused() throws Exception {
		Report r = report();
		((TextView) r.findViewById(R.id.report_edittext)).setText("   ");
		click(r, R.id.report_submit);
		assertEquals(r.getString(R.string.Please_enter_your_feedback), ShadowToast.getTextOfLatestToast());
		assertTrue(!server.received().contains(MessageTypes.fmCode));
	}

	Feedback feedback() throws Exception {
		LoginTest.storePlayer("p1001");
		launch();
		click(started(Dashboard.class), R.id.dashboard_feedback);
		return started(Feedback.class);
	}

	@Test
	public void feedbackFromTheLobbySendsTheTextWithTheAppVersion() throws Exception {
		Feedback f = feedback();
		((TextView) f.findViewById(R.id.email)).setText("me@example.com");
		((TextView) f.findViewById(R.id.comment)).setText("Great game");
		click(f, R.id.send_now);
		waitUntil("FM", () -> server.lastData(MessageTypes.fmCode) != null);
		assertTrue(f.isFinishing());
		JSONObject sent = server.lastData(MessageTypes.fmCode);
		assertEquals("Great game", sent.getString("FeedBackText"));
		// The client version from the config is sent as gversion.
		assertEquals(GameConfig.getInstance().clientVersion, sent.getString("gversion"));
		// The player id, not the display name, goes in the playerName field.
		assertEquals("p1001", sent.getString(JsonKeys.playerName));
		assertEquals("me@example.com", sent.getString(JsonKeys.email));
	}

	@Test
	public void feedbackRefusesABlankFieldAndABadEmail() throws Exception {
		Feedback f = feedback();
		((TextView) f.findViewById(R.id.email)).setText("me@example.com");
		click(f, R.id.send_now);
		// The empty comment is caught before the email is checked.
		assertEquals("Blank field Not allowed.", ShadowToast.getTextOfLatestToast());
		((TextView) f.findViewById(R.id.comment)).setText("Great game");
		((TextView) f.findViewById(R.id.email)).setText("not-an-email");
		// The second send comes within a second of the first, so it goes through tap().
		ProfileTest.tap(f, R.id.send_now);
		assertEquals(f.getString(R.string.Please_Enter_proper_Email), ShadowToast.getTextOfLatestToast());
		assertTrue(!server.received().contains(MessageTypes.fmCode));
		// Refused feedback leaves the screen open for correction.
		assertTrue(!f.isFinishing());
	}
}
