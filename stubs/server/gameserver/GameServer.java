// Stand-in for the game's server (the real one cannot be had): on loopback, the chooseServer and more-games
// HTTP answers and a socket.io endpoint that decrypts each "req" and answers on "res" from a small in-memory
// state seeded from server_state.json (stubs/data).
package gameserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.GameConfig;
import utils.JsonKeys;
import utils.MessageTypes;

import static java.nio.charset.StandardCharsets.UTF_8;

public class GameServer {
	/** Players, entry lists, tables, chip store, rewards, versions and flags; tests may read and change it. */
	public final JSONObject state;
	public int socketPort, httpPort;
	volatile boolean answerHeartbeat = true;
	final List<String> received = new CopyOnWriteArrayList<String>();
	final Map<String, JSONObject> lastData = new ConcurrentHashMap<String, JSONObject>();
	/** Logged-in player id → its connection. */
	final Map<String, SocketIOClient> online = new ConcurrentHashMap<String, SocketIOClient>();
	SocketIOServer io;
	HttpServer http;
	final TableServer table = new TableServer(this);

	public GameServer() throws IOException, JSONException {
		try (InputStream in = GameServer.class.getClassLoader().getResourceAsStream("server_state.json")) {
			state = new JSONObject(new String(in.readAllBytes(), UTF_8));
		}
	}

