// Part of the stand-in game server (GameServer.java): daily bonus (CFDB at login, CDR), magic box (CB), chips history (GH),
// more-game install and claim (CGS, CGR, TGL), and the pushes a test asks for: the server settings (GGC), the
// special deal and offer (TGL then IGC), a more-game offer (TGL then GDC) and the VIP unlock (PRGU).
package gameserver;

import com.corundumstudio.socketio.SocketIOClient;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.JsonKeys;
import utils.MessageTypes;

public final class RewardRequests {

	/** Answers the reward requests from the state; false for any other code. */
	static boolean answer(GameServer s, SocketIOClient client, String code, JSONObject d) throws Exception {
		JSONObject p = s.me(client);
		if (p == null) return false;
		if (code.equals(MessageTypes.cdrCode)) {
			// Collected once a day: the whole chain's total is credited.
			if (p.optInt("dailyCollected") == 0) {
				long total = dailyBonus(s, p).getLong("totalChips");
				p.put("dailyCollected", 1);
				s.credit(client, p, total, "Daily Bonus");
			}
		} else if (code.equals(MessageTypes.cbCode)) {
			// The magic box: what was in it, plus a chip a PENDING_COUNT seconds since the last collect, up to LOG_TIME.
			JSONObject set = s.state.getJSONObject("gameSettings");
			long now = System.currentTimeMillis(), box = Math.min(set.getLong(JsonKeys.LOG_TIME),
					p.optLong("magicBox") + (now - p.optLong("boxFrom", now)) / 1000 / set.getLong(JsonKeys.PENDING_COUNT));
			if (box > 10) {
				p.put("magicBox", 0).put("boxFrom", now);
				s.credit(client, p, box, "Magic Box");
			}
		} else if (code.equals(MessageTypes.ghCode)) {
			// Newest first: c is the change (negative for a debit), pc the chips before, tc after.
			JSONArray h = GameServer.list(p, "history"), rows = new JSONArray();
			for (int i = h.length() - 1; i >= 0; i--) rows.put(h.get(i));
			GameServer.send(client, GameServer.message(code, rows));
		} else if (code.equals(MessageTypes.cgsCode)) {
			GameServer.list(p, "moreGamesClicked").put(d.optString("game"));
		} else if (code.equals(MessageTypes.cgrCode)) {
			// The claim credits the reward the settings (GGC) announce, once per game.
			JSONArray claimed = GameServer.list(p, "moreGamesClaimed");
			boolean first = !claimed.toString().contains("\"" + d.optString("game") + "\"");
			long reward = first ? s.state.getJSONObject("gameSettings").getLong("MORE_APP_REWARD") : 0;
			if (first) {
				claimed.put(d.optString("game"));
				s.credit(client, p, reward, "More Games");
			}
			GameServer.send(client, GameServer.message(code, new JSONObject().put("game", d.optString("game")).put("reward", reward)));
		} else if (code.equals(MessageTypes.trackedGamesCode)) {
			// The client's answer to the games list: which of them are installed.
			p.put("installedGames", d.optJSONObject("games"));
		} else {
			return false;
		}
		return true;
	}

	/** The daily bonus chain: day count, whether it is collected, and the day, friend, level and like bonuses. */
	static JSONObject dailyBonus(GameServer s, JSONObject p) throws Exception {
		JSONObject b = s.state.getJSONObject("dailyBonus");
		int day = p.optInt("dailyDay", 1), friends = GameServer.list(p, "buddies").length();
		long db = Math.min(day, 5) * b.getLong("perDay"), frb = friends * b.getLong("perFriend"), lb = p.optInt("level", 1) * b.getLong("perLevel");
		long likeb = p.optString("fbId").length() > 0 ? b.getLong("like") : 0;
		return new JSONObject().put("dbc", day).put("_ibc", p.optInt("dailyCollected")).put("db", db).put("fc", friends).put("frb", frb)
				.put("lb", lb).put("likeb", likeb).put("totalChips", db + frb + lb + likeb);
	}

	/** The server settings (GGC), whose keys the client reads at the message's top level. */
	public static void pushSettings(GameServer s, String playerId) throws Exception {
		push(s, playerId, GameSettings.ggc(s));
	}

	/** The special deal (flag DEALS, with the state's deal) or the special offer (SPOFR, with the state's offer), after the games list. */
	public static void pushOffer(GameServer s, String playerId, String flag) throws Exception {
		pushGames(s, playerId);
		JSONObject data = new JSONObject().put("flag", flag);
		if (flag.equals("DEALS")) data.put("deal", s.state.getJSONObject("specialDeal"));
		if (flag.equals("SPOFR")) data.put("offer", s.state.getJSONObject("specialOffer"));
		push(s, playerId, GameServer.message(MessageTypes.installedGamesCheckCode, data));
	}

	/** One of the listed games offered (GDC) with its button, "Install" or "Claim", after the games list. */
	public static void pushMoreGame(GameServer s, String playerId, String game, String button) throws Exception {
		pushGames(s, playerId);
		push(s, playerId, GameServer.message(MessageTypes.gameDataCode, new JSONObject().put("game", game).put("btn", button)));
	}

	/** A level up that unlocks the VIP tables (PRGU with feu enabled). */
	public static void pushVipUnlock(GameServer s, String playerId) throws Exception {
		JSONObject p = s.player(playerId);
		p.put("vip", true).put("level", p.optInt("level", 1) + 1);
		push(s, playerId, GameServer.message(MessageTypes.prguCode, new JSONObject().put(JsonKeys.roomCount, p.getInt("level"))
				.put(JsonKeys.seatCount, 0).put("bonus", s.state.getLong("levelUpBonus")).put("feu", new JSONObject().put(JsonKeys.enabled, 1))));
	}

	static void pushGames(GameServer s, String playerId) throws Exception {
		push(s, playerId, GameServer.message(MessageTypes.trackedGamesCode, s.state.getJSONObject("moreGames").getJSONArray("games")));
	}

	static void push(GameServer s, String playerId, JSONObject message) throws Exception {
		SocketIOClient c = s.online.get(playerId);
		if (c != null) GameServer.send(c, message);
	}
}
