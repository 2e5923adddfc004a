// Part of the stand-in game server (GameServer.java): the game settings (GGC) it sends once a player has
// logged in, with every key ConfigParser.parseSettings reads, at the top level of the message.
package gameserver;

import org.json.JSONException;
import org.json.JSONObject;

import utils.JsonKeys;
import utils.MessageTypes;

final class GameSettings {
	private GameSettings() {
	}

	/** The state's "gameSettings", the rewards and update flag the server itself uses, and URLs on the stand-in. */
	static JSONObject ggc(GameServer server) throws JSONException {
		JSONObject state = server.state, g = new JSONObject(state.getJSONObject("gameSettings").toString());
		// The Free Chips screen shows HEARTBEAT_TIMEOUT as the video reward and SHOP_URL as the Facebook share reward.
		g.put(MessageTypes.messageTypeKey, MessageTypes.ggcCode).put(JsonKeys.HEARTBEAT_TIMEOUT, state.getLong("videoRewardChips"))
				.put(JsonKeys.SHOP_URL, String.valueOf(state.getLong("shareRewardChips"))).put(JsonKeys.BLOCKED, state.getBoolean("forceUpdate"))
				.put(JsonKeys.SERVER_HOST, "127.0.0.1");
		String base = "http://127.0.0.1:" + server.httpPort + "/";
		g.put(JsonKeys.BASE_URL, base).put(JsonKeys.IMAGE_URL, base + "images/").put(JsonKeys.TOKEN_URL, base + "token")
				.put(JsonKeys.LEADERBOARD_URL, base + "leaderboard").put(JsonKeys.PROFILE_URL, base + "profile").put(JsonKeys.SUPPORT_URL, base + "support");
		return g;
	}
}
