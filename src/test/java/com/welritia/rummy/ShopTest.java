/*
 * Tests the gift shop and the theme shop, opened with the Intents the table uses, while player
 * p1002 sits at a live table. atTable() replaces PlayingActivity.gameHandler with a handler that
 * records a copy of each message into toTable, and handed() waits for a given message number
 * there. The tests check what the server received, the player's balance on the server, and the
 * messages handed to the table, for example 1065 when the player lacks chips.
 */
package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import utils.GameConfig;
import utils.JsonKeys;
import utils.MessageSender;
import utils.MessageTypes;

/** The gift shop and the theme shop, opened as the table screen opens them. */
public class ShopTest extends AppTestBase {
	/** What the screens hand to the table (PlayingActivity.gameHandler). */
	final List<Message> toTable = new ArrayList<Message>();

	/** Test Player (25,000 chips) at table V1 in seat 1, Ravi in seat 0, the lobby reached. */
	void atTable() throws Exception {
		// Seats p1002 at the second live table on the server before login.
		server.state.getJSONArray("liveTables").getJSONObject(1).getJSONArray("seats").put(new JSONObject().put("id", "p1002").put("name", "Test Player"));
		LoginTest.storePlayer("p1002");
		launch();
		started(Dashboard.class);
		GameConfig config = GameConfig.getInstance();
		// Table fields are set by hand: the shops read the URL, the notification flag and a
		// two-player table from GameConfig.
		config.baseUrl = "http://127.0.0.1:" + server.httpPort + "/";
		config.isNotificationOn = true;
		config.tableInfo = new app.config.RoomState("{}");
		config.tableInfo.players = 2;
		PlayingActivity.gameHandler = new Handler(Looper.getMainLooper(), msg -> {
			// Each message is copied because Android recycles a Message once it has been
			// dispatched; add's true marks it as handled.
			Message m = new Message();
			m.copyFrom(msg);
			return toTable.add(m);
		});
	}

