/*
 * Covers Facebook-linked features reached from the lobby. For a Facebook player: the
 * invite-friends screen with its selection check and send. For a guest: the route to the unlock
 * screen. For a stored player: the connect-Facebook offer, both declined and accepted. The
 * accepted path ends in a process restart, so that test blocks System.exit and then reads the
 * Login intent the restart queued and the Facebook id stored in preferences.
 */
package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import utils.PreferenceManager;

public class FacebookExtrasTest extends AppTestBase {

	@Test
	public void inviteFiveFriendsAsksForOneCheckedThenSendsTheRequest() throws Exception {
		click(launch(), R.id.facebook_btn);
		click(started(Dashboard.class), R.id.dashboard_invite_friends);
		Invite_fb_friends_getchips invite = started(Invite_fb_friends_getchips.class);
		// The third friend row shows and the fourth stays gone, which is the layout expected for
		// the server's friend list.
		waitUntil("friends shown", () -> invite.findViewById(R.id.invite_new_linear3).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, invite.findViewById(R.id.invite_new_linear4).getVisibility());
		// Unchecks the checkboxes invite_new_check1 to 3, looked up by name through the resources,
		// so that no friend is selected.
		for (int i = 1; i <= 3; i++)
			((CheckBox) invite.findViewById(invite.getResources().getIdentifier("invite_new_check" + i, "id", invite.getPackageName()))).setChecked(false);
		click(invite, R.id.invite_btn);
		// Inviting with nothing selected shows the select-a-friend dialog and sends nothing; the
		// dialog is closed before one friend is checked.
		assertEquals(invite.getString(R.string.Please_select_a_friend_to_invite_for_playing_Multiplayer_Tonk), dialogText(R.id.dialog_message));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick();
		((CheckBox) invite.findViewById(R.id.invite_new_check2)).setChecked(true);
		// The screen takes one tap a second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(invite, R.id.invite_btn);
		waitUntil("request sent", invite::isFinishing);
	}

	@Test
	public void aGuestsInviteFriendsOpensTheFacebookUnlock() throws Exception {
		click(RewardsTest.guestLobby(), R.id.dashboard_invite_friends);
		started(UnlockNewModes.class);
	}

	@Test
	public void connectFacebookOfferClosesOnNoThanks() throws Exception {
		LoginTest.storePlayer("p1001");
		launch();
		Dashboard lobby = started(Dashboard.class);
		click(lobby, R.id.dashboard_connect_fb);
		Benefits_Conn_fb offer = started(Benefits_Conn_fb.class);
		assertEquals(offer.getString(R.string.Benifit_getchips), ContestTest.text(offer, R.id.get_chips_text));
		click(offer, R.id.no_thanks);
		assertTrue(offer.isFinishing());
		assertEquals("", PreferenceManager.getFacebookId());
	}

	@Test
	public void connectFacebookStoresTheAccountAndRestartsIntoLogin() throws Exception {
		LoginTest.storePlayer("p1001");
		launch();
		click(started(Dashboard.class), R.id.dashboard_connect_fb);
		Benefits_Conn_fb offer = started(Benefits_Conn_fb.class);
		// The restart ends the process: its System.exit is stopped here, the kill is only recorded.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("the app exits");
			}
		});
		// The exception may come from the click or during the wait; the catch swallows it, and
		// finally removes the manager so later tests run without it.
		try {
			click(offer, R.id.facebook_btn);
			waitUntil("the restart", () -> ShadowProcess.wasKilled(android.os.Process.myPid()));
		} catch (SecurityException exit) {
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(PreferenceManager.getFacebookId().length() > 0);
		// The restart queued an intent for Login on the application; CLEAR_TASK in its flags means
		// the old task is cleared when Login starts.
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}
}
