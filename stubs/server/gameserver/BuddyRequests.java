// Part of the stand-in game server (GameServer.java): the requests of the buddies, chat, inbox, notification and
// table-invite screens, answered from the state (players' buddies, blockedUsers and buddyRequests lists, "chats",
// "notifications"), and the buddies online (OLF and OFC at a login, OFC). Buddy requests, removal and unblocking are ProfileRequests'.
package gameserver;

import com.corundumstudio.socketio.SocketIOClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.JsonKeys;
import utils.MessageTypes;

public final class BuddyRequests {

	/** Answers one request; false when the code (or a HALLR whose requestId names no notification, a buddy request's answer) is not one of these screens'. */
	static boolean handle(GameServer s, SocketIOClient client, String code, JSONObject d) throws Exception {
		JSONObject p = s.me(client);
		if (p == null) return false;
		String me = p.getString("id");
		if (code.equals(MessageTypes.rfCode)) {
			// Buddies with presence, chips and level; "sent" names the players this one asked to be buddies.
			JSONArray ff = new JSONArray(), sent = new JSONArray(), bs = GameServer.list(p, "buddies");
			for (int i = 0; i < bs.length(); i++) {
				JSONObject b = s.player(bs.getString(i));
				if (b != null) ff.put(new JSONObject().put(JsonKeys.idKey, b.getString("id")).put(JsonKeys.joinedKey, b.getLong("chips"))
						.put(JsonKeys.presenceKey, new JSONObject().put(JsonKeys.onlineKey, online(s, b) ? 1 : 0)).put(JsonKeys.nameKey, b.optString("fbId"))
						.put(JsonKeys.gameInfoKey, new JSONObject().put(JsonKeys.countKey, b.optInt("level"))).put(JsonKeys.picKey, b.optString("avatar"))
						.put(JsonKeys.usernameKey, b.getString("name")));
			}
			JSONArray ps = s.state.getJSONArray("players");
			for (int i = 0; i < ps.length(); i++)
				if (pending(ps.getJSONObject(i), me) != null) sent.put(ps.getJSONObject(i).getString("id"));
			GameServer.send(client, GameServer.message(MessageTypes.forward1094Code, new JSONObject().put("ff", ff).put("sent", sent)));
		} else if (code.equals(MessageTypes.ofcCode)) {
			buddiesOnline(s, p);
		} else if (code.equals(MessageTypes.bnrdCode)) {
			// Buddy requests not answered yet.
			JSONArray rows = new JSONArray(), rs = GameServer.list(p, "buddyRequests");
			for (int i = 0; i < rs.length(); i++) {
				JSONObject r = rs.getJSONObject(i), from = s.player(r.getString(JsonKeys.SENDER_ID));
				if (!r.has("status") && from != null) rows.put(new JSONObject().put(JsonKeys.idKey, from.getString("id")).put(JsonKeys.picKey, from.optString("avatar"))
						.put("s", r.getString(JsonKeys.ID)).put("un", from.getString("name")));
			}
			GameServer.send(client, GameServer.message(code, rows));
		} else if (code.equals(MessageTypes.bulCode)) {
			JSONArray rows = new JSONArray(), bl = GameServer.list(p, "blockedUsers");
			for (int i = 0; i < bl.length(); i++) {
				JSONObject b = s.player(bl.getString(i));
				if (b != null) rows.put(new JSONObject().put(JsonKeys.picKey, b.optString("avatar")).put(JsonKeys.usernameKey, b.getString("name")).put(JsonKeys.idKey, b.getString("id")));
			}
			GameServer.send(client, GameServer.message(code, rows));
		} else if (code.equals(MessageTypes.iuCode)) {
			// Search by unique id (the player id that the login reply gives as unique_id).
			JSONObject u = s.player(d.optString("unique_id"));
			GameServer.send(client, u == null ? GameServer.message(code, new JSONObject()).put("flag", false).put("msg", "No player has this unique id.")
					: GameServer.message(code, new JSONObject().put("un", u.getString("name")).put("pp", u.optString("avatar")).put("_id", u.getString("id"))
							.put(JsonKeys.buddyStatusKey, has(GameServer.list(p, "buddies"), u.getString("id")) ? 1 : 0)).put("flag", true));
		} else if (code.equals(MessageTypes.forward1073Code)) {
			// The table a buddy sits at (Buddies asks by _id, Leaderboard by FRIEND_ID).
			JSONObject t = null, ts = null;
			JSONArray lt = s.state.getJSONArray("liveTables");
			for (int i = 0; t == null && i < lt.length(); i++)
				if (GameServer.find(lt.getJSONObject(i).getJSONArray("seats"), "id", d.optString(JsonKeys.id, d.optString(JsonKeys.FRIEND_ID))) != null) t = lt.getJSONObject(i);
			if (t != null) ts = new JSONObject().put(JsonKeys.privateKey, t.optBoolean("private") ? 1 : 0)
					.put(JsonKeys.bootValueKey, t.getLong("boot")).put(JsonKeys.id, t.getString("id")).putOpt("no_knock", t.opt("noKnock"));
			GameServer.send(client, GameServer.message(code, ts == null ? new JSONObject() : ts).put(JsonKeys.successKey, ts != null)
					.put(JsonKeys.messageKey, "This player is not playing on a table now.").put(JsonKeys.MESSAGE, "This player is not playing on a table now."));
		} else if (code.equals(MessageTypes.jtofCode)) {
			s.seat(client, p, d.optString(JsonKeys.tableId, d.optString(JsonKeys.TARGET_USER_ID)));
		} else if (code.equals(MessageTypes.gcthCode)) {
			// One thread, newest first; reading it marks it read.
			String other = d.optString(JsonKeys.friendIdKey, d.optString(JsonKeys.chatUserId, d.optString(JsonKeys.THREAD_ID)));
			JSONArray rows = new JSONArray(), ms = GameServer.list(s.state, "chats");
			for (int i = ms.length() - 1; i >= 0; i--) {
				JSONObject m = ms.getJSONObject(i);
				if (between(m, me, other)) {
					if (m.getString("to").equals(me)) m.put("read", true);
					rows.put(row(s, m));
				}
			}
			GameServer.send(client, GameServer.message(code, rows));
		} else if (code.equals(MessageTypes.pcCode)) {
			String to = d.optString(JsonKeys.friendIdKey, d.optString(JsonKeys.chatUserId, d.optString(JsonKeys.PLAYER_ID)));
			String text = d.optString(JsonKeys.message, d.optString(JsonKeys.messageKey, d.optString(JsonKeys.MESSAGE)));
			chat(s, me, to, text);
		} else if (code.equals(MessageTypes.ggchCode)) {
			// The inbox: one row per thread with its last message, named by the other player; unread (rs 0) when a message to this
			// player is unread; unread threads first, each part newest first.
			Map<String, JSONObject> threads = new LinkedHashMap<String, JSONObject>();
			JSONArray ms = GameServer.list(s.state, "chats");
			for (int i = ms.length() - 1; i >= 0; i--) {
				JSONObject m = ms.getJSONObject(i);
				String other = m.getString("from").equals(me) ? m.getString("to") : m.getString("to").equals(me) ? m.getString("from") : null;
				if (other == null) continue;
				if (!threads.containsKey(other)) threads.put(other, row(s, new JSONObject(m.toString()).put("from", other)).put(JsonKeys.readStatusKey, 1).put(JsonKeys.flagKey, m.optString("flag", "0")));
				if (m.getString("to").equals(me) && !m.optBoolean("read")) threads.get(other).put(JsonKeys.readStatusKey, 0);
			}
			JSONArray rows = new JSONArray();
			for (int rs = 0; rs < 2; rs++)
				for (JSONObject t : threads.values()) if (t.getInt(JsonKeys.readStatusKey) == rs) rows.put(t);
			GameServer.send(client, GameServer.message(code, new JSONObject()).put(JsonKeys.messagesKey, rows));
		} else if (code.equals(MessageTypes.dcmCode)) {
			JSONArray ms = GameServer.list(s.state, "chats");
			for (int i = ms.length() - 1; i >= 0; i--)
				if (between(ms.getJSONObject(i), me, d.optString(JsonKeys.friendIdKey))) ms.remove(i);
		} else if (code.equals(MessageTypes.nrdCode)) {
			GameServer.send(client, GameServer.message(code, new JSONObject().put("requests", notifications(s, me)).put("sent", new JSONArray())));
		} else if (code.equals(MessageTypes.nrcCode)) {
			// The lobby's badges: notifications (NRC) and unread inbox threads (BDC).
			int unread = 0;
			JSONArray ms = GameServer.list(s.state, "chats");
			for (int i = 0; i < ms.length(); i++)
				if (ms.getJSONObject(i).getString("to").equals(me) && !ms.getJSONObject(i).optBoolean("read")) unread++;
			GameServer.send(client, GameServer.message(code, new JSONObject().put(JsonKeys.count, notifications(s, me).length())));
			GameServer.send(client, GameServer.message(MessageTypes.badgeCountCode, new JSONObject().put(JsonKeys.count, unread)));
		} else if (code.equals(MessageTypes.hallrCode) && GameServer.find(notifications(s, me), JsonKeys.requestId, d.optString(JsonKeys.requestId)) != null) {
			// A notification answered: action 1 accepts a buddy request or joins the invitation's table; any answer removes it.
			JSONArray ns = notifications(s, me);
			JSONObject n = GameServer.find(ns, JsonKeys.requestId, d.getString(JsonKeys.requestId));
			if (n != null) remove(ns, n);
			boolean accept = n != null && d.optInt(JsonKeys.action) == 1;
			if (accept && n.getString(JsonKeys.type).equals(JsonKeys.typeAccept) && s.player(n.getString("s")) != null) {
				GameServer.list(p, "buddies").put(n.getString("s"));
				GameServer.list(s.player(n.getString("s")), "buddies").put(me);
			}
			GameServer.send(client, GameServer.message(code, new JSONObject()).put(JsonKeys.success, true).put(JsonKeys.message, "The request is answered."));
			if (accept && n.getString(JsonKeys.type).equals(JsonKeys.typeJoin)) s.seat(client, p, n.getString("tbid"));
		} else if (code.equals(MessageTypes.ifipCode)) {
			// Players to invite to one's table: every other player, as the DATA string Invite_playscreen reads.
			JSONArray rows = new JSONArray(), ps = s.state.getJSONArray("players");
			for (int i = 0; i < ps.length(); i++)
				if (!ps.getJSONObject(i).getString("id").equals(me)) rows.put(new JSONObject().put(JsonKeys.USER_NAME, ps.getJSONObject(i).getString("name"))
						.put(JsonKeys.USER_ID, ps.getJSONObject(i).getString("id")).put(JsonKeys.PHOTO, ps.getJSONObject(i).optString("avatar")));
			GameServer.send(client, GameServer.message(code, rows.toString()));
		} else if (code.equals(MessageTypes.mjtrCode)) {
			// Table invitations: a join notification for each receiver, which an online one counts (NNTF).
			JSONArray ids = d.optJSONArray("ReceiverIds");
			for (int i = 0; ids != null && i < ids.length(); i++) {
				JSONArray ns = notifications(s, ids.getString(i));
				ns.put(new JSONObject().put(JsonKeys.type, JsonKeys.typeJoin).put(JsonKeys.requestId, ids.getString(i) + "-n" + (ns.length() + 1))
						.put("tbid", d.optString(JsonKeys.TABLE_ID)).put("s", me).put(JsonKeys.messageKey, p.getString("name") + " invites you to a table."));
				RewardRequests.push(s, ids.getString(i), GameServer.message(MessageTypes.nntfCode, ns.getJSONObject(ns.length() - 1)));
			}
			GameServer.send(client, GameServer.message(code, new JSONObject()).put("flag", true));
		} else {
			return false;
		}
		return true;
	}

