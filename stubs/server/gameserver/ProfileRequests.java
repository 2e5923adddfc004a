// Part of the stand-in game server (GameServer): the profile, avatar, buddy, block, leaderboard,
// report and feedback requests and the
// profile-picture upload over HTTP, whose pictures it serves under /uploads/, all answered from the server's state.
package gameserver;

import com.corundumstudio.socketio.SocketIOClient;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.JsonKeys;
import utils.MessageTypes;

import static gameserver.GameServer.list;
import static gameserver.GameServer.message;
import static gameserver.GameServer.send;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class ProfileRequests {
	private ProfileRequests() {
	}

	/** Answers the request when it is one of these screens'; false otherwise. */
	static boolean handle(GameServer s, SocketIOClient client, String code, JSONObject d) throws Exception {
		JSONObject me = s.me(client);
		JSONObject state = s.state;
		String target = d.optString(JsonKeys.targetId, d.optString(JsonKeys.userId));
		if (code.equals(MessageTypes.mpCode)) {
			// The table names its players by UID (the name), the other screens by id; a stand-in's seat has what the table knows of it.
			JSONObject p = s.player(d.optString("uid")), seat = s.table.seatNamed(me.getString("id"), d.optString("uid"));
			if (p == null && seat != null) p = s.player(seat.getString("id")) != null ? s.player(seat.getString("id")) : new JSONObject(seat, new String[] { "id", "name" });
			send(client, message(code, profile(s, me, p != null ? p : s.find("name", d.optString("uid")))));
		} else if (code.equals(MessageTypes.uunCode)) {
			me.put("name", d.getString(JsonKeys.newName));
			send(client, message(code, new JSONObject().put(JsonKeys.username, me.getString("name"))));
		} else if (code.equals(MessageTypes.aaCode)) {
			// The avatar list with each one's purchase state for this player (1 = bought, 0 = in the store).
			JSONArray as = state.getJSONArray("avatars"), out = new JSONArray();
			for (int i = 0; i < as.length(); i++) {
				JSONObject a = as.getJSONObject(i);
				out.put(new JSONObject().put("AvatarTitle", a.getString("title")).put(JsonKeys.ID, a.getString("id")).put("AvatarImage", a.getString("image"))
						.put("AvatarPrice", String.valueOf(a.getLong("price"))).put("IsPurchase", has(list(me, "avatars"), a.getString("id")) ? 1 : 0));
			}
			send(client, message(code, out));
		} else if (code.equals(MessageTypes.paCode)) {
			// A purchase the player's chips cover: the chips are taken and the avatar is the player's.
			JSONObject a = GameServer.find(state.getJSONArray("avatars"), "id", d.optString("AvatarId"));
			if (a != null && me.getLong("chips") >= a.getLong("price") && !has(list(me, "avatars"), a.getString("id"))) {
				s.credit(client, me, -a.getLong("price"), "Avatar");
				list(me, "avatars").put(a.getString("id"));
			}
			send(client, message(code, new JSONObject().put(JsonKeys.balance, me.getLong("chips"))));
		} else if (code.equals(MessageTypes.uaCode)) {
			me.put("avatar", d.getString(JsonKeys.imageKey));
			send(client, message(code, new JSONObject().put(JsonKeys.imageKey, me.getString("avatar"))));
		} else if (code.equals(MessageTypes.abCode)) {
			// The request is kept on the other player (and pushed when online), and is one of its notifications (NRC, NRD), where it is
			// accepted or declined; an online receiver is told (NTF) and counts it (NNTF).
			boolean sent = s.player(target) != null;
			if (sent) {
				s.pushBuddyRequest(target, me.getString("id"));
				JSONArray ns = BuddyRequests.notifications(s, target);
				String text = me.getString("name") + " wants to be your buddy.";
				ns.put(new JSONObject().put(JsonKeys.type, JsonKeys.typeAccept).put(JsonKeys.requestId, target + "-n" + (ns.length() + 1)).put("s", me.getString("id"))
						.put(JsonKeys.messageKey, text));
				RewardRequests.push(s, target, message(MessageTypes.ntfCode, new JSONObject().put(JsonKeys.message, text)));
				RewardRequests.push(s, target, message(MessageTypes.nntfCode, ns.getJSONObject(ns.length() - 1)));
			}
			send(client, message(code, new JSONObject()).put("flag", sent).put("msg", sent ? "Buddy request sent." : "Player not found."));
		} else if (code.equals(MessageTypes.rbCode)) {
			remove(list(me, "buddies"), target);
			if (s.player(target) != null) remove(list(s.player(target), "buddies"), me.getString("id"));
			send(client, message(code, new JSONObject()).put("flag", true).put("msg", "Buddy removed."));
		} else if (code.equals(MessageTypes.buCode)) {
			if (!has(list(me, "blockedUsers"), target)) list(me, "blockedUsers").put(target);
		} else if (code.equals(MessageTypes.ubuCode)) {
			remove(list(me, "blockedUsers"), d.optString("blockedUserId", target));
		} else if (code.equals(MessageTypes.lbCode)) {
			send(client, message(code, new JSONObject().put("resp", leaderboard(s, me, JsonKeys.FILTER_FRIENDS.equals(d.optString("Filter"))))));
		} else if (code.equals(MessageTypes.fmCode)) {
			// Reports and feedback are kept as sent.
			list(state, d.has("reportTo") ? "reports" : "feedback").put(d);
			send(client, message(code, new JSONObject()).put(JsonKeys.success, true));
		} else {
			return false;
		}
		return true;
	}

	/** MP reply data: a player's profile and its relation to the asking player. */
	public static JSONObject profile(GameServer s, JSONObject me, JSONObject p) throws JSONException {
		JSONObject extra = s.state.getJSONObject("profiles").optJSONObject(p.getString("id"));
		if (extra == null) extra = new JSONObject();
		String id = p.getString("id");
		return new JSONObject().put(JsonKeys.playerId, id).put(JsonKeys.userName, p.getString("name")).put(JsonKeys.deviceType, extra.optString("deviceType", "android"))
				.put(JsonKeys.chips, p.optLong("chips")).put(JsonKeys.coins, p.optLong("coins")).put("cd", extra.optString("since", "2026-01-01"))
				.put(JsonKeys.profilePicture, p.optString("avatar")).put(JsonKeys.facebookId, p.optString("fbId"))
				.put(JsonKeys.counters, new JSONObject().put(JsonKeys.level, p.optInt("level")).put(JsonKeys.levelProgress, p.optInt("levelProgress"))
						.put(JsonKeys.chipLevel, extra.optLong("chipLevel")).put(JsonKeys.biggestHand, extra.optLong("biggestHand"))
						.put(JsonKeys.handsPlayed, extra.optInt("handsPlayed")).put(JsonKeys.handsWon, extra.optInt("handsWon"))
						.put(JsonKeys.friendCount, list(p, "buddies").length()))
				.put(JsonKeys.relation, new JSONObject().put(JsonKeys.vip, p.optBoolean("vip") ? 1 : 0)
						.put(JsonKeys.buddyStatus, has(list(me, "buddies"), id) ? 1 : 0).put(JsonKeys.blockStatus, has(list(me, "blockedUsers"), id) ? 1 : 0)
						.put(JsonKeys.giftStatus, has(list(me, "invited"), p.optString("fbId")) || has(list(me, "invited"), id) ? 1 : 0));
	}

	/** Players by chips, most first (online: logged in here, or marked so in the state): all of them, or the asking player and its buddies. */
	static JSONArray leaderboard(GameServer s, JSONObject me, boolean friends) throws JSONException {
		JSONArray ps = s.state.getJSONArray("players");
		java.util.List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (int i = 0; i < ps.length(); i++) {
			JSONObject p = ps.getJSONObject(i);
			if (!p.optBoolean("blocked") && (!friends || p == me || has(list(me, "buddies"), p.getString("id")))) rows.add(p);
		}
		rows.sort((a, b) -> Long.compare(b.optLong("chips"), a.optLong("chips")));
		JSONArray out = new JSONArray();
		for (JSONObject p : rows)
			out.put(new JSONObject().put(JsonKeys.chips, String.valueOf(p.getLong("chips"))).put(JsonKeys.ID, p.getString("id")).put(JsonKeys.FRIEND_NAME, p.getString("name"))
					.put(JsonKeys.FB_ID, p.optString("fbId")).put(JsonKeys.PICTURE, p.optString("avatar"))
					.put(JsonKeys.CHIP_INFO, new JSONObject().put(JsonKeys.CHIP_AMOUNT, s.online.containsKey(p.getString("id")) || p.optBoolean("online") ? "1" : "0"))
					.put(JsonKeys.RANK_INFO, new JSONObject().put(JsonKeys.RANK, String.valueOf(p.getInt("level")))).put(JsonKeys.STATUS, "android"));
		return out;
	}

	/** POST /profile_image/uploadImage (multipart, part "file"): the picture's bytes are kept and its path under uploads/ returned. */
	static void upload(GameServer s, HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes(), answer;
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		synchronized (s) {
			try {
				boolean ok = ex.getRequestMethod().equals("POST") && ct.startsWith("multipart/form-data") && new String(body, UTF_8).contains("name=\"file\"");
				String path = "uploads/picture" + (list(s.state, "uploads").length() + 1) + ".jpg";
				String text = new String(body, ISO_8859_1), end = "\r\n--" + ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
				int from = text.indexOf("\r\n\r\n", text.indexOf("name=\"file\"")) + 4;
				if (ok) list(s.state, "uploads").put(new JSONObject().put("path", path).put("bytes", body.length)
						.put("picture", Base64.getEncoder().encodeToString(Arrays.copyOfRange(body, from, text.indexOf(end, from)))));
				answer = (ok ? new JSONObject().put(JsonKeys.success, true).put(JsonKeys.imageUrl, path) : new JSONObject().put(JsonKeys.success, false))
						.toString().getBytes(UTF_8);
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
		ex.sendResponseHeaders(200, answer.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(answer);
		}
	}

	/** GET /uploads/…: an uploaded picture as it came; any other (the preset avatars) a square as under /img/. */
	static void picture(GameServer s, HttpExchange ex) throws IOException {
		JSONObject u;
		synchronized (s) {
			try {
				u = GameServer.find(list(s.state, "uploads"), "path", ex.getRequestURI().getPath().substring(1));
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
		if (u == null) {
			ShopRequests.image(ex);
			return;
		}
		byte[] b = Base64.getDecoder().decode(u.optString("picture"));
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	static boolean has(JSONArray a, String value) throws JSONException {
		for (int i = 0; i < a.length(); i++)
			if (a.get(i).toString().equals(value)) return true;
		return false;
	}

	static void remove(JSONArray a, String value) throws JSONException {
		for (int i = a.length() - 1; i >= 0; i--)
			if (a.get(i).toString().equals(value)) a.remove(i);
	}
}
