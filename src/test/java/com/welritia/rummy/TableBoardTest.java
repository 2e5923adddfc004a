package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import utils.JsonKeys;
import utils.MessageTypes;

/** The playing screen's board side: sorting, seat taps (issue 11). */
public class TableBoardTest extends AppTestBase {

	static Intent next(Class<?> type) throws Exception {
		waitUntil(type.getSimpleName(), () -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			if (i != null && !i.getComponent().getClassName().equals(type.getName())) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return i != null && i.getComponent().getClassName().equals(type.getName());
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void sortingByRankThenSuitOrdersTheHand() throws Exception {
		PlayingActivity p = new PlayingTest().myTurn();
		PlayingTest.press(p.sortButton);
		List<String> byRank = new ArrayList<String>(p.handCards);
		byRank.sort((a, b) -> Integer.parseInt(a.split("-")[1]) - Integer.parseInt(b.split("-")[1]));
		assertEquals(byRank.toString().replaceAll("[cfkl]-", ""), p.handCards.toString().replaceAll("[cfkl]-", ""));
		PlayingTest.press(p.sortButton);
		List<String> bySuit = new ArrayList<String>(p.handCards);
		bySuit.sort((a, b) -> a.charAt(0) - b.charAt(0));
		assertEquals(bySuit.toString().replaceAll("-\\d+-\\d", ""), p.handCards.toString().replaceAll("-\\d+-\\d", ""));
	}

	@Test
	public void aSeatedPlayersPictureOpensTheProfileAndAnEmptySeatTheInvitablePlayers() throws Exception {
		PlayingActivity p = new PlayingTest().myTurn();
		PlayingTest.press(p.bottomUserImage);
		JSONObject profile = new JSONObject(next(Activity_Profile.class).getStringExtra(JsonKeys.profile));
		assertEquals("Guest1001", profile.getJSONObject(JsonKeys.data).getString(JsonKeys.userName));
		PlayingTest.press(p.rightUserImageTop);
		next(Invite_playscreen.class);
		assertEquals(true, server.received().contains(MessageTypes.ifipCode));
	}
}
