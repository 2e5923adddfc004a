/*
 * Tests the private-table and boot-choice screen (PrivateTable) as reached from the lobby, against
 * the test server held by the base class. Each test stores a player, launches the app and waits
 * for the Dashboard. Where the test needs the screen, it waits for the entry lists and presses a
 * lobby button. It then picks a boot tile from the table grid and checks what happens next: an
 * Intent for PlayingActivity, a refusal dialog, a message recorded by the server, a lobby label or
 * an offer screen. The helpers here are also used by other tests in the package.
 */
package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import utils.GameConfig;
import utils.JsonKeys;
import utils.MessageSender;
import utils.MessageTypes;

/**
 * The tests share the base class's server, whose player records are edited before launch to set
 * chips, entries or the offer flag for each case.
 */
public class PrivateTableTest extends AppTestBase {
	/**
	 * Set by open(), so a test can read lobby labels after PrivateTable has finished.
	 */
	Dashboard lobby;

	/** Logs the stored player in and opens PrivateTable from this lobby button once the entry lists are in. */
	PrivateTable open(String player, int button) throws Exception {
		LoginTest.storePlayer(player);
		launch();
		lobby = started(Dashboard.class);
		// Tiles are built from the config's entry lists, so pressing the button earlier could show
		// an empty grid.
		waitUntil("entry lists", () -> GameConfig.getInstance().doubleDeckEntries.size() > 0);
		click(lobby, button);
		return started(PrivateTable.class);
	}

	/** Waits until the app starts an activity of this type and returns its Intent (the activity is not built). */
	static Intent startedIntent(Class<?> type) throws Exception {
		// A one-slot array lets the lambda store the Intent it pulled, since a lambda may not
		// assign a local variable.
		Intent[] next = { null };
		// Each check pops one started activity; non-matching ones, such as the lobby, are
		// discarded until one of the wanted class appears.
		waitUntil(type.getSimpleName(), () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& next[0].getComponent().getClassName().equals(type.getName()));
		return next[0];
	}

	static void pickBoot(PrivateTable table, int position) throws Exception {
		// The grid fills in after the screen starts; for position 1 there must be at least two
		// children.
		waitUntil("boot " + position, () -> table.tableGrid.getChildCount() > position);
		table.tableGrid.getChildAt(position).findViewById(R.id.create1).performClick();
	}

	@Test
	public void vipPlayerCreatesATableAndTheGameIsHandedTheCreate() throws Exception {
		PrivateTable table = open("p1002", R.id.dashboard_private);
		// Chooses two decks, which is why the create below asks for deck 2.
		table.twoRadio.performClick();
		pickBoot(table, 1);
		// Creating a table starts the game screen with the create message in its "DATA" extra
		// rather than sending it.
		Intent intent = startedIntent(PlayingActivity.class);
		JSONObject create = new JSONObject(intent.getStringExtra("DATA"));
		assertEquals(MessageTypes.cptCode, create.getString("Event"));
		JSONObject asked = create.getJSONObject(JsonKeys.data).getJSONObject("TableData");
		assertEquals(1000, asked.getLong(JsonKeys.BOOT_VALUE));
		assertEquals(2, asked.getInt("deck"));
		// The server has not seen CPT at this point; the game screen sends it once it is built
		// from this Intent.
		assertFalse(server.received().contains(MessageTypes.cptCode));
		// At the table, the info panel names it.
		PlayingActivity p = Robolectric.buildActivity(PlayingActivity.class, intent).setup().get();
		waitUntil("the table (CPT, TT)", () -> p.config.tableInfo != null);
		// Presses back before opening the table info panel, as this flow takes in the test.
		PlayingTest.press(p.backButton);
		PlayingTest.press(p.tableInfoButton);
		assertEquals(":   Private Table", p.tableNameValue.getText().toString());
	}

	@Test
	public void createRefusesABootThePlayerCannotCover() throws Exception {
		// With 1500 chips, tile 2 is refused outright. Tile 1 is the 1000 boot (see the test
		// above), and twice that is 2000, which is not less than 1500, so it gets the second
		// refusal.
		server.player("p1002").put("chips", 1500);
		PrivateTable table = open("p1002", R.id.dashboard_private);
		table.twoRadio.performClick();
		pickBoot(table, 2);
		assertEquals(table.getString(R.string.You_dont_have_enough_Chips_to_Create_Custom_Table), dialogText(R.id.dialog_message));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick();
		pickBoot(table, 1);
		waitUntil("the refusal", () -> table.getString(R.string.Twice_of_initial_boot_value_must_be_less_then_your_chips).equals(dialogText(R.id.dialog_message)));
		// Neither refusal may reach the server as a create.
		assertTrue(!server.received().contains(MessageTypes.cptCode));
	}

	@Test
	public void privateTableNeedsVip() throws Exception {
		LoginTest.storePlayer("p1001");
		launch();
		click(started(Dashboard.class), R.id.dashboard_private);
		startedIntent(Activity_UnlockVIP.class);
	}

