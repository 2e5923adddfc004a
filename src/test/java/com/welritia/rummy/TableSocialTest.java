package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import utils.ConnectionManager;
import utils.GameConfig;
import utils.JsonKeys;
import utils.MessageTypes;

public class TableSocialTest extends AppTestBase {

	@Test
	public void aSeatsGiftIconOpensTheGiftShopForItsPlayerAndTheGiftSentFliesToTheSeat() throws Exception {
		PlayingActivity p = new PlayingTest().myTurn();
		PlayingTest.press(p.seat1Gift);
		Intent intent = TableBoardTest.next(Activity_GiftShop.class);
		assertEquals(p.leftIndex, intent.getIntExtra(JsonKeys.GIFT_POSITION, -1));
		assertTrue(PlayingTest.shows(p.seat1Name, intent.getStringExtra("name")));
		Drawable before = p.seat1Gift.getDrawable();
		ActivityController<Activity_GiftShop> shop = Robolectric.buildActivity(Activity_GiftShop.class, intent).setup();
		waitUntil("the gifts", () -> shop.get().giftGridView.getChildCount() > 0);
		// A gift for all costs the gift's price once for each of the three at the table.
		assertEquals("300", ((android.widget.TextView) shop.get().findViewById(R.id.activity_giftshop_buy2line1)).getText().toString());
		click(shop.get(), R.id.activity_giftshop_buy1);
		// The table's 1044 comes through the gift shop's handler; the gift flies for 500 ms, then stays on the seat.
		waitUntil("the gift on the seat (SGT)", () -> !p.gift3Image.isShown() && p.seat1Gift.getDrawable() != before);
		shop.destroy();
	}

	/** A server message, in the server's shape, handed to the app as its connection hands each one on (pushes the stand-in does not make). */
	static void receive(String code, JSONObject message) throws Exception {
		Method handle = ConnectionManager.class.getDeclaredMethod("handleMessage", String.class, String.class);
		handle.setAccessible(true);
		handle.invoke(GameConfig.getInstance().gameServer, code, message.put(MessageTypes.messageTypeKey, code).toString());
	}

	@Test
	public void theTableShowsTheServersNotices() throws Exception {
		PlayingActivity p = new PlayingTest().myTurn();
		receive(MessageTypes.olfCode, new JSONObject().put(JsonKeys.data, new JSONObject().put("un", "Amit").put("chips", 25000).put("pp", "img/amit.png")));
		waitUntil("the friend online (OLF)", () -> PlayingTest.shows(p.bottomBar, "Amit") && PlayingTest.shows(p.bottomBar, "25K"));
		waitUntil("the popup gone after 5 s", () -> !p.bottomBar.isShown());
		receive(MessageTypes.cbCode, new JSONObject().put(JsonKeys.data, new JSONObject().put(JsonKeys.balance, 7500)));
		receive(MessageTypes.nrcCode, new JSONObject().put(JsonKeys.data, new JSONObject().put(JsonKeys.count, 2)));
		receive(MessageTypes.nntfCode, new JSONObject().put(JsonKeys.data, new JSONObject()));
		receive(MessageTypes.badgeCountCode, new JSONObject().put(JsonKeys.data, new JSONObject().put(JsonKeys.count, 5)));
		receive(MessageTypes.ofcCode, new JSONObject().put(JsonKeys.data, new JSONObject().put("ofc", 4)));
		waitUntil("chips and badges (CB, NRC, NNTF, BDC, OFC)", () -> PlayingTest.shows(p.chipsButton, "7,500")
				&& PlayingTest.shows(p.balanceText2, "3") && PlayingTest.shows(p.messageCounter, "5") && PlayingTest.shows(p.buddiesCount, "4"));
		server.pushMaintenanceNotice(180, 600, "Back soon");
		waitUntil("the maintenance countdown", () -> p.maintenanceText.isShown()
				&& p.maintenanceText.getText().toString().startsWith(p.getString(R.string.Server_is_going_Under_Maintainance_after) + " 02:5"));
		// A countdown that ends after the run.
		server.pushMaintenanceNotice(3600, 7200, "Back soon");
		receive(MessageTypes.ftajCode, new JSONObject().put("flag", false).put("errorCode", "1029").put("msg", "Sorry, but this table is already full."));
		waitUntil("the refused join (FTAJ)", () -> p.dialog != null && p.dialog.isShowing() && PlayingTest.shows(p.messageText, "Sorry, but this table is already full."));
		receive(MessageTypes.hallrCode, new JSONObject().put("flag", false).put("errorCode", "1031").put("msg", "The table has closed."));
		waitUntil("the refused invitation (HALLR)", () -> PlayingTest.shows(p.messageText, "The table has closed."));
		p.okButton.performClick();
		assertTrue(p.isFinishing());
	}
}