	/** Starts both servers on 127.0.0.1; a port of 0 picks a free one (see socketPort, httpPort). */
	public void start(int socketPort, int httpPort) throws IOException {
		if (socketPort == 0) try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			socketPort = s.getLocalPort();
		}
		Configuration c = new Configuration();
		c.setHostname("127.0.0.1");
		c.setPort(this.socketPort = socketPort);
		io = new SocketIOServer(c);
		io.addEventListener(MessageTypes.hbCode, String.class, (client, d, ack) -> {
			received.add(MessageTypes.hbCode);
			if (answerHeartbeat) send(client, message(MessageTypes.hbCode, new JSONObject()));
		});
		io.addEventListener(MessageTypes.requestKey, String.class, (client, d, ack) -> request(client, d));
		io.addDisconnectListener(client -> online.values().remove(client));
		io.start();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/chooseServer", ex -> serve(ex, true));
		http.createContext("/marketing/moreGame.php", ex -> serve(ex, false));
		http.createContext("/profile_image/uploadImage", ex -> ProfileRequests.upload(this, ex));
		http.createContext("/uploads/", ex -> ProfileRequests.picture(this, ex));
		http.createContext("/img/", ShopRequests::image);
		http.start();
		this.httpPort = http.getAddress().getPort();
	}

	public void stop() {
		table.stop();
		if (io != null) io.stop();
		if (http != null) http.stop(0);
	}

	public String chooseServerUrl() {
		return "http://127.0.0.1:" + httpPort + "/chooseServer";
	}

	public String moreGamesUrl() {
		return "http://127.0.0.1:" + httpPort + "/marketing/moreGame.php?det=android&id=rummy";
	}

	/** Codes of every "req" and "hb" received, in order. */
	public List<String> received() {
		return received;
	}

	/** Data object of the last request with this code, or null. */
	public JSONObject lastData(String code) {
		return lastData.get(code);
	}

	public synchronized JSONObject player(String id) throws JSONException {
		return find("id", id);
	}

	/** chooseServer's config: MM (maintenance mode) and RemoveAfter (seconds). */
	public synchronized void setMaintenance(boolean on, long removeAfter) throws JSONException {
		state.put("maintenance", on).put("removeAfter", removeAfter);
	}

	/** The next deal takes these cards first (its first seat's hand), the rest shuffled as ever. */
	public synchronized void stackDeck(String... cards) {
		table.stacked.addAll(java.util.Arrays.asList(cards));
	}

	/** The seated player of this name gets up, as its LT would (the table sees LT). */
	public synchronized void leaveTable(String name) throws Exception {
		table.leave(name);
	}

	/** Server version and forced update as chooseServer reports them. */
	public synchronized void setServerVersion(String version, boolean force) throws JSONException {
		state.put("serverVersion", version).put("forceUpdate", force);
	}

	public void setAnswerHeartbeat(boolean on) {
		answerHeartbeat = on;
	}

	/** Closes every socket.io connection (the clients see a disconnect). */
	public void dropConnections() {
		for (SocketIOClient c : io.getAllClients()) c.disconnect();
	}

	/** Maintenance notice (Mmn) to every connected client. */
	public void pushMaintenanceNotice(long startAfter, long removeAfter, String text) throws Exception {
		JSONObject m = message(MessageTypes.mmnCode, new JSONObject().put("StartAfter", startAfter).put("RemoveAfter", removeAfter).put("m", text));
		for (SocketIOClient c : io.getAllClients()) send(c, m);
	}

	/** Buddy request (the what-69 push) from one player to another, kept on the receiver; false when it is not online. */
	public synchronized boolean pushBuddyRequest(String toPlayerId, String fromPlayerId) throws Exception {
		JSONArray rs = list(player(toPlayerId), "buddyRequests");
		String name = player(fromPlayerId).getString("name");
		JSONObject r = new JSONObject().put(JsonKeys.ID, toPlayerId + "-r" + (rs.length() + 1)).put(JsonKeys.requestId, toPlayerId + "-r" + (rs.length() + 1)).put(JsonKeys.SENDER_ID, fromPlayerId)
				.put(JsonKeys.USER_NAME, name).put(JsonKeys.playerId, toPlayerId).put(JsonKeys.requestedBy, fromPlayerId).put(JsonKeys.userName, name).put(JsonKeys.SENDER_NAME, name);
		rs.put(r);
		SocketIOClient c = online.get(toPlayerId);
		if (c != null) send(c, message(MessageTypes.forward69Code, r));
		return c != null;
	}

	/** Kick (NCC) to the connection where this player is logged in; false when not online. */
	public boolean kick(String playerId) throws Exception {
		SocketIOClient c = online.get(playerId);
		if (c != null) send(c, message(MessageTypes.nccCode, new JSONObject()));
		return c != null;
	}

	synchronized void request(SocketIOClient client, String text) throws Exception {
		JSONObject msg = new JSONObject(new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(text)), UTF_8));
		String code = msg.getString(MessageTypes.messageTypeKey);
		JSONObject d = msg.optJSONObject(JsonKeys.dataKey);
		if (d == null) d = new JSONObject();
		received.add(code);
		lastData.put(code, d);
		JSONObject p;
		if (code.equals(MessageTypes.cunCode)) {
			p = find("deviceId", d.optString("SerialNumber"));
			if (p == null) p = newPlayer(d.optString("SerialNumber"), "");
			send(client, message(code, new JSONObject().put(JsonKeys.USER_ID, p.getString("id")).put(JsonKeys.PLAYER_ID, p.getString("name"))).put(JsonKeys.success, true));
		} else if (code.equals(MessageTypes.spCode)) {
			login(client, d);
		} else if (code.equals(MessageTypes.gptlCode)) {
			send(client, message(code, new JSONArray().put(state.getJSONArray("singleDeckEntries")).put(state.getJSONArray("doubleDeckEntries"))));
		} else if (code.equals(MessageTypes.gptclCode)) {
			// The kinds of table under the keys PointsRule reads; pointsArr holds the boot of each variant (normal, no-knock).
			JSONArray ts = new JSONArray(), s = state.getJSONArray("tables");
			for (int i = 0; i < s.length(); i++) {
				JSONObject c = s.getJSONObject(i);
				ts.put(new JSONObject().put(JsonKeys.RULE_ID, c.getInt("seats")).put("points", c.getInt("points")).put(JsonKeys.RULE_TITLE, c.getString("title"))
						.put(JsonKeys.ID, c.getString("code")).put(JsonKeys.THRESHOLD, c.optBoolean("vip") ? 1 : 0).put("minc", c.getLong("minChips")).put("pointsArr", c.getJSONArray("boots")));
			}
			send(client, message(code, ts));
		} else if (code.equals(MessageTypes.uecCode)) {
			// Play-now boots: either or both of the single and double deck entries.
			p = me(client);
			if (d.has("sdeck_ent_chips")) p.put("singleEntry", d.getLong("sdeck_ent_chips"));
			if (d.has("ddeck_ent_chips")) p.put("doubleEntry", d.getLong("ddeck_ent_chips"));
		} else if (code.equals(MessageTypes.ftajCode)) {
			// Join a kind of open table (deck = variant): a table of it with a free seat, else a new one while the kind has fewer than maxTables.
			p = me(client);
			JSONObject c = find(state.getJSONArray("tables"), "code", d.optString(JsonKeys.tableCode)), t = null;
			// Play now names a play-now entry of the deck (GPTL's catID): a kind of table of that entry's boot.
			JSONObject entry = find(state.getJSONArray(d.optInt("deck") == 2 ? "doubleDeckEntries" : "singleDeckEntries"), "catID", d.optString(JsonKeys.tableCode));
			if (entry != null) c = new JSONObject().put("code", entry.getString("catID")).put("title", "Play Now").put("seats", 5).put("points", 10)
					.put("minChips", entry.getLong("points")).put("boots", new JSONArray().put(entry.getLong("points")).put(entry.getLong("points")));
			JSONArray ts = state.getJSONArray("liveTables");
			int n = 0;
			for (int i = 0; c != null && i < ts.length(); i++) {
				JSONObject x = ts.getJSONObject(i);
				if (!x.getString("code").equals(c.getString("code"))) continue;
				n++;
				if (t == null && x.getInt("deck") == d.optInt("deck") && x.getJSONArray("seats").length() < x.getInt("maxPlayers")) t = x;
			}
			String e = c == null || c.optBoolean("vip") ? "1032" : p.getLong("chips") < c.getLong("minChips") ? "1020"
					: t == null && n >= c.optInt("maxTables", Integer.MAX_VALUE) ? "1029" : null;
			if (e == null && t == null)
				ts.put(t = newTable(c.getString("code"), c.getString("title"), d.optInt("deck"), c.getJSONArray("boots").getLong(d.optInt("deck") - 1), c.getInt("points"), c.getLong("minChips"), c.getInt("seats")));
			send(client, e != null ? refusal(code, e) : message(code, new JSONObject().put(JsonKeys.tableId, t.getString("id"))).put("flag", true));
			if (e == null) seat(client, p, t.getString("id"));
		} else if (code.equals(MessageTypes.gtiCode) || code.equals(MessageTypes.vaCode)) {
			seat(client, me(client), d.optString(JsonKeys.tableId));
		} else if (code.equals(MessageTypes.forward1099Code)) {
			// VIP tables (for a VIP player) under the keys LevelConfig reads: LEVEL_ID is the number seated, LEVEL the boot.
			JSONArray vt = new JSONArray(), ts = me(client).optBoolean("vip") ? state.getJSONArray("liveTables") : new JSONArray();
			for (int i = 0; i < ts.length(); i++)
				if (ts.getJSONObject(i).optBoolean("vip")) vt.put(new JSONObject().put(JsonKeys.LEVEL_ID, ts.getJSONObject(i).getJSONArray("seats").length())
						.put(JsonKeys.LEVEL, ts.getJSONObject(i).getLong("boot")).put(JsonKeys.LEVEL_TITLE, ts.getJSONObject(i).getString("title")).put(JsonKeys.ID, ts.getJSONObject(i).getString("id")));
			send(client, message(code, vt));
		} else if (code.equals(MessageTypes.opsCode)) {
			// VIP plans under the keys Activity_UnlockVIP reads.
			JSONArray plans = new JSONArray(), s = state.getJSONArray("vipPlans");
			for (int i = 0; i < s.length(); i++)
				plans.put(new JSONObject().put(JsonKeys.IN_APP_ID, s.getJSONObject(i).getString("sku")).put(JsonKeys.PRICE, s.getJSONObject(i).getString("price")).put(JsonKeys.planId, s.getJSONObject(i).getString("id")));
			send(client, message(code, plans));
		} else if (code.equals(MessageTypes.cptCode)) {
			// Private table for a VIP player who covers twice the boot; the reply names the new table (the client then sends VA).
			p = me(client);
			JSONObject td = d.getJSONObject("TableData");
			long boot = td.getLong(JsonKeys.BOOT_VALUE);
			String e = !p.optBoolean("vip") ? "1032" : boot <= 0 || boot * 2 > p.getLong("chips") ? "1020" : null;
			JSONObject t = e != null ? null : newTable("", "Private", td.getInt("deck"), boot, 1, boot * 2, 5).put("private", true).put("owner", p.getString("id"));
			if (t != null) state.getJSONArray("liveTables").put(t);
			send(client, e != null ? refusal(code, e) : message(code, new JSONObject().put(JsonKeys.tableId, t.getString("id"))).put("flag", true));
			if (t != null) seat(client, p, t.getString("id"));
		} else if (code.equals(MessageTypes.csnewCode)) {
			// The chip store from the state, under the keys Store reads.
			JSONArray packs = new JSONArray(), s = state.getJSONArray("chipStore");
			for (int i = 0; i < s.length(); i++)
				packs.put(new JSONObject().put(JsonKeys.CHIP_AMOUNT, s.getJSONObject(i).getInt("chips")).put(JsonKeys.ID, s.getJSONObject(i).getString("id"))
						.put("Price", s.getJSONObject(i).getString("price")).put("InAppId", s.getJSONObject(i).getString("sku")));
			send(client, message(code, new JSONObject().put("chipStore", packs).put("headMess", new JSONObject().put("head_msg", state.getString("storeHeadline")))));
		} else if (code.equals(MessageTypes.sdCode)) {
			// A purchase that ended unpaid (Store's failure message closed): its price is kept on the player.
			list(me(client), "unpaid").put(d.opt("price"));
		} else if (code.equals(MessageTypes.uffCode)) {
			// Facebook share: the first one credits the share reward; the update type is flagged on the player.
			p = me(client);
			String type = d.optString(JsonKeys.updateType);
			if (type.equals(JsonKeys.facebookShare) && p.optInt(type) == 0) credit(client, p, state.getLong("shareRewardChips"), "Facebook Share");
			p.put(type, d.optInt(JsonKeys.updateFlag));
		} else if (code.equals(MessageTypes.rvtCode)) {
			// Rewarded video: the reward event (an amount in "field") credits the server's video reward while it is on; other events are only received.
			if (d.opt("field") instanceof Number && state.getBoolean("videoReward")) credit(client, me(client), state.getLong("videoRewardChips"), "Supersonic Reward");
		} else if (code.equals(MessageTypes.scfbCode)) {
			// Facebook game requests sent: every id list in the report is kept as invited by this player.
			p = me(client);
			for (Iterator<String> k = d.keys(); k.hasNext();) {
				JSONArray ids = d.optJSONArray(k.next());
				for (int i = 0; ids != null && i < ids.length(); i++) list(p, "invited").put(ids.get(i));
			}
		} else if (BuddyRequests.handle(this, client, code, d)) {
		} else if (code.equals(MessageTypes.hallrCode)) {
			// Answer to a buddy request (Store: SENDER_ID, STATUS; Invite: requestedBy, decision): kept on the request; 1 makes buddies.
			p = me(client);
			String from = d.optString(JsonKeys.SENDER_ID, d.optString(JsonKeys.requestedBy));
			int status = d.optInt(JsonKeys.STATUS, d.optInt(JsonKeys.decision));
			JSONArray rs = list(p, "buddyRequests");
			for (int i = 0; i < rs.length(); i++)
				if (rs.getJSONObject(i).getString(JsonKeys.SENDER_ID).equals(from)) rs.getJSONObject(i).put("status", status);
			if (status == 1 && find("id", from) != null) {
				list(p, "buddies").put(from);
				list(find("id", from), "buddies").put(p.getString("id"));
			}
		} else if (ProfileRequests.handle(this, client, code, d)) {
		} else if (MiniGameRequests.answer(this, client, code, d)) {
		} else if (ContestRequests.answer(this, client, code, d)) {
		} else if (ShopRequests.answer(this, client, code, d)) {
		} else if (table.request(client, code, d)) {
		} else if (RewardRequests.answer(this, client, code, d)) {
		}
	}

	/** GTI, VA (and FTAJ, CPT, RJT): seats the player at the table, which sends it the table (TT), or a TT refusal (VIP only, full, chips). */
	void seat(SocketIOClient client, JSONObject p, String id) throws Exception {
		JSONObject t = find(state.getJSONArray("liveTables"), "id", id);
		JSONArray s = t == null ? null : t.getJSONArray("seats");
		boolean in = t != null && find(s, "id", p.getString("id")) != null;
		String e = t == null || t.optBoolean("vip") && !p.optBoolean("vip") ? "1032" : in ? null
				: s.length() >= t.getInt("maxPlayers") ? "1029" : p.getLong("chips") < t.getLong("minc") ? "1020" : null;
		if (e != null) {
			send(client, refusal(MessageTypes.ttCode, e));
			return;
		}
		table.seat(client, p, t);
	}

	JSONObject newTable(String kind, String title, int deck, long boot, int points, long minc, int maxPlayers) throws JSONException {
		return new JSONObject().put("id", "T" + (1001 + state.getJSONArray("liveTables").length())).put("code", kind).put("title", title).put("deck", deck)
				.put("boot", boot).put("points", points).put("minc", minc).put("maxPlayers", maxPlayers).put("seats", new JSONArray());
	}

	/** A refused request: flag false, errorCode and the reason shown to the player. */
	static JSONObject refusal(String code, String errorCode) throws JSONException {
		return new JSONObject().put(MessageTypes.messageTypeKey, code).put("flag", false).put(JsonKeys.success, false).put("errorCode", errorCode).put("msg", errorCode.equals("1020")
				? "You don't have enough chips to play on this table." : errorCode.equals("1029") ? "Sorry, but this table is already full." : "This table is not available.");
	}

	/** SP: a guest by its server id (PLAYER_NAME), a Facebook player by ACCESS_TOKEN (first login links or creates). */
	void login(SocketIOClient client, JSONObject d) throws Exception {
		String fb = d.optString(JsonKeys.ACCESS_TOKEN);
		boolean isFb = "FB".equals(d.optString(JsonKeys.LOGIN_TYPE)) && fb.length() > 0;
		JSONObject p = find(isFb ? "fbId" : "id", isFb ? fb : d.optString(JsonKeys.PLAYER_NAME));
		if (p == null && isFb) {
			p = find("id", d.optString(JsonKeys.PLAYER_NAME));
			if (p == null || p.optString("fbId").length() > 0) p = newPlayer("", fb);
			p.put("fbId", fb).put("name", d.optString(JsonKeys.PLAYER_ID, p.getString("name"))).put("email", d.optString(JsonKeys.SESSION_ID));
		}
		JSONObject data = new JSONObject().put(JsonKeys.lastSpinTime, p == null ? 0 : p.optLong("magicBox"))
				.put(JsonKeys.requestTime, p == null ? 0 : p.optLong("coins")).put(JsonKeys.active, "0").put(JsonKeys.retries, 0)
				.put("counters", new JSONObject().put("dfhl", p == null ? 0 : p.optInt("freeHiLo")).put("dscl", p == null ? 0 : p.optInt("freeScratch")));
		if (p == null || p.optBoolean("blocked")) {
			send(client, message(MessageTypes.spCode, data).put(JsonKeys.success, false).put("errorCode", p == null ? 6568 : 1005)
					.put(JsonKeys.MESSAGE, p == null ? "Player not found." : p.optString("blockMessage")));
			return;
		}
		String fbId = p.optString("fbId");
		data.put(JsonKeys.ID, p.getString("id")).put(JsonKeys.UID, p.getString("name")).put(JsonKeys.SESSION_ID, p.optString("email"))
				.put(JsonKeys.AUTH_TOKEN, fbId).put(JsonKeys.SESSION_KEY, isFb ? d.optString(JsonKeys.SESSION_KEY) : "")
				.put(JsonKeys.GAME_NAME, fbId.length() > 0 ? "FB" : "GUEST").put(JsonKeys.LOAD_TIME, String.valueOf(p.getLong("chips")))
				.put(JsonKeys.STATS, new JSONObject().put(JsonKeys.ROOM_COUNT, String.valueOf(p.getInt("level")))
						.put(JsonKeys.SEAT_COUNT, String.valueOf(p.optInt("levelProgress"))).put(JsonKeys.AD_SHOWN_COUNT, 0)
						.put(JsonKeys.LEVEL_MIN, 0).put(JsonKeys.LEVEL_MAX, 100).put(JsonKeys.FIRST_REWARD, 0)
						.put(JsonKeys.SECOND_REWARD, 0).put(JsonKeys.THIRD_REWARD, 0))
				.put(JsonKeys.FLAGS, new JSONObject().put("_privateTable", p.optBoolean("vip") ? "1" : "0").put(JsonKeys.PREMIUM, "0").put(JsonKeys.AUTO_RENEW, "0")
						.put(JsonKeys.CHALLENGED, "0").put(JsonKeys.CONTROLS, "0").put(JsonKeys.VERIFIED, fbId.length() > 0 ? "1" : "0"))
				.put(JsonKeys.AVATAR, p.optString("avatar")).put(JsonKeys.CG_VALUE, "").put(JsonKeys.CI_VALUE, "")
				.put("rfc", "").put("rfl", "").put("rejoin", 0).put("rejoinID", table.seatedAt(p.getString("id"))).put("video_reward_btn", state.getBoolean("videoReward"));
		data.put("unique_id", p.getString("id"));
		if (p.has("singleEntry")) data.put("sdeck_ent_chips", p.getLong("singleEntry"));
		if (p.has("doubleEntry")) data.put("ddeck_ent_chips", p.getLong("doubleEntry"));
		// The special offer ("not enough chips" screen) for a player the state marks.
		if (p.optBoolean("offer")) data.put(JsonKeys.CAMPAIGN, state.getJSONObject("specialOffer"));
		online.put(p.getString("id"), client);
		BuddyRequests.loggedIn(this, p);
		// The magic box counts from here, as the client counts from the lastSpinTime above.
		p.put("boxFrom", System.currentTimeMillis());
		ContestRequests.cacheWinners(this, client, p);
		// The daily bonus chain while it is not collected today (CFDB), kept by Login for the lobby.
		if (p.optInt("dailyCollected") == 0) send(client, message(MessageTypes.cfdbCode, RewardRequests.dailyBonus(this, p)));
		send(client, message(MessageTypes.spCode, data).put(JsonKeys.success, true));
		table.offerRejoin(client, p);
		send(client, GameSettings.ggc(this));
		// GACM: the quick chat lines the chat screen offers.
		send(client, message(MessageTypes.gacmCode, state.getJSONArray("quickChats")));
	}

	/** The player logged in on this connection. */
	JSONObject me(SocketIOClient client) throws JSONException {
		for (Map.Entry<String, SocketIOClient> e : online.entrySet())
			if (e.getValue() == client) return find("id", e.getKey());
		return null;
	}

	/** Adds chips to the player (a debit is negative) and sends the new balance when it is online (CB: data.balance, and tp/ChipsAdded as GetFreeChips reads them). */
	void credit(SocketIOClient client, JSONObject p, long chips, String type) throws Exception {
		list(p, "history").put(new JSONObject().put("c", chips).put("tp", type).put("pc", p.getLong("chips")).put("tc", p.getLong("chips") + chips));
		p.put("chips", p.getLong("chips") + chips);
		if (client != null) send(client, message(MessageTypes.cbCode, new JSONObject().put(JsonKeys.balance, p.getLong("chips")).put("tp", type).put("ChipsAdded", chips)));
	}

	/** The array under this key, made empty when missing. */
	static JSONArray list(JSONObject o, String key) throws JSONException {
		if (!o.has(key)) o.put(key, new JSONArray());
		return o.getJSONArray(key);
	}

	JSONObject find(String key, String value) throws JSONException {
		return find(state.getJSONArray("players"), key, value);
	}

	static JSONObject find(JSONArray a, String key, String value) throws JSONException {
		for (int i = 0; i < a.length(); i++)
			if (value.length() > 0 && a.getJSONObject(i).optString(key).equals(value)) return a.getJSONObject(i);
		return null;
	}

	JSONObject newPlayer(String deviceId, String fbId) throws JSONException {
		JSONArray ps = state.getJSONArray("players");
		int n = 1001 + ps.length();
		JSONObject p = new JSONObject().put("id", "p" + n).put("deviceId", deviceId).put("fbId", fbId).put("name", "Guest" + n)
				.put("email", "").put("chips", state.getLong("newPlayerChips")).put("level", 1);
		ps.put(p);
		return p;
	}

	/** chooseServer (encrypted) or more-games (plain) answer. */
	void serve(HttpExchange ex, boolean choose) throws IOException {
		String body;
		try {
			synchronized (this) {
				body = !choose ? state.getJSONObject("moreGames").toString() : encrypt(new JSONObject().put("proto", "http")
						.put("host", "127.0.0.1").put("port", String.valueOf(socketPort))
						.put("IP", ex.getRemoteAddress().getAddress().getHostAddress())
						.put("config", new JSONObject().put("MM", state.getBoolean("maintenance")).put("AMM", false)
								.put("RemoveAfter", state.getLong("removeAfter")))
						.put(JsonKeys.SETTINGS, new JSONObject().put(JsonKeys.serverVersionKey, state.getString("serverVersion"))
								.put(JsonKeys.BLOCKED, state.getBoolean("forceUpdate")).put(JsonKeys.TRIAL_DAYS, state.getJSONObject("dailyBonus").getInt("perDay"))
								.put("REJOIN", state.getBoolean("rejoin")).put("VIDEO_REWARD", state.getBoolean("videoReward"))
								.put("SPECIALS", state.getJSONArray("specials"))).toString());
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		byte[] b = body.getBytes(UTF_8);
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	static JSONObject message(String code, Object data) throws JSONException {
		return new JSONObject().put(MessageTypes.messageTypeKey, code).put(JsonKeys.data, data);
	}

	static void send(SocketIOClient c, JSONObject message) throws Exception {
		c.sendEvent(MessageTypes.responseKey, encrypt(message.toString()));
	}

	public static String encrypt(String text) throws Exception {
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF_8)));
	}

	static Cipher cipher(int mode) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(GameConfig.encryptionKey.getBytes(UTF_8), "AES"), new IvParameterSpec(GameConfig.encryptionIv));
		return c;
	}
}