	@Test
	public void playNowBootsAreChosenAndSentAndPlayNowJoinsATableOfTheEntry() throws Exception {
		// The player's stored single and double entries; tile 1 is refused as unaffordable, while
		// tile 0 (100) is accepted.
		server.player("p1001").put("singleEntry", 500).put("doubleEntry", 1000);
		PrivateTable table = open("p1001", R.id.dashboard_play_now_boot);
		pickBoot(table, 1);
		assertEquals(table.getString(R.string.You_dont_have_sufficient_chips_to_play_on_this_table), dialogText(R.id.dialog_message));
		pickBoot(table, 0);
		// The lambda checks lastData for null first because optLong would fail on a missing reply;
		// the choice goes out as UEC with the single-deck entry in sdeck_ent_chips.
		waitUntil("the choice sent", () -> server.lastData(MessageTypes.uecCode) != null && server.lastData(MessageTypes.uecCode).optLong("sdeck_ent_chips") == 100);
		waitUntil("the lobby told", () -> LoginTest.shown(lobby, R.id.dashboard_play_now).equals("Play now boot: 100"));
		assertTrue(table.isFinishing());
		// The double-deck label still shows the stored 1000 entry, formatted with a thousands
		// separator.
		assertEquals("Play now 2 decks boot: 1,000", LoginTest.shown(lobby, R.id.dashboard_play_now_two));
		click(lobby, R.id.dashboard_play_now_two_boot);
		pickBoot(started(PrivateTable.class), 0);
		waitUntil("the lobby told", () -> LoginTest.shown(lobby, R.id.dashboard_play_now_two).equals("Play now 2 decks boot: 200"));
		click(lobby, R.id.dashboard_play_now_two);
		PlayingActivity game = PlayingTest.table();
		waitUntil("seated at a two-deck table of the entry (TT)", () -> game.playerIndex >= 0);
		// The newest live table is the one the game just joined.
		JSONObject seated = server.state.getJSONArray("liveTables").getJSONObject(server.state.getJSONArray("liveTables").length() - 1);
		// Code, deck count and boot are joined into one string, so a single assert covers all
		// three.
		assertEquals("d200 2 200", seated.getString("code") + " " + seated.getInt("deck") + " " + seated.getLong("boot"));
	}

	@Test
	public void aNewEntryListWithoutTheChosenEntryMakesPlayNowJoinOneOfTheNewList() throws Exception {
		server.player("p1001").put("singleEntry", 500);
		LoginTest.storePlayer("p1001");
		launch();
		lobby = started(Dashboard.class);
		waitUntil("entry lists", () -> GameConfig.getInstance().doubleDeckEntries.size() > 0);
		// The server now offers a single-deck list without the stored 500 entry; n100 is the
		// lowest of the two.
		server.state.put("singleDeckEntries", new JSONArray("[{\"catID\": \"n100\", \"points\": 100}, {\"catID\": \"n1000\", \"points\": 1000}]"));
		// Asks for the lists again (GPTL) so the client takes in the changed list.
		MessageSender.send(new JSONObject(), MessageTypes.gptlCode);
		// The double-deck list is filled after the single-deck entry is chosen.
		waitUntil("the new lists", () -> GameConfig.getInstance().singleDeckEntries.size() == 2 && GameConfig.getInstance().doubleDeckEntries.size() == 3);
		click(lobby, R.id.dashboard_play_now);
		PlayingActivity game = PlayingTest.table();
		waitUntil("the join (FTAJ)", () -> server.lastData(MessageTypes.ftajCode) != null);
		// With the stored entry gone, Play now joins the new list's n100 table.
		assertEquals("n100", server.lastData(MessageTypes.ftajCode).getString(JsonKeys.tableCode));
		waitUntil("seated at a table of the new list's entry (TT)", () -> game.playerIndex >= 0);
	}

	@Test
	public void notEnoughChipsOpensTheOfferWhichEndsUnpaidOrCloses() throws Exception {
		server.player("p1001").put("offer", true);
		// With the offer flag set, tile 1 (more than the chips cover) opens the special offer
		// instead of a plain refusal.
		pickBoot(open("p1001", R.id.dashboard_play_now_boot), 1);
		SpecialOfferDontChip offer = started(SpecialOfferDontChip.class);
		assertEquals("25K CHIPS", ((TextView) offer.findViewById(R.id.chips)).getText().toString());
		assertEquals("$ 1.99", ((TextView) offer.findViewById(R.id.price)).getText().toString());
		offer.findViewById(R.id.buy_chips).performClick();
		waitUntil("unpaid", () -> offer.getString(R.string.There_is_some_problem_purchasing_this_pack).equals(dialogText(R.id.dialog_message)));
		// A failed purchase must not report a purchase (HP), and the chips stay at 5000.
		assertFalse(server.received().contains(MessageTypes.hpCode));
		assertEquals(5000, server.player("p1001").getLong("chips"));
		offer.findViewById(R.id.never).performClick();
		assertTrue(offer.isFinishing());
	}

	@Test
	public void buddyRequestIsAccepted() throws Exception {
		PrivateTable table = open("p1001", R.id.dashboard_play_now_boot);
		// The request is pushed while PrivateTable is in front, so this screen must show it.
		server.pushBuddyRequest("p1001", "p1002");
		waitUntil("the request", () -> String.valueOf(dialogText(R.id.dialog_message)).startsWith("Test Player"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick();
		waitUntil("HALLR", () -> server.received().contains(MessageTypes.hallrCode));
		// Status 1 and the sender id are what accepting sends back.
		assertEquals(1, server.lastData(MessageTypes.hallrCode).getInt(JsonKeys.STATUS));
		assertEquals("p1002", server.lastData(MessageTypes.hallrCode).getString(JsonKeys.SENDER_ID));
	}
}
