/*
 * Checks the chat screen at a table. atTable logs in as p1001, puts one chat line and two quick
 * phrases into GameConfig, and replaces PlayingActivity.gameHandler with a handler that records
 * what it gets. The test then checks the history list, and that typed text and a tapped phrase
 * reach that handler as messages 1057 and 1068 carrying JSON.
 */
package com.welritia.rummy;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.config.ChatMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import utils.GameConfig;
import utils.JsonKeys;

public class ChatTest extends AppTestBase {

	/** The lobby reached, a chat line and the quick phrases of the table, and the table's handler recording what it gets. */
	static List<Message> atTable() throws Exception {
		LoginTest.storePlayer("p1001");
		launch();
		started(Dashboard.class);
		GameConfig config = GameConfig.getInstance();
		ChatMessage line = new ChatMessage();
		line.userName = "Amit";
		line.message = "Hello all";
		line.time = "9:5";
		line.imageUrl = "";
		line.side = 1;
		config.chatMessages.add(line);
		config.blockedCountries = new String[] { "Good game", "Well played" };
		config.isNotificationOn = true;
		List<Message> got = new ArrayList<Message>();
		// Each message is copied with Message.obtain because the looper recycles the original once
		// it is handled, which would clear what and obj in the list.
		PlayingActivity.gameHandler = new Handler(m -> got.add(Message.obtain(m)));
		return got;
	}

	@Test
	public void tableChatShowsHistoryAndHandsTypedTextAndPhrasesToTheTable() throws Exception {
		List<Message> got = atTable();
		Chat_screen chat = Robolectric.buildActivity(Chat_screen.class, new Intent(RuntimeEnvironment.getApplication(), Chat_screen.class)
				.putExtra("openFrom", false)).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.listView1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Hello all", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.message)).getText().toString());
		((TextView) chat.findViewById(R.id.text)).setText(" Hi there ");
		chat.findViewById(R.id.chat_sendbtn).performClick();
		// The typed " Hi there " arrives trimmed as msg, in message 1057.
		waitUntil("1057", () -> got.size() == 1);
		assertEquals(1057, got.get(0).what);
		assertEquals("Hi there", new JSONObject(got.get(0).obj.toString()).getString("msg"));

		Chat_screen privateChat = Robolectric.buildActivity(Chat_screen.class, new Intent(RuntimeEnvironment.getApplication(), Chat_screen.class)
				.putExtra("private", true).putExtra(JsonKeys.USER_ID, "p1002")).setup().get();
		GridView grid = (GridView) privateChat.findViewById(R.id.chat_gridview);
		// Position 1 picks the second phrase, "Well played"; in a private chat it goes out as 1068
		// with the target user p1002.
		grid.performItemClick(null, 1, 1);
		waitUntil("1068", () -> got.size() == 2);
		assertEquals(1068, got.get(1).what);
		JSONObject sent = new JSONObject(got.get(1).obj.toString());
		assertEquals("Well played", sent.getString("msg"));
		assertEquals("p1002", sent.getString(JsonKeys.TARGET_USER_ID));
	}
}