	/** A chat message from one player to another, kept in the thread and pushed (LCM) to the receiver when online and not blocked by it. */
	public static void chat(GameServer s, String from, String to, String text) throws Exception {
		synchronized (s) {
			JSONObject p = s.player(from);
			GameServer.list(s.state, "chats").put(new JSONObject().put("from", from).put("to", to).put("m", text)
					.put("cd", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date())).put("read", false));
			SocketIOClient c = s.online.get(to);
			if (c != null && !has(GameServer.list(s.player(to), "blockedUsers"), from)) GameServer.send(c, GameServer.message(MessageTypes.listUpdateCode, new JSONObject().put(JsonKeys.itemId, from)
					.put(JsonKeys.itemType, text).put(JsonKeys.itemName, p.getString("name")).put(JsonKeys.itemValue, p.optString("avatar"))));
		}
	}

	/** At a player's login, it is told its buddies online (OFC) and its connected buddies are told (OLF: its name, chips and picture; their OFC). */
	static void loggedIn(GameServer s, JSONObject p) throws Exception {
		buddiesOnline(s, p);
		JSONArray bs = GameServer.list(p, "buddies");
		for (int i = 0; i < bs.length(); i++)
			if (s.online.containsKey(bs.getString(i))) GameServer.send(s.online.get(bs.getString(i)), GameServer.message(MessageTypes.olfCode,
					new JSONObject().put("un", p.getString("name")).put("chips", p.getLong("chips")).put("pp", p.optString("avatar"))));
		for (int i = 0; i < bs.length(); i++) if (s.online.containsKey(bs.getString(i))) buddiesOnline(s, s.player(bs.getString(i)));
	}

	/** OFC to the player when connected: its buddies online, as the buddy list shows them. */
	static void buddiesOnline(GameServer s, JSONObject p) throws Exception {
		int n = 0;
		JSONArray bs = GameServer.list(p, "buddies");
		for (int i = 0; i < bs.length(); i++) if (s.player(bs.getString(i)) != null && online(s, s.player(bs.getString(i)))) n++;
		RewardRequests.push(s, p.getString("id"), GameServer.message(MessageTypes.ofcCode, new JSONObject().put("ofc", n)));
	}

	static boolean online(GameServer s, JSONObject p) throws Exception {
		return s.online.containsKey(p.getString("id")) || p.optBoolean("online");
	}

	/** The unanswered buddy request from one player on another, or null. */
	static JSONObject pending(JSONObject to, String from) throws Exception {
		JSONArray rs = GameServer.list(to, "buddyRequests");
		for (int i = 0; i < rs.length(); i++)
			if (rs.getJSONObject(i).getString(JsonKeys.SENDER_ID).equals(from) && !rs.getJSONObject(i).has("status")) return rs.getJSONObject(i);
		return null;
	}

	/** A player's notifications (the state's "notifications" by player id). */
	static JSONArray notifications(GameServer s, String id) throws Exception {
		if (!s.state.has("notifications")) s.state.put("notifications", new JSONObject());
		return GameServer.list(s.state.getJSONObject("notifications"), id);
	}

	static boolean between(JSONObject m, String a, String b) throws Exception {
		return m.getString("from").equals(a) && m.getString("to").equals(b) || m.getString("from").equals(b) && m.getString("to").equals(a);
	}

	/** A chat line as the chats read it: sender id and name, text, date and picture. */
	static JSONObject row(GameServer s, JSONObject m) throws Exception {
		JSONObject from = s.player(m.getString("from"));
		return new JSONObject().put("fu", m.getString("from")).put("fun", from == null ? m.optString("fromName") : from.getString("name"))
				.put("m", m.getString("m")).put("cd", m.optString("cd")).put(JsonKeys.picKey, from == null ? "" : from.optString("avatar"));
	}

	static boolean has(JSONArray a, String value) throws Exception {
		for (int i = 0; i < a.length(); i++)
			if (a.getString(i).equals(value)) return true;
		return false;
	}

	static boolean remove(JSONArray a, Object value) throws Exception {
		for (int i = 0; i < a.length(); i++)
			if (a.get(i).equals(value)) {
				a.remove(i);
				return true;
			}
		return false;
	}
}
