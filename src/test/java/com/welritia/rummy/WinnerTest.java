/*
 * Tests the winner screen across the values of its winnerType extra, and the level-up screen. Each
 * screen is built by Robolectric through resume from the extras or GameConfig values its starter
 * sets, then checked by its texts. Modes 1 and 4 show the winnerChips extra, mode 2 reads
 * GameConfig's tournament result instead, and mode 0 closes at once. Confirming a bonus shares
 * through the Facebook stubs and then finishes.
 */
package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import utils.AppInitializer;
import utils.GameConfig;
import utils.JsonKeys;

/** The winner and level-up screens, opened with the extras their starters put. */
public class WinnerTest extends AppTestBase {

	/**
	 * Runs before each test, so every screen built here finds the application initialised.
	 */
	@Before
	public void preferences() {
		AppInitializer.initialize(RuntimeEnvironment.getApplication());
	}

	/**
	 * setup() takes the screen through create, start and resume, so its texts are set when it is
	 * returned.
	 */
	static Activity_Winner winner(int mode, int chips) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Winner.class)
				.putExtra(JsonKeys.winnerType, mode).putExtra(JsonKeys.winnerChips, chips);
		return Robolectric.buildActivity(Activity_Winner.class, intent).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void magicBoxBonusIsShownAndSharedThroughFacebook() throws Exception {
		Activity_Winner screen = winner(1, 1250);
		assertEquals("Magic Box Bonus", text(screen, R.id.winner_title));
		// The chips extra shows as given, 1250 without a separator, while the tournament win below
		// is grouped.
		assertEquals("1250", text(screen, R.id.bonusvalue));
		assertEquals("Congratulations! You got 1250 Chips", text(screen, R.id.value));
		click(screen, R.id.okbtn);
		waitUntil("shared and closed", screen::isFinishing);
	}

	@Test
	public void tournamentCroreAndScratchModes() throws Exception {
		// Rank 1 with 40000 WIN_CHIPS: the chips come from this result, not from the 0 extra.
		GameConfig.getInstance().tournamentResult = new JSONObject("{\"data\":{\"" + JsonKeys.RANK + "\":1,\"WIN_CHIPS\":40000}}");
		Activity_Winner screen = winner(2, 0);
		assertEquals("Winner", text(screen, R.id.winner_title));
		assertEquals("Collect & Share", text(screen, R.id.okbtn));
		assertEquals("40,000", text(screen, R.id.bonusvalue));
		assertEquals("Congratulations! You got 40,000 Chips", text(screen, R.id.value));
		// Rank 3 with no chips gives the Result title, and the button leaves the screen open.
		GameConfig.getInstance().tournamentResult = new JSONObject("{\"data\":{\"" + JsonKeys.RANK + "\":3,\"WIN_CHIPS\":0}}");
		screen = winner(2, 0);
		assertEquals("Result", text(screen, R.id.winner_title));
		assertEquals("0", text(screen, R.id.bonusvalue));
		screen.findViewById(R.id.okbtn).performClick();
		assertFalse("Start shares nothing", screen.isFinishing());
		// Mode 3 shows a fixed text whatever the chips.
		assertEquals("100 Crores", text(winner(3, 0), R.id.bonusvalue));
		assertEquals("Congratulations! You got 300 Chips", text(winner(4, 300), R.id.value));
		screen = winner(4, 0);
		assertEquals("Better Luck", text(screen, R.id.winner_title));
		assertEquals(View.GONE, screen.findViewById(R.id.okbtn).getVisibility());
		assertTrue("no mode closes", winner(0, 100).isFinishing());
	}

	@Test
	public void levelUpShowsItsBonusAndSharesThroughFacebook() throws Exception {
		// The level-up screen takes its bonus, level and server URL from GameConfig, so they are
		// set before it is built.
		GameConfig.getInstance().levelCount = 2500;
		GameConfig.getInstance().level = 7;
		GameConfig.getInstance().baseUrl = server.chooseServerUrl();
		Activity_LevelUp screen = Robolectric.buildActivity(Activity_LevelUp.class).setup().get();
		assertEquals("2,500", text(screen, R.id.bonusvalue_1));
		assertEquals("7", text(screen, R.id.newlevel));
		click(screen, R.id.ok_btn);
		waitUntil("shared and closed", screen::isFinishing);
	}
}
