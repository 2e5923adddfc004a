// Part of the stand-in game server (GameServer.java): the card table. It seats players and one or two stand-in
// opponents (who draw, lay a meld they hold and throw when their turn comes, driven by a timer here), shuffles and
// deals from the decks the table names, keeps turns, the open pile and the board, and answers the playing screen's
// requests with the codes and fields it reads. Cards are "<suit>-<rank>-<copy>" (suits c, f, k, l; jokers "j-…"),
// board cells tn = row * 22 + col on 8 rows of 22.
package gameserver;

import com.corundumstudio.socketio.SocketIOClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.JsonKeys;
import utils.MessageTypes;

final class TableServer {
	static final String[] SUITS = { "c", "f", "k", "l" };
	final GameServer server;
	/** Cards the next deal puts on top of the shuffled deck (GameServer.stackDeck). */
	final List<String> stacked = new ArrayList<String>();
	/** Table id → its game; the table itself (seats, deck, boot, points) stays in the state's liveTables. */
	final Map<String, Game> games = new HashMap<String, Game>();
	/** Players whose seat a switch freed (LT swt 1): the table answers that LT with one of its own, which leaves nothing more. */
	final Set<String> switched = new HashSet<String>();
	final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "stand-in table");
		t.setDaemon(true);
		return t;
	});

	/** One table's play: seat index → hand, the closed deck, the open pile, the board as laid (committed) and as moved this turn. */
	static final class Game {
		JSONObject table;
		String state = "", round = "", picked;
		int rounds, turn = -1, epoch;
		long turnStarted;
		boolean drawn, extended;
		final Map<Integer, List<String>> hands = new TreeMap<Integer, List<String>>();
		final List<String> deck = new ArrayList<String>(), pile = new ArrayList<String>();
		final Map<Integer, String> board = new TreeMap<Integer, String>(), work = new TreeMap<Integer, String>();
		/** This turn's board moves, last on top, for UNDO: {en, c}. */
		final List<JSONObject> moves = new ArrayList<JSONObject>();
	}

	TableServer(GameServer server) {
		this.server = server;
	}

	void stop() {
		timer.shutdownNow();
	}

	JSONObject settings() throws JSONException {
		return server.state.getJSONObject("tablePlay");
	}

	/** A turn's length: the POLL_INTERVAL that GGC gives the playing screen. */
	long turnSeconds() throws JSONException {
		return server.state.getJSONObject("gameSettings").getLong("POLL_INTERVAL");
	}

	/** The table requests; false for a code that is not the table's. */
	boolean request(SocketIOClient client, String code, JSONObject d) throws Exception {
		JSONObject p = server.me(client);
		Game g = p == null ? null : gameOf(p.getString("id"));
		int si = g == null ? -1 : seatOf(g, p.getString("id"));
		if (code.equals(MessageTypes.rjtCode)) {
			// A rejoin gets its hand (SMC) before the table (TT), whose restore lays the hand out.
			if (g != null && g.hands.containsKey(si)) request(client, MessageTypes.smcCode, d);
			if (p != null && !seatedAt(p.getString("id")).isEmpty()) server.seat(client, p, seatedAt(p.getString("id")));
		} else if (code.equals(MessageTypes.ltCode)) {
			if (p != null && switched.remove(p.getString("id"))) return true;
			if (g != null) leave(g, si, 0);
			else if (p != null) GameServer.send(client, GameServer.message(code, new JSONObject().put("si", -1).put("uid", p.getString("name")).put("auto", 0).put("swt", 0)));
		} else if (code.equals(MessageTypes.swtCode)) {
			if (g != null) switchTable(client, p, g, si);
		} else if (code.equals(MessageTypes.smcCode) || code.equals(MessageTypes.gameStateRestoredCode)) {
			// The seat's hand, asked for (SMC) or after a rejoin's restore (GSR): the table takes only its count from TT.
			JSONObject cards = new JSONObject();
			if (g != null && g.hands.containsKey(si)) cards.put("cards", new JSONArray(g.hands.get(si)));
			GameServer.send(client, GameServer.message(MessageTypes.smcCode, cards));
		} else if (code.equals(MessageTypes.pfpCode)) {
			String e = refusal(g, si, false);
			if (e != null) GameServer.send(client, GameServer.message(code, new JSONObject()).put("flag", false).put("msg", e));
			else drawClosed(g);
		} else if (code.equals(MessageTypes.pftcCode)) {
			String e = refusal(g, si, false);
			if (e == null && g.pile.isEmpty()) e = "The open pile is empty.";
			if (e != null) GameServer.send(client, GameServer.message(code, new JSONObject()).put("flag", false).put("msg", e));
			else drawOpen(g);
		} else if (code.equals(MessageTypes.tcodCode)) {
			String c = d.optString("c", null), e = refusal(g, si, true);
			if (e == null && !(c == null ? g.hands.get(si).isEmpty() : g.hands.get(si).contains(c))) e = "That card is not in your hand.";
			if (e != null) GameServer.send(client, GameServer.message(code, new JSONObject()).put("flag", false).put("msg", e));
			else discard(g, c);
		} else if (code.equals(MessageTypes.sbCode)) {
			submit(client, g, si, d);
		} else if (code.equals(MessageTypes.dcCode) || code.equals(MessageTypes.mcCode) || code.equals(MessageTypes.tcbCode)) {
			if (g != null && g.state.equals("PLAYING") && g.turn == si) move(g, code, d);
		} else if (code.equals(MessageTypes.undoCode)) {
			if (g != null && g.state.equals("PLAYING") && g.turn == si) undo(g);
		} else if (code.equals(MessageTypes.rvcCode)) {
			if (g != null && g.state.equals("PLAYING") && g.turn == si) takeBack(g, d.optInt("isUndo"));
		} else if (code.equals(MessageTypes.atCode)) {
			if (g != null && g.state.equals("PLAYING") && g.turn == si && !g.extended) extend(g);
		} else if (code.equals(MessageTypes.cotCode)) {
			if (g != null) chat(g, p, si, d);
		} else return false;
		return true;
	}

	/** Why the seat may not draw (or, after drawing, discard) now; null when it may. */
	static String refusal(Game g, int si, boolean discard) {
		if (g == null || !g.state.equals("PLAYING") || g.turn != si) return "It is not your turn.";
		if (g.drawn != discard) return discard ? "Pick a card first." : "You have already picked a card.";
		return null;
	}

	/** GTI, VA, FTAJ, CPT, RJT, JTOF and an invitation's HALLR after GameServer's checks: sits the player (JT to the others) unless seated, sends it the table (TT). */
	void seat(SocketIOClient client, JSONObject p, JSONObject t) throws Exception {
		Game g = game(t);
		String id = p.getString("id");
		if (seatOf(g, id) < 0) {
			// A player seated at another table (a friend's table, an invitation) leaves it first, as a switch does.
			if (gameOf(id) != null) leave(gameOf(id), seatOf(gameOf(id), id), 1);
			JSONObject s = new JSONObject().put("id", id).put("name", p.getString("name")).put("si", freeSeat(g));
			seats(g).put(s);
			broadcast(g, joined(s), id);
			// A private table waits for the friends invited to it.
			if (seats(g).length() == 1 && !t.optBoolean("private")) addStandIns(g, Math.min(2, t.getInt("maxPlayers") - 1), g.epoch);
		}
		GameServer.send(client, tableTT(g, id));
		startRound(g);
	}

	/** Stand-in opponents come one by one, a moment apart, to a table where the player sits alone. */
	void addStandIns(Game g, int n, int epoch) throws JSONException {
		if (n <= 0) return;
		later(g, settings().getLong("standInMs"), epoch, () -> {
			JSONArray names = settings().getJSONArray("standInNames");
			int si = freeSeat(g);
			if (si < 0 || !anyPlayer(g)) return;
			JSONObject s = new JSONObject().put("id", g.table.getString("id") + "-s" + si).put("name", names.getString(si % names.length())).put("si", si);
			seats(g).put(s);
			broadcast(g, joined(s), "");
			startRound(g);
			addStandIns(g, n - 1, g.epoch);
		});
	}

	JSONObject joined(JSONObject s) throws JSONException {
		return GameServer.message(MessageTypes.jtCode, user(s).put("si", s.getInt("si"))).put("flag", true);
	}

	/** The seat's user as the table shows it: _id (the UID the login gave, the player's name), un, _ivip, pp. */
	JSONObject user(JSONObject s) throws JSONException {
		JSONObject q = server.find("id", s.getString("id"));
		return new JSONObject().put(JsonKeys.ID, s.getString("name")).put("un", s.getString("name"))
				.put("_ivip", q != null && q.optBoolean("vip") ? 1 : 0).put("pp", q == null ? "" : q.optString("avatar"));
	}

	/** TT for one player: the table (RoomState keys, boot bv, closed deck pl, turn tos), one pi entry a seat (empty for a free one), gameData. */
	JSONObject tableTT(Game g, String forId) throws JSONException {
		JSONObject t = g.table;
		JSONArray pi = new JSONArray();
		for (int si = 0; si < t.getInt("maxPlayers"); si++) {
			JSONObject s = seat(g, si), e = new JSONObject();
			if (s != null) {
				List<String> hand = g.hands.get(si);
				JSONArray cards = new JSONArray();
				for (int i = 0; hand != null && i < hand.size(); i++) cards.put(s.getString("id").equals(forId) ? hand.get(i) : "");
				e.put("ui", user(s)).put("si", si).put("s", hand == null ? "" : si == g.turn && g.drawn && g.state.equals("PLAYING") ? JsonKeys.STATUS_DECLARE : "p").put("cards", cards).put("spc", new JSONArray())
						.put("initDelt", hand != null && !g.board.isEmpty()).put("extraTime", false);
			}
			pi.put(e);
		}
		long left = g.state.equals("PLAYING") ? Math.max(0, turnSeconds() + (g.extended ? 15 : 0) - (System.currentTimeMillis() - g.turnStarted) / 1000) : 0;
		JSONObject data = new JSONObject().put(JsonKeys.ID, t.getString("id")).put("gut", g.round).put("tst", g.state).put("ct", "")
				.put("_ip", t.optBoolean("private") ? 1 : 0).put("ap", seats(g).length()).put("deck", t.getInt("deck")).put("Timer", left)
				.put("pl", g.deck.size()).put("points", t.getInt("points")).put("thc", new JSONArray(g.pile)).put("bv", t.getLong("boot"))
				.put("minc", t.getLong("minc")).put("pi", pi);
		if (g.state.equals("PLAYING")) data.put("tos", g.turn);
		JSONArray dc = new JSONArray();
		for (Map.Entry<Integer, String> w : g.work.entrySet())
			if (!g.board.containsValue(w.getValue())) dc.put(new JSONObject().put("c", w.getValue()).put("tn", w.getKey()));
			else if (!w.getValue().equals(g.board.get(w.getKey()))) dc.put(new JSONObject().put("c", w.getValue()).put("tt", w.getKey()).put("ft", cell(g.board, w.getValue())));
		return GameServer.message(MessageTypes.ttCode, data).put("flag", true).put(JsonKeys.success, true)
				.put("gameData", new JSONObject().put("dc", new JSONObject().put("uIndex", g.turn).put("c", dc)).put("spcd", cells(g.board)));
	}

	/** A round starts (RTS, then the deal after the countdown) once two sit and one of them is a connected player; nothing runs without one. */
	void startRound(Game g) throws Exception {
		if (!g.state.equals("") || seats(g).length() < 2 || !anyPlayer(g)) return;
		g.state = "RoundTimerStarted";
		long s = settings().getLong("nextRoundSeconds");
		broadcast(g, GameServer.message(MessageTypes.rtsCode, new JSONObject().put("Timer", s)), "");
		later(g, s * 1000, g.epoch, () -> deal(g));
	}

	/** Collects the boot, shuffles the table's decks (52 a deck, 4 jokers with two) and deals (SDC); the seat after the dealer starts after the deal. */
	void deal(Game g) throws Exception {
		if (seats(g).length() < 2 || !anyPlayer(g)) {
			g.state = "";
			return;
		}
		g.state = "PLAYING";
		g.round = g.table.getString("id") + "-" + (++g.rounds);
		g.deck.clear();
		g.pile.clear();
		g.board.clear();
		g.hands.clear();
		int decks = g.table.getInt("deck");
		for (int copy = 1; copy <= decks; copy++)
			for (String suit : SUITS)
				for (int rank = 1; rank <= 13; rank++) g.deck.add(suit + "-" + rank + "-" + copy);
		if (decks == 2) Collections.addAll(g.deck, "j-1-1", "j-1-2", "j-2-1", "j-2-2");
		Collections.shuffle(g.deck);
		// Cards a test put on top (the first seat's hand first); each still comes from the deck once.
		g.deck.removeAll(stacked);
		g.deck.addAll(0, stacked);
		stacked.clear();
		JSONArray s = seats(g), in = new JSONArray();
		int each = Math.min(13, (g.deck.size() - 2) / s.length());
		for (int i = 0; i < s.length(); i++) {
			List<String> hand = new ArrayList<String>(g.deck.subList(0, each));
			g.deck.subList(0, each).clear();
			g.hands.put(s.getJSONObject(i).getInt("si"), hand);
			JSONObject q = server.find("id", s.getJSONObject(i).getString("id"));
			if (q != null) server.credit(server.online.get(q.getString("id")), q, -g.table.getLong("boot"), "Table Boot");
		}
		for (int si : g.hands.keySet()) in.put(si);
		broadcast(g, GameServer.message(MessageTypes.sdcCode, new JSONObject().put("s", in).put("cc", each)), "");
		// The first turn once the deal has had its time (dealMs), as the table shows the cards flying.
		later(g, settings().getLong("dealMs"), g.epoch, () -> {
			List<Integer> order = new ArrayList<Integer>(g.hands.keySet());
			nextTurn(g, order.get(g.rounds % order.size()));
		});
	}

	/**
	 * UTS to the table with the laid board; a stand-in (a seat whose player is not connected) plays after a moment (draws, lays a meld it
	 * holds, throws), a player's turn times out after turnSeconds().
	 */
	void nextTurn(Game g, int si) throws Exception {
		revert(g);
		g.turn = si;
		g.drawn = g.extended = false;
		g.turnStarted = System.currentTimeMillis();
		int epoch = ++g.epoch;
		broadcast(g, GameServer.message(MessageTypes.utsCode, new JSONObject().put("nt", si).put("spcd", cells(g.board))), "");
		if (!server.online.containsKey(seat(g, si).getString("id"))) {
			later(g, settings().getLong("standInMs"), epoch, () -> {
				drawClosed(g);
				lay(g);
				later(g, settings().getLong("standInMs"), g.epoch, () -> discard(g, highest(g.hands.get(si))));
			});
		} else timeOut(g, turnSeconds() * 1000);
	}

	/** A stand-in's board move after its draw: three cards of its hand that make a run or a set, laid on the row after the board's last as a player lays them (DC, 75) and kept (SB, 76); it keeps a card to throw. */
	void lay(Game g) throws Exception {
		List<String> h = g.hands.get(g.turn);
		int row = g.work.isEmpty() ? 0 : ((TreeMap<Integer, String>) g.work).lastKey() / 22 + 1;
		if (h.size() <= 3 || row >= 8) return;
		for (String a : h)
			for (String b : h)
				for (String c : h) {
					List<String> m = java.util.Arrays.asList(a, b, c);
					if (a.equals(b) || b.equals(c) || a.equals(c) || !run(m) && !set(m)) continue;
					JSONArray laid = new JSONArray();
					for (int i = 0; i < 3; i++) laid.put(new JSONObject().put("c", m.get(i)).put("tn", row * 22 + i));
					move(g, MessageTypes.dcCode, new JSONObject().put("c", laid));
					submit(null, g, g.turn, new JSONObject().put("c", cells(g.work)));
					return;
				}
	}

	/**
	 * AT (1177), once a turn, paid with EXTRA_SEC_FEE_PERCENTAGE of the boot: 15 more seconds; Timer is the turn's length now
	 * and addTime the seconds gone, so Timer - addTime are left.
	 */
	void extend(Game g) throws Exception {
		long gone = (System.currentTimeMillis() - g.turnStarted) / 1000, length = turnSeconds() + 15;
		JSONObject q = server.find("id", seat(g, g.turn).getString("id"));
		long fee = g.table.getLong("boot") * server.state.getJSONObject("gameSettings").optLong("EXTRA_SEC_FEE_PERCENTAGE") / 100;
		if (q.getLong("chips") < fee) return;
		server.credit(server.online.get(q.getString("id")), q, -fee, "Extra Time");
		g.extended = true;
		g.epoch++;
		timeOut(g, (length - gone) * 1000);
		broadcast(g, GameServer.message(MessageTypes.atCode, new JSONObject().put("Timer", length).put("addTime", gone).put("si", g.turn)), "");
	}

	/** A player's turn runs out after ms unless the table moves on. */
	void timeOut(Game g, long ms) {
		int si = g.turn;
		later(g, ms, g.epoch, () -> {
			// Time out (TUT): the card picked this turn is thrown for the player, none when it picked nothing.
			List<String> hand = g.hands.get(si);
			revert(g);
			String c = g.drawn && hand.remove(g.picked) ? g.picked : "";
			if (!c.isEmpty()) g.pile.add(c);
			broadcast(g, GameServer.message(MessageTypes.tutCode, new JSONObject().put("ctth", c).put("si", si).put("cc", hand.size())), "");
			endTurn(g);
		});
	}

	/** PFP: the top of the closed deck to the player whose turn it is; the others see only that it was picked. */
	void drawClosed(Game g) throws Exception {
		String c = g.deck.remove(0);
		g.hands.get(g.turn).add(g.picked = c);
		g.drawn = true;
		JSONArray s = seats(g);
		for (int i = 0; i < s.length(); i++)
			send(s.getJSONObject(i), GameServer.message(MessageTypes.pfpCode, new JSONObject().put("si", g.turn).put("c", s.getJSONObject(i).getInt("si") == g.turn ? c : "")));
	}

	/** PFTC: the top of the open pile, seen by all. */
	void drawOpen(Game g) throws Exception {
		String c = g.pile.remove(g.pile.size() - 1);
		g.hands.get(g.turn).add(g.picked = c);
		g.drawn = true;
		broadcast(g, GameServer.message(MessageTypes.pftcCode, new JSONObject().put("si", g.turn).put("c", c)), "");
	}

	/** TCOD: the card goes onto the open pile (a hand laid out entirely throws none) and the turn passes. */
	void discard(Game g, String c) throws Exception {
		if (c != null) {
			g.hands.get(g.turn).remove(c);
			g.pile.add(c);
			broadcast(g, GameServer.message(MessageTypes.tcodCode, new JSONObject().put("c", c).put("si", g.turn)), "");
		}
		endTurn(g);
	}

	/** The round ends when the hand is empty or the closed deck is; else the next seat in the round plays. */
	void endTurn(Game g) throws Exception {
		revert(g);
		if (g.hands.get(g.turn).isEmpty() || g.deck.isEmpty()) {
			result(g);
			return;
		}
		Integer next = ((TreeMap<Integer, List<String>>) g.hands).higherKey(g.turn);
		nextTurn(g, next != null ? next : ((TreeMap<Integer, List<String>>) g.hands).firstKey());
	}

	/** SB: the whole board as the player lays it; kept when every laid meld holds and its new cards come from the hand (76 to all). */
	void submit(SocketIOClient client, Game g, int si, JSONObject d) throws Exception {
		Map<Integer, String> laid = new TreeMap<Integer, String>();
		JSONArray c = d.optJSONArray("c");
		for (int i = 0; c != null && i < c.length(); i++) laid.put(c.getJSONObject(i).getInt("tn"), c.getJSONObject(i).getString("c"));
		List<String> pool = new ArrayList<String>(g.hands.containsKey(si) ? g.hands.get(si) : new ArrayList<String>());
		for (String w : g.work.values()) if (!g.board.containsValue(w)) pool.add(w);
		boolean ok = g.state.equals("PLAYING") && g.turn == si && laid.values().containsAll(g.board.values()) && valid(laid);
		for (String x : laid.values()) ok &= g.board.containsValue(x) || pool.remove(x);
		if (!ok) {
			GameServer.send(client, GameServer.message(MessageTypes.sbCode, new JSONObject()).put("flag", false).put("msg", "These cards do not make valid melds."));
			return;
		}
		g.hands.put(si, pool);
		g.board.clear();
		g.board.putAll(laid);
		g.work.clear();
		g.work.putAll(laid);
		g.moves.clear();
		broadcast(g, GameServer.message(MessageTypes.sbCode, new JSONObject().put("uIndex", si)), "");
		if (pool.isEmpty()) result(g);
	}

	/**
	 * DC (hand cards onto free cells), MC (board cards to free cells) and TCB (a card laid this turn back to the hand) on the
	 * board of this turn, relayed to the table (75, 72, 1087) when they fit it; kept for UNDO.
	 */
	void move(Game g, String code, JSONObject d) throws Exception {
		List<String> hand = g.hands.get(g.turn);
		JSONArray c = code.equals(MessageTypes.tcbCode) ? new JSONArray().put(d.optJSONObject("c")) : d.optJSONArray("c");
		Map<Integer, String> work = new TreeMap<Integer, String>(g.work);
		List<String> h = new ArrayList<String>(hand);
		for (int i = 0; c != null && i < c.length(); i++) {
			JSONObject m = c.getJSONObject(i);
			String card = m.getString("c");
			int from = m.optInt(code.equals(MessageTypes.mcCode) ? "ft" : "tn", -1);
			if (code.equals(MessageTypes.dcCode) ? !h.remove(card) : !card.equals(work.remove(from))) return;
			if (code.equals(MessageTypes.tcbCode) && (g.board.containsValue(card) || !h.add(card))) return;
		}
		for (int i = 0; c != null && i < c.length(); i++) {
			int to = c.getJSONObject(i).optInt(code.equals(MessageTypes.mcCode) ? "tt" : "tn", -1);
			if (code.equals(MessageTypes.tcbCode)) continue;
			if (to < 0 || to >= 8 * 22 || work.containsKey(to)) return;
			work.put(to, c.getJSONObject(i).getString("c"));
		}
		if (c == null || c.length() == 0) return;
		g.work.clear();
		g.work.putAll(work);
		hand.clear();
		hand.addAll(h);
		g.moves.add(new JSONObject().put("en", code).put("c", c));
		JSONObject data = new JSONObject().put("uIndex", g.turn).put("c", code.equals(MessageTypes.tcbCode) ? c.get(0) : c);
		broadcast(g, GameServer.message(code, data), "");
	}

	/**
	 * UNDO (73): the last move goes back: placed cards to the hand ({c, tn}), moved cards to their cells ({c, tt, ft} as moved: the
	 * table takes each from tt back to ft); a card taken back is laid again (75).
	 */
	void undo(Game g) throws Exception {
		JSONArray back = new JSONArray();
		String en = MessageTypes.undoCode;
		if (!g.moves.isEmpty()) {
			JSONObject m = g.moves.remove(g.moves.size() - 1);
			JSONArray c = m.getJSONArray("c");
			for (int i = 0; i < c.length(); i++) {
				JSONObject x = c.getJSONObject(i);
				String card = x.getString("c");
				if (m.getString("en").equals(MessageTypes.dcCode)) {
					g.work.remove(x.getInt("tn"));
					g.hands.get(g.turn).add(card);
					back.put(new JSONObject().put("c", card).put("tn", x.getInt("tn")));
				} else if (m.getString("en").equals(MessageTypes.mcCode)) {
					g.work.remove(x.getInt("tt"));
					back.put(x);
				} else {
					en = MessageTypes.dcCode;
					g.hands.get(g.turn).remove(card);
					g.work.put(x.getInt("tn"), card);
					back.put(x);
				}
			}
			for (int i = 0; m.getString("en").equals(MessageTypes.mcCode) && i < c.length(); i++) g.work.put(c.getJSONObject(i).getInt("ft"), c.getJSONObject(i).getString("c"));
		}
		broadcast(g, GameServer.message(en, new JSONObject().put("uIndex", g.turn).put("c", back)), "");
	}

	/** RVC (74): the whole turn's board goes back (isUndo 1 from undo-all, 0 when the turn runs out): cards laid to the hand, moved cards to their cells. */
	void takeBack(Game g, int isUndo) throws Exception {
		JSONArray back = new JSONArray();
		for (Map.Entry<Integer, String> w : g.work.entrySet())
			if (!g.board.containsValue(w.getValue())) back.put(new JSONObject().put("c", w.getValue()).put("tn", w.getKey()));
			else if (!w.getValue().equals(g.board.get(w.getKey()))) back.put(new JSONObject().put("c", w.getValue()).put("tt", cell(g.board, w.getValue())).put("ft", w.getKey()));
		revert(g);
		broadcast(g, GameServer.message(MessageTypes.rvcCode, new JSONObject().put("uIndex", g.turn).put("isUndo", isUndo).put("c", back)), "");
	}

	/** COT (1048): a chat line (REPLY_ID) to the table, or only to the player named (TARGET_USER_ID) and back to the sender; text, si, fu (name), pp. */
	void chat(Game g, JSONObject p, int si, JSONObject d) throws Exception {
		String to = d.optString(JsonKeys.TARGET_USER_ID);
		JSONObject m = GameServer.message(MessageTypes.cotCode, new JSONObject().put("text", d.optString(JsonKeys.REPLY_ID)).put("si", si)
				.put("fu", p.getString("name")).put("pp", p.optString("avatar")));
		JSONArray s = seats(g);
		for (int i = 0; i < s.length(); i++)
			if (to.isEmpty() || s.getJSONObject(i).getString("name").equals(to) || s.getJSONObject(i).getInt("si") == si) send(s.getJSONObject(i), m);
	}

	/** The board moved this turn and not laid (SB) goes back: cards to the hand, moved cards to their cells. */
	static void revert(Game g) {
		for (String w : g.work.values()) if (!g.board.containsValue(w) && g.hands.containsKey(g.turn)) g.hands.get(g.turn).add(w);
		g.work.clear();
		g.work.putAll(g.board);
		g.moves.clear();
	}

	/**
	 * WD: the winner is the empty hand, else the fewest points left; each other seat pays its points times the
	 * table's point value (dc), the winner takes those and the boots (rw). Then the next round's countdown.
	 */
	void result(Game g) throws Exception {
		int winner = -1, best = Integer.MAX_VALUE;
		for (Map.Entry<Integer, List<String>> h : g.hands.entrySet())
			if (points(h.getValue()) < best) {
				best = points(h.getValue());
				winner = h.getKey();
			}
		long boot = g.table.getLong("boot"), pot = boot * g.hands.size();
		JSONArray rows = new JSONArray();
		for (Map.Entry<Integer, List<String>> h : g.hands.entrySet()) {
			if (h.getKey() == winner) continue;
			long pts = points(h.getValue()), dc = pts * g.table.getInt("points");
			pot += dc;
			rows.put(row(g, h.getKey(), false, pts, 0, dc, boot));
			JSONObject q = server.find("id", seat(g, h.getKey()).getString("id"));
			if (q != null) server.credit(server.online.get(q.getString("id")), q, -Math.min(q.getLong("chips"), dc), "Table Lost");
		}
		JSONObject q = server.find("id", seat(g, winner).getString("id"));
		if (q != null) server.credit(server.online.get(q.getString("id")), q, pot, "Table Won");
		JSONArray all = new JSONArray().put(row(g, winner, true, best, pot, 0, boot));
		for (int i = 0; i < rows.length(); i++) all.put(rows.get(i));
		g.state = "";
		g.turn = -1;
		g.epoch++;
		broadcast(g, GameServer.message(MessageTypes.wdCode, all), "");
		g.hands.clear();
		later(g, settings().getLong("resultSeconds") * 1000, g.epoch, () -> startRound(g));
	}

	/** One WD row, also ResultScreen's: w, si, cards left, points, rw (won), dc (lost), ef (boot), the name and picture. */
	JSONObject row(Game g, int si, boolean won, long points, long rw, long dc, long ef) throws JSONException {
		JSONObject s = seat(g, si), u = user(s);
		return new JSONObject().put("w", won).put("si", si).put("cards", new JSONArray(g.hands.get(si))).put("points", points).put("rw", rw)
				.put("dc", dc).put("ef", ef).put(JsonKeys.USER_NAME, u.getString("un")).put("pp", u.getString("pp")).put(JsonKeys.ID, u.getString(JsonKeys.ID));
	}

	/** The seat of the player of this name is freed, wherever it sits. */
	void leave(String name) throws Exception {
		for (Game g : new ArrayList<Game>(games.values()))
			for (int i = 0; i < seats(g).length(); i++)
				if (seats(g).getJSONObject(i).getString("name").equals(name)) {
					leave(g, seats(g).getJSONObject(i).getInt("si"), 0);
					return;
				}
	}

	/** LT: the seat is freed (LT to the table and the leaver; swt 1 when switching); its turn passes, a round of one ends. */
	void leave(Game g, int si, int swt) throws Exception {
		JSONObject s = seat(g, si);
		broadcast(g, GameServer.message(MessageTypes.ltCode, new JSONObject().put("si", si).put("uid", s.getString("name")).put("auto", 0).put("swt", swt)), "");
		if (swt == 1) switched.add(s.getString("id"));
		JSONArray ss = seats(g);
		for (int i = 0; i < ss.length(); i++) if (ss.getJSONObject(i).getInt("si") == si) ss.remove(i);
		boolean turn = g.turn == si && g.state.equals("PLAYING");
		if (turn) revert(g);
		List<String> hand = g.hands.remove(si);
		if (!anyPlayer(g)) {
			// No player left: the table stands still (its stand-ins stay seated), pending tasks are dropped.
			g.state = "";
			g.turn = -1;
			g.epoch++;
			g.hands.clear();
		} else if (g.state.equals("PLAYING") && g.hands.size() < 2) {
			if (hand != null && turn) g.turn = g.hands.keySet().iterator().next();
			result(g);
		} else if (turn) {
			Integer next = ((TreeMap<Integer, List<String>>) g.hands).higherKey(si);
			nextTurn(g, next != null ? next : ((TreeMap<Integer, List<String>>) g.hands).firstKey());
		}
	}

	/** SWT: leaves with swt 1 and sits at another table of the same kind and decks with a free seat, else a new one. */
	void switchTable(SocketIOClient client, JSONObject p, Game g, int si) throws Exception {
		leave(g, si, 1);
		JSONObject t = g.table, to = null;
		JSONArray ts = server.state.getJSONArray("liveTables");
		for (int i = 0; i < ts.length() && to == null; i++) {
			JSONObject x = ts.getJSONObject(i);
			if (x != t && x.getString("code").equals(t.getString("code")) && x.getInt("deck") == t.getInt("deck") && !x.optBoolean("private")
					&& x.getJSONArray("seats").length() < x.getInt("maxPlayers")) to = x;
		}
		if (to == null) ts.put(to = server.newTable(t.getString("code"), t.getString("title"), t.getInt("deck"), t.getLong("boot"), t.getInt("points"),
				t.getLong("minc"), t.getInt("maxPlayers")).put("vip", t.optBoolean("vip")));
		server.seat(client, p, to.getString("id"));
	}

	/** EIPT after the login of a player seated at a table: the join that takes it back ({Event: RJT, data}), as the playing screen's DATA reads it. */
	void offerRejoin(SocketIOClient client, JSONObject p) throws Exception {
		String t = seatedAt(p.getString("id"));
		if (!t.isEmpty()) GameServer.send(client, new JSONObject().put(MessageTypes.messageTypeKey, MessageTypes.eiptCode).put("Event", MessageTypes.rjtCode)
				.put(JsonKeys.data, new JSONObject().put(JsonKeys.ID, p.getString("id")).put(JsonKeys.tableId, t)));
	}

	/** The table id where this player sits, "" when none (the login's rejoinID). */
	String seatedAt(String id) throws JSONException {
		for (Game g : games.values()) if (seatOf(g, id) >= 0) return g.table.getString("id");
		JSONArray ts = server.state.getJSONArray("liveTables");
		for (int i = 0; i < ts.length(); i++) if (GameServer.find(ts.getJSONObject(i).getJSONArray("seats"), "id", id) != null) return ts.getJSONObject(i).getString("id");
		return "";
	}

	/** The seat of this name at the table where the player of this id sits, or null. */
	JSONObject seatNamed(String id, String name) throws JSONException {
		Game g = gameOf(id);
		return g == null ? null : GameServer.find(seats(g), "name", name);
	}

	Game game(JSONObject t) throws JSONException {
		Game g = games.get(t.getString("id"));
		if (g == null) {
			games.put(t.getString("id"), g = new Game());
			g.table = t;
			// Seeded seats have no index yet: they sit in order.
			JSONArray s = seats(g);
			for (int i = 0; i < s.length(); i++) if (!s.getJSONObject(i).has("si")) s.getJSONObject(i).put("si", i);
		}
		return g;
	}

	Game gameOf(String id) throws JSONException {
		for (Game g : games.values()) if (seatOf(g, id) >= 0) return g;
		return null;
	}

	static JSONArray seats(Game g) throws JSONException {
		return g.table.getJSONArray("seats");
	}

	static JSONObject seat(Game g, int si) throws JSONException {
		JSONArray s = seats(g);
		for (int i = 0; i < s.length(); i++) if (s.getJSONObject(i).getInt("si") == si) return s.getJSONObject(i);
		return null;
	}

	static int seatOf(Game g, String id) throws JSONException {
		JSONObject s = GameServer.find(seats(g), "id", id);
		return s == null ? -1 : s.getInt("si");
	}

	static int freeSeat(Game g) throws JSONException {
		for (int si = 0; si < g.table.getInt("maxPlayers"); si++) if (seat(g, si) == null) return si;
		return -1;
	}

	/** Whether a player (not a stand-in) sits at the table. */
	boolean anyPlayer(Game g) throws JSONException {
		JSONArray s = seats(g);
		for (int i = 0; i < s.length(); i++) if (server.online.containsKey(s.getJSONObject(i).getString("id"))) return true;
		return false;
	}

	/** The board as [{c, tn}]. */
	static JSONArray cells(Map<Integer, String> board) throws JSONException {
		JSONArray a = new JSONArray();
		for (Map.Entry<Integer, String> e : board.entrySet()) a.put(new JSONObject().put("c", e.getValue()).put("tn", e.getKey()));
		return a;
	}

	static int cell(Map<Integer, String> board, String card) {
		for (Map.Entry<Integer, String> e : board.entrySet()) if (e.getValue().equals(card)) return e.getKey();
		return -1;
	}

	/** Each row's stretches of cards between empty cells (or the row's ends) are runs or sets; cells lie on the 8 x 22 board. */
	static boolean valid(Map<Integer, String> board) {
		for (int tn : board.keySet()) if (tn < 0 || tn >= 8 * 22) return false;
		List<String> group = new ArrayList<String>();
		for (int tn = 0; tn <= 8 * 22; tn++) {
			String c = tn < 8 * 22 ? board.get(tn) : null;
			if (tn % 22 == 0 || c == null) {
				if (!group.isEmpty() && !run(group) && !set(group)) return false;
				group.clear();
			}
			if (c != null) group.add(c);
		}
		return true;
	}

	/** Three or more of one suit ascending by one as laid, at most one joker (in any place); the ace is low, or high after Q-K. */
	static boolean run(List<String> g) {
		int jokers = 0;
		for (String c : g) jokers += c.contains("j") ? 1 : 0;
		if (g.size() < 3 || jokers > 1) return false;
		for (int high = 0; high < 2; high++) {
			boolean ok = true;
			int start = 0;
			String suit = null;
			for (int i = 0; i < g.size(); i++) {
				if (g.get(i).contains("j")) continue;
				String[] c = g.get(i).split("-");
				int v = c[1].equals("1") && high == 1 ? 14 : Integer.parseInt(c[1]);
				if (suit == null) start = v - i;
				ok &= (suit == null || suit.equals(c[0])) && v == start + i;
				suit = c[0];
			}
			if (ok && start >= 1 && start + g.size() - 1 <= 13 + high) return true;
		}
		return false;
	}

	/** Three or four of one rank in different suits, at most one joker. */
	static boolean set(List<String> g) {
		List<String> suits = new ArrayList<String>();
		String rank = null;
		int jokers = 0;
		for (String c : g) {
			if (c.contains("j")) {
				jokers++;
				continue;
			}
			String[] p = c.split("-");
			if (suits.contains(p[0]) || rank != null && !rank.equals(p[1])) return false;
			suits.add(p[0]);
			rank = p[1];
		}
		return g.size() >= 3 && g.size() <= 4 && jokers <= 1;
	}

	/** Points of cards left in a hand: a joker and 10 to K count 10, an ace 1, the others their rank. */
	static int points(List<String> hand) {
		int n = 0;
		for (String c : hand) n += c.contains("j") ? 10 : Math.min(10, Integer.parseInt(c.split("-")[1]));
		return n;
	}

	/** The card a stand-in throws: the one worth most. */
	static String highest(List<String> hand) {
		String h = hand.get(0);
		for (String c : hand) if (points(Collections.singletonList(c)) > points(Collections.singletonList(h))) h = c;
		return h;
	}

	/** Sends to every player seated here but the one with this id. */
	void broadcast(Game g, JSONObject message, String except) throws Exception {
		JSONArray s = seats(g);
		for (int i = 0; i < s.length(); i++) if (!s.getJSONObject(i).getString("id").equals(except)) send(s.getJSONObject(i), message);
	}

	void send(JSONObject seat, JSONObject message) throws Exception {
		SocketIOClient c = server.online.get(seat.getString("id"));
		if (c != null) GameServer.send(c, message);
	}

	interface Step {
		void run() throws Exception;
	}

	/** Runs the step after ms under the server's lock, unless the table has moved on (another turn or round) meanwhile. */
	void later(Game g, long ms, int epoch, Step step) {
		timer.schedule(() -> {
			synchronized (server) {
				try {
					if (g.epoch == epoch) step.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, ms, TimeUnit.MILLISECONDS);
	}
}
