package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import gameserver.GameServer;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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

	@Test
	public void aBuddysTableJoinedFromTheTableSeatsThePlayerThereAlone() throws Exception {
		PlayingActivity p = new PlayingTest().myTurn("p1002");
		// The table the list made for him.
		JSONObject mine = server.state.getJSONArray("liveTables").getJSONObject(server.state.getJSONArray("liveTables").length() - 1);
		// Amit's table (F2) counts down to its deal when he comes: Omar sits there, Amit on a second connection.
		server.state.getJSONObject("tablePlay").put("nextRoundSeconds", 10);
		server.state.getJSONArray("liveTables").getJSONObject(3).getJSONArray("seats").put(new JSONObject().put("id", "x1").put("name", "Omar"));
		Socket amit = logIn(server, "p1004");
		PlayingTest.press(p.rateButton);
		Activity_Buddies buddies = SocialTest.startedBeforeReply(server, Activity_Buddies.class);
		waitUntil("online buddies", () -> SocialTest.listed(BuddiesTest.grid(buddies), 1));
		SocialTest.row(BuddiesTest.grid(buddies), 0).findViewById(R.id.info).performClick();
		waitUntil("Amit's table", () -> ": 100".equals(dialogText(R.id.ttt2)));
		Dialog info = ShadowDialog.getLatestDialog();
		request(amit, MessageTypes.jtofCode, new JSONObject().put(JsonKeys.tableId, "F2"));
		waitUntil("Amit's join (JTOF)", () -> server.received().contains(MessageTypes.jtofCode));
		info.findViewById(R.id.yes_btn).performClick();
		BuddiesTest.answer(info, buddies.getString(R.string.Are_you_sure_you_want_to_quit), R.id.dialog_btn1);
		// He leaves his table first (LT, as a switch does), then sits at Amit's (JTOF, TT).
		waitUntil("at Amit's table only", () -> {
			synchronized (server) {
				return "F2".equals(p.config.tableInfo.id) && !p.isFinishing() && PlayingTest.shows(p, "Amit") && !mine.getJSONArray("seats").toString().contains("p1002");
			}
		});
		// The deal there asks for his hand (SMC): the old table's went with the join.
		waitUntil("the hand of Amit's table (SDC, SMC)", () -> p.handCards.size() == 13
				&& server.received().lastIndexOf(MessageTypes.smcCode) > server.received().lastIndexOf(MessageTypes.jtofCode));
	}

	/** A server message, in the server's shape, handed to the app as its connection hands each one on (pushes the stand-in does not make). */
	static void receive(String code, JSONObject message) throws Exception {
		Method handle = ConnectionManager.class.getDeclaredMethod("handleMessage", String.class, String.class);
		handle.setAccessible(true);
		handle.invoke(GameConfig.getInstance().gameServer, code, message.put(MessageTypes.messageTypeKey, code).toString());
	}

	/** A second device where this player logs in (SP) over its own connection. */
	static Socket logIn(GameServer server, String id) throws Exception {
		Socket s = IO.socket("http://127.0.0.1:" + server.socketPort).connect();
		request(s, MessageTypes.spCode, new JSONObject().put(JsonKeys.PLAYER_NAME, id));
		return s;
	}

	/** A request from such a device. */
	static void request(Socket s, String code, JSONObject data) throws Exception {
		s.emit(MessageTypes.requestKey, GameServer.encrypt(new JSONObject().put(MessageTypes.messageTypeKey, code).put(JsonKeys.dataKey, data).toString()));
	}

	@Test
	public void theTableShowsTheServersNotices() throws Exception {
		PlayingActivity p = new PlayingTest().myTurn("p1002");
		// His login told him his buddies online (OFC): Amit, whom the state marks online; Sara's login tells him of her (OLF) and counts her (OFC).
		waitUntil("the buddies online (OFC)", () -> PlayingTest.shows(p.buddiesCount, "1"));
		Socket sara = logIn(server, "p1005");
		waitUntil("the buddy online (OLF, OFC)", () -> PlayingTest.shows(p.bottomBar, "Sara") && PlayingTest.shows(p.bottomBar, "8K") && PlayingTest.shows(p.buddiesCount, "2"));
		sara.disconnect();
		waitUntil("the popup gone after 5 s", () -> !p.bottomBar.isShown());
		receive(MessageTypes.cbCode, new JSONObject().put(JsonKeys.data, new JSONObject().put(JsonKeys.balance, 7500)));
		receive(MessageTypes.nrcCode, new JSONObject().put(JsonKeys.data, new JSONObject().put(JsonKeys.count, 2)));
		receive(MessageTypes.nntfCode, new JSONObject().put(JsonKeys.data, new JSONObject()));
		receive(MessageTypes.badgeCountCode, new JSONObject().put(JsonKeys.data, new JSONObject().put(JsonKeys.count, 5)));
		waitUntil("chips and badges (CB, NRC, NNTF, BDC)", () -> PlayingTest.shows(p.chipsButton, "7,500")
				&& PlayingTest.shows(p.balanceText2, "3") && PlayingTest.shows(p.messageCounter, "5"));
		// Logged in again after a drop, the buddies online (OFC) are Amit only.
		server.dropConnections();
		waitUntil("the buddies online (OFC)", () -> PlayingTest.shows(p.buddiesCount, "1"));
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