	/** The gift shop as the table opens it for the player in seat 0. */
	Activity_GiftShop giftShop() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_GiftShop.class);
		// The gift goes to seat 0, Ravi, whose name labels the buy button.
		intent.putExtra(JsonKeys.GIFT_POSITION, 0);
		intent.putExtra("name", "Ravi");
		return Robolectric.buildActivity(Activity_GiftShop.class, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	Message handed(int what) throws Exception {
		waitUntil("message " + what + " to the table", () -> toTable.stream().anyMatch(m -> m.what == what));
		// Returns the first matching message, so repeated numbers do not replace earlier ones.
		return toTable.stream().filter(m -> m.what == what).findFirst().get();
	}

	@Test
	public void giftsAreListedAndAPickedGiftIsShown() throws Exception {
		atTable();
		Activity_GiftShop shop = giftShop();
		ListView categories = (ListView) shop.findViewById(R.id.activity_giftshop_category);
		// Both lists must be laid out: 2 categories, and the first category's 2 gifts in the grid.
		waitUntil("categories", () -> categories.getChildCount() == 2 && shop.giftGridView.getChildCount() == 2);
		assertEquals("Flowers", StoreTest.text(categories.getChildAt(1).findViewById(R.id.giftshop_category)));
		assertEquals("Buy for Ravi", text(shop, R.id.activity_giftshop_buy1line2));
		assertEquals("100", text(shop, R.id.activity_giftshop_buy1line1));
		categories.getChildAt(1).findViewById(R.id.giftshop_category).performClick();
		waitUntil("the Flowers grid", () -> shop.giftGridView.getChildCount() == 1);
		assertEquals("Expires in 7 Days", text(shop, R.id.activity_giftshop_remainingtime));
		assertEquals("4,000", text(shop, R.id.activity_giftshop_buy1line1));
		assertEquals("8,000", text(shop, R.id.activity_giftshop_buy2line1));
		categories.getChildAt(0).findViewById(R.id.giftshop_category).performClick();
		waitUntil("the Drinks grid", () -> shop.giftGridView.getChildCount() == 2);
		// Picks the second Drinks gift, whose picture and prices then fill the selection.
		shop.giftGridView.performItemClick(shop.giftGridView.getChildAt(1), 1, 1);
		ImageView image = (ImageView) shop.findViewById(R.id.activity_giftshop_selecteditem);
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(image).startsWith(GameConfig.getInstance().baseUrl + "img/gifts/juice.png"));
		assertEquals("Expires in 3 Days", text(shop, R.id.activity_giftshop_remainingtime));
		assertEquals("300", text(shop, R.id.activity_giftshop_buy1line1));
		waitUntil("the gift image", () -> image.getDrawable() != null);
	}

	@Test
	public void giftGoesToOnePlayerOrAllElseTheStoreIsAsked() throws Exception {
		atTable();
		Activity_GiftShop shop = giftShop();
		waitUntil("gifts", () -> shop.giftGridView.getChildCount() == 2);
		click(shop, R.id.activity_giftshop_buy1);
		assertTrue(shop.isFinishing());
		waitUntil("SGT", () -> server.lastData(MessageTypes.sgtCode) != null);
		// buy1 sends SGT with the gift id and only seat 0.
		assertEquals("{\"GiftId\":\"g1\",\"To\":[0]}", server.lastData(MessageTypes.sgtCode).toString());
		// The balance handed to the table as 1044: 25000 - 100 (the first gift's buy1 price) =
		// 24900.
		assertEquals(24900, new JSONObject(handed(1044).obj.toString()).getJSONObject(JsonKeys.data).getLong("uc"));
		click(giftShop(), R.id.activity_giftshop_buy2);
		waitUntil("SGT to all", () -> server.lastData(MessageTypes.sgtCode).toString().contains("all"));
		// Traced: 24900 - 24700 = 200, the amount buy2 took for sending to everyone.
		waitUntil("chips taken", () -> server.player("p1002").getLong("chips") == 24700);
		// The balance (CB) of that purchase comes after it and would undo the 50 below.
		waitUntil("the balance", () -> GameConfig.getInstance().chips == 24700);
		// 50 chips cannot pay for the 100-chip gift, so the buy asks the server for the store
		// (CSNEW) instead.
		GameConfig.getInstance().chips = 50;
		click(giftShop(), R.id.activity_giftshop_buy1);
		waitUntil("CSNEW", () -> server.received().contains(MessageTypes.csnewCode));
		handed(1065);
		// The server balance is unchanged from the earlier 24700, so nothing was bought.
		assertEquals(24700, server.player("p1002").getLong("chips"));
	}

	/** The theme shop as the table opens it, the theme in this row picked and its preview loaded. */
	Activity_ThemeSelection themeShop(int row) throws Exception {
		// Built with no Intent, as the table opens it.
		Activity_ThemeSelection themes = Robolectric.buildActivity(Activity_ThemeSelection.class).setup().get();
		ListView list = (ListView) themes.findViewById(R.id.activity_themeselect_list);
		waitUntil("themes", () -> list.getChildCount() == 3);
		list.getChildAt(row).findViewById(R.id.giftshop_category).performClick();
		// Waits until the buy button takes clicks and the picked row's theme entry has owned set.
		waitUntil("the preview", () -> themes.buyButton.isClickable() && themes.themes.get(row).owned);
		return themes;
	}

	@Test
	public void themeIsPreviewedAndBoughtElseTheStoreOpens() throws Exception {
		atTable();
		Activity_ThemeSelection themes = themeShop(1);
		assertEquals("Royal Blue", StoreTest.text(((ListView) themes.findViewById(R.id.activity_themeselect_list)).getChildAt(1).findViewById(R.id.giftshop_category)));
		assertEquals("2,000", text(themes, R.id.theme_price));
		click(themes, R.id.activity_themebuy_btn);
		// The buy hands message 507 to the table with the theme id as its object.
		assertEquals("t2", handed(507).obj);
		// What the table does with 507.
		MessageSender.send(new JSONObject().put("ThemeId", "t2"), MessageTypes.cttCode);
		// The balance handed to the table as 1061: 25000 - 2000 (the theme's price) = 23000.
		assertEquals(23000, new JSONObject(handed(1061).obj.toString()).getJSONObject(JsonKeys.data).getLong("CHIPS"));
		// The server now records t2 as the theme of the table the player sits at.
		assertEquals("t2", server.state.getJSONArray("liveTables").getJSONObject(1).getString("theme"));
		click(themeShop(2), R.id.activity_themebuy_btn);
		// Buying the row-2 theme hands 1065 to the table.
		handed(1065);
		click(themeShop(2), R.id.activity_themebuy_btn);
		// A second try at the same buy opens the Store.
		started(Store.class);
	}
}
