// Part of the stand-in game server (GameServer.java): the mini-games (Hi-Lo, scratch card), the coin store and the
// lucky draw, answered from the state (players' coins and free plays, "hiLo", "scratch", "coinStore", "luckyDraw").
package gameserver;

import com.corundumstudio.socketio.SocketIOClient;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.JsonKeys;
import utils.MessageTypes;

final class MiniGameRequests {
	static final Random random = new Random();

	/** Answers a mini-game, coin-store or lucky-draw request; false for any other code. */
	static boolean answer(GameServer s, SocketIOClient client, String code, JSONObject d) throws Exception {
		JSONObject p = s.me(client);
		if (code.equals(MessageTypes.shlCode)) {
			// A Hi-Lo round: a free play while the player has any, else coins; none of either starts nothing (empty data).
			JSONObject data = new JSONObject();
			String mode = p.optInt("freeHiLo") > 0 ? "1" : p.optLong("coins") > 0 ? "0" : null;
			if (mode != null) {
				JSONObject g = new JSONObject().put("id", "H" + random.nextInt(1000000)).put("card", card(s.state.getJSONObject("hiLo"))).put("amount", s.state.getJSONObject("hiLo").getLong("stake"))
						.put("winc", 0).put("mode", mode).put("won", 0L);
				p.put("hiLoGame", g);
				data.put("card", g.getString("card")).put(JsonKeys.GAME_ID, g.getString("id")).put(JsonKeys.AMOUNT, g.getLong("amount")).put("winc", 0)
						.put(JsonKeys.PLAY_MODE, mode).put("dfhl", p.optInt("freeHiLo")).put(JsonKeys.COINS, p.optLong("coins"));
			}
			GameServer.send(client, GameServer.message(code, data));
		} else if (code.equals(MessageTypes.hlactCode)) {
			// A guess on the open card: the first guess of a round costs a free play or a coin; a higher (H) or lower (L)
			// next card wins the stake, credited, and doubles it; an equal or wrong one ends the round.
			JSONObject g = p.optJSONObject("hiLoGame");
			if (g == null || !g.getString("id").equals(d.optString(JsonKeys.GAME_ID))) return true;
			String mode = g.getString("mode");
			if (g.getInt("winc") == 0) p.put(mode.equals("1") ? "freeHiLo" : "coins", p.optLong(mode.equals("1") ? "freeHiLo" : "coins") - 1);
			String next = card(s.state.getJSONObject("hiLo"));
			int diff = rank(next) - rank(g.getString("card"));
			boolean win = d.optString(JsonKeys.CHOICE).equals("H") ? diff > 0 : diff < 0;
			JSONObject data = new JSONObject().put("nCard", next).put("win", win).put(JsonKeys.PLAY_MODE, mode);
			g.put("card", next).put("lastWin", win);
			if (win) {
				long reward = g.getLong("amount");
				s.credit(client, p, reward, "Hi-Lo");
				g.put("amount", reward * 2).put("winc", g.getInt("winc") + 1).put("won", g.getLong("won") + reward);
				data.put("reward", reward).put(JsonKeys.AMOUNT, reward * 2).put("uc", p.getLong("chips"));
			} else {
				data.put("winChips", g.getLong("won"));
				p.remove("hiLoGame");
			}
			GameServer.send(client, GameServer.message(code, data.put("winc", g.getInt("winc"))));
		} else if (code.equals(MessageTypes.cnsCode)) {
			// The coin store; Coin_per reads planList from the whole message.
			JSONArray plans = new JSONArray(), c = s.state.getJSONArray("coinStore");
			for (int i = 0; i < c.length(); i++)
				plans.put(new JSONObject().put(JsonKeys.planId, c.getJSONObject(i).getString("id")).put(JsonKeys.coins, c.getJSONObject(i).getInt("coins"))
						.put("Price", c.getJSONObject(i).getString("price")).put(JsonKeys.sku, c.getJSONObject(i).getString("sku")));
			GameServer.send(client, GameServer.message(code, new JSONObject()).put(JsonKeys.planList, plans));
		} else if (code.equals(MessageTypes.gscbCode)) {
			// A scratch card: a free scratch while the player has any, else two coins; the ticket names the card.
			String type = p.optInt("freeScratch") > 0 ? "1" : p.optLong("coins") >= 2 ? "0" : null;
			JSONObject data = new JSONObject().put(JsonKeys.coinBalance, String.valueOf(p.optLong("coins")));
			if (type != null) {
				p.put("scratchCard", new JSONObject().put("ticket", "S" + random.nextInt(1000000)).put("type", type));
				data.put(JsonKeys.ticket, p.getJSONObject("scratchCard").getString("ticket")).put(JsonKeys.scratchType, type);
			}
			GameServer.send(client, GameServer.message(code, data).put(JsonKeys.success, type != null));
		} else if (code.equals(MessageTypes.scresCode)) {
			// The scratched square of the card: charged, five rewards drawn from the state's list, the square's one credited.
			JSONObject c = p.optJSONObject("scratchCard");
			if (c == null || !c.getString("ticket").equals(d.optString(JsonKeys.ticket))) return true;
			p.remove("scratchCard");
			String type = c.getString("type");
			if (type.equals("1")) p.put("freeScratch", p.getInt("freeScratch") - 1);
			else p.put("coins", p.getLong("coins") - 2);
			JSONArray from = s.state.getJSONObject("scratch").getJSONArray("rewards"), rewards = new JSONArray();
			for (int i = 0; i < 5; i++) rewards.put(from.getInt(random.nextInt(from.length())));
			int prize = rewards.getInt(Integer.parseInt(d.optString(JsonKeys.cardNumber)));
			// The screen adds the prize to its balance itself: a history row, and no balance (CB) that it would count twice.
			s.credit(null, p, prize, "Scratch Card");
			p.put("lastScratch", rewards);
			GameServer.send(client, GameServer.message(code, new JSONObject().put(JsonKeys.rewards, rewards).put(JsonKeys.scratchType, type)));
		} else if (code.equals(MessageTypes.gmlcCode) || code.equals(MessageTypes.clcCode) || code.equals(MessageTypes.clicCode)) {
			// The player's draw: games played and friends invited against their targets; a free card (CLC for games, CLIC
			// for friends) once each target is reached and not yet claimed, on a card the player does not hold.
			JSONObject draw = s.state.getJSONObject("luckyDraw"), me = draw.getJSONObject("players").optJSONObject(p.getString("id"));
			if (me == null) draw.getJSONObject("players").put(p.getString("id"), me = new JSONObject());
			JSONArray cards = GameServer.list(me, JsonKeys.cards);
			String card = d.optString("card"), flag = code.equals(MessageTypes.clcCode) ? "gfc" : "gfic";
			// The targets are the game settings' MAX_RETRY_DELAY (games) and SHORT_TIMEOUT (friends), as the client reads them.
			JSONObject settings = s.state.getJSONObject("gameSettings");
			boolean reached = code.equals(MessageTypes.clcCode) ? me.optInt("gp") >= settings.getInt(JsonKeys.MAX_RETRY_DELAY)
					: me.optInt(JsonKeys.invitedFriends) >= settings.getInt(JsonKeys.SHORT_TIMEOUT);
			boolean held = false;
			for (int i = 0; i < cards.length(); i++) held |= cards.getString(i).equalsIgnoreCase(card);
			if (!code.equals(MessageTypes.gmlcCode) && reached && me.optInt(flag) == 0 && card.length() > 0 && !held) {
				cards.put(card.toUpperCase());
				me.put(flag, 1);
			}
			GameServer.send(client, GameServer.message(code, new JSONObject().put("luckyD", new JSONObject().put("gp", me.optInt("gp")).put("gfc", me.optInt("gfc"))
					.put(JsonKeys.invitedFriends, me.optInt(JsonKeys.invitedFriends)).put("gfic", me.optInt("gfic")).put(JsonKeys.cards, cards))));
		} else if (code.equals(MessageTypes.lwlCode)) {
			// The last draw: its lucky card and winners, or empty data before the first draw.
			JSONObject draw = s.state.getJSONObject("luckyDraw"), data = new JSONObject();
			if (draw.has("luckyCard")) data.put("lCard", draw.getString("luckyCard")).put(JsonKeys.winners, draw.getJSONArray("winners"));
			GameServer.send(client, GameServer.message(code, data));
		} else {
			return false;
		}
		return true;
	}

	/** The next card of the state's deck while it holds any, else a random one; by its server name, suit letter and rank: "K-13". */
	static String card(JSONObject hiLo) {
		JSONArray deck = hiLo.optJSONArray("deck");
		return deck != null && deck.length() > 0 ? (String) deck.remove(0) : "CFKL".charAt(random.nextInt(4)) + "-" + (1 + random.nextInt(13));
	}

	static int rank(String card) {
		return Integer.parseInt(card.substring(card.indexOf('-') + 1));
	}
}
