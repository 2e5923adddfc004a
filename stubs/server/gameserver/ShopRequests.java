// Part of the stand-in game server (GameServer): the gift shop and table themes. AGI and ATH list the state's
// giftCategories and themes; SGT and CTT take the price from the player's chips and tell everyone seated at the
// player's table. The images they name are plain solid squares served over HTTP under /img/.
package gameserver;

import com.corundumstudio.socketio.SocketIOClient;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.JsonKeys;
import utils.MessageTypes;

final class ShopRequests {

	/** Answers AGI, ATH, SGT and CTT; false for any other code. */
	static boolean answer(GameServer s, SocketIOClient client, String code, JSONObject d) throws Exception {
		if (code.equals(MessageTypes.agiCode)) {
			// Categories under the keys GiftCategory and GiftItem read.
			JSONArray cs = new JSONArray(), sc = s.state.getJSONArray("giftCategories");
			for (int i = 0; i < sc.length(); i++) {
				JSONArray gifts = new JSONArray(), sg = sc.getJSONObject(i).getJSONArray("gifts");
				for (int j = 0; j < sg.length(); j++) {
					JSONObject g = sg.getJSONObject(j);
					gifts.put(new JSONObject().put("GiftId", g.getString("id")).put("GiftTitle", g.getString("title")).put("GiftImage", g.getString("image"))
							.put("GiftPrice", g.getInt("price")).put("GiftExpireDay", g.getInt("expireDays")));
				}
				cs.put(new JSONObject().put("CategoryName", sc.getJSONObject(i).getString("name")).put(JsonKeys.ID, sc.getJSONObject(i).getString("id"))
						.put("SortOrder", i + 1).put("Gifts", gifts));
			}
			GameServer.send(client, GameServer.message(code, cs));
		} else if (code.equals(MessageTypes.athCode)) {
			// Themes under the keys ThemeItem reads; the table image for the asked resolution is "Tb" + Resolution.
			JSONArray ts = new JSONArray(), st = s.state.getJSONArray("themes");
			for (int i = 0; i < st.length(); i++) {
				JSONObject t = st.getJSONObject(i);
				ts.put(new JSONObject().put("ThemeName", t.getString("name")).put(JsonKeys.ID, t.getString("id")).put("ThemeKeyword", t.getString("keyword"))
						.put("ThemePrice", t.getLong("price")).put("PreviewImage", "img/themes/" + t.getString("keyword") + ".png")
						.put("Tb" + d.optString("Resolution"), "img/themes/" + t.getString("keyword") + "_" + d.optString("Resolution") + ".png"));
			}
			GameServer.send(client, GameServer.message(code, ts));
		} else if (code.equals(MessageTypes.sgtCode) || code.equals(MessageTypes.cttCode)) {
			JSONObject p = s.me(client), table = null;
			JSONArray tables = s.state.getJSONArray("liveTables");
			for (int i = 0; table == null && i < tables.length(); i++)
				if (GameServer.find(tables.getJSONObject(i).getJSONArray("seats"), "id", p.getString("id")) != null) table = tables.getJSONObject(i);
			JSONArray seats = table == null ? new JSONArray() : table.getJSONArray("seats"), to = new JSONArray();
			int mine = 0;
			while (mine < seats.length() && !seats.getJSONObject(mine).getString("id").equals(p.getString("id"))) mine++;
			// Seat numbers are the table's (si, TableServer), not places in the list.
			if (mine < seats.length()) mine = seats.getJSONObject(mine).optInt("si", mine);
			long price;
			JSONObject reply;
			if (code.equals(MessageTypes.sgtCode)) {
				// To: seat numbers at the table, or "all" for every seat; the gift is paid once per receiver.
				JSONObject gift = null;
				JSONArray sc = s.state.getJSONArray("giftCategories");
				for (int i = 0; gift == null && i < sc.length(); i++) gift = GameServer.find(sc.getJSONObject(i).getJSONArray("gifts"), "id", d.optString("GiftId"));
				JSONArray asked = d.optJSONArray("To");
				for (int i = 0; asked != null && i < asked.length(); i++)
					if ("all".equals(asked.get(i))) for (int k = 0; k < seats.length(); k++) to.put(seats.getJSONObject(k).optInt("si", k));
					else if (table != null && asked.optInt(i, -1) >= 0 && asked.optInt(i) < table.optInt("maxPlayers", seats.length())) to.put(asked.getInt(i));
				price = gift == null ? -1 : gift.getLong("price") * to.length();
				reply = new JSONObject().put("SentTo", to).put("FromSeat", mine).put("GiftId", d.optString("GiftId"));
			} else {
				JSONObject theme = GameServer.find(s.state.getJSONArray("themes"), "id", d.optString("ThemeId"));
				price = theme == null ? -1 : theme.getLong("price");
				reply = new JSONObject().put("ThemeId", d.optString("ThemeId")).put(JsonKeys.SEAT_INDEX, mine);
			}
			if (table == null || to.length() == 0 && code.equals(MessageTypes.sgtCode) || price < 0 || price > p.getLong("chips")) {
				GameServer.send(client, GameServer.message(code, new JSONObject()).put("flag", false).put("errorCode", "1020"));
				return true;
			}
			s.credit(client, p, -price, code.equals(MessageTypes.sgtCode) ? "Gift" : "Theme");
			if (code.equals(MessageTypes.cttCode)) table.put("theme", d.getString("ThemeId"));
			reply.put(code.equals(MessageTypes.sgtCode) ? "uc" : "CHIPS", p.getLong("chips"));
			for (int i = 0; i < seats.length(); i++) {
				SocketIOClient c = s.online.get(seats.getJSONObject(i).getString("id"));
				if (c != null) GameServer.send(c, GameServer.message(code, reply).put("flag", true));
			}
		} else
			return false;
		return true;
	}

	/** An image named under /img/: a 16 px square of one colour taken from its name. */
	static void image(HttpExchange ex) throws IOException {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 256; i++) img.setRGB(i % 16, i / 16, ex.getRequestURI().getPath().hashCode() & 0xFFFFFF);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, b.size());
		try (OutputStream o = ex.getResponseBody()) {
			b.writeTo(o);
		}
	}
}
