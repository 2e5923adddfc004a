// Part of the stand-in game server (GameServer.java): the weekly contest (WL this week's winners, PWL last week's) and
// the winner popups it sends a player at login (WLA last week's winners, LDCW the last lucky draw), answered from
// the state ("weeklyContest", "luckyDraw", "winnerPopups").
package gameserver;

import com.corundumstudio.socketio.SocketIOClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.JsonKeys;
import utils.MessageTypes;

final class ContestRequests {
	private ContestRequests() {
	}

	/** Answers WL and PWL; false for any other code. */
	static boolean answer(GameServer s, SocketIOClient client, String code, JSONObject d) throws Exception {
		if (code.equals(MessageTypes.wlCode)) GameServer.send(client, ranking(s, code, "thisWeek", "winners"));
		else if (code.equals(MessageTypes.pwlCode)) GameServer.send(client, ranking(s, code, "lastWeek", "users"));
		else return false;
		return true;
	}

	/** At the login of a player the state lists under "winnerPopups" (once): last week's winners (WLA) and the last lucky
	 *  draw (LDCW), which the lobby shows as popups. */
	static void cacheWinners(GameServer s, SocketIOClient client, JSONObject p) throws Exception {
		JSONArray pending = s.state.getJSONArray("winnerPopups");
		int i = 0;
		while (i < pending.length() && !pending.getString(i).equals(p.getString("id"))) i++;
		if (i == pending.length()) return;
		pending.remove(i);
		GameServer.send(client, ranking(s, MessageTypes.wlaCode, "lastWeek", "users"));
		JSONObject draw = s.state.getJSONObject("luckyDraw");
		if (draw.has("luckyCard")) GameServer.send(client, new JSONObject().put(MessageTypes.messageTypeKey, MessageTypes.ldcwCode)
				.put(JsonKeys.drawResult, new JSONObject().put("lCard", draw.getString("luckyCard")).put(JsonKeys.winnerList, draw.getJSONArray("winners"))));
	}

	/** {flag, data: {key: [{un, wc, pp, _id}]}}: the week's players by winnings, most first; flag false when there are none. */
	static JSONObject ranking(GameServer s, String code, String week, String key) throws Exception {
		JSONArray w = s.state.getJSONObject("weeklyContest").getJSONArray(week), sorted = new JSONArray();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < w.length(); i++) rows.add(w.getJSONObject(i));
		rows.sort((a, b) -> Long.compare(b.optLong("wc"), a.optLong("wc")));
		for (JSONObject r : rows) sorted.put(r);
		return GameServer.message(code, new JSONObject().put(key, sorted)).put("flag", sorted.length() > 0);
	}
}
