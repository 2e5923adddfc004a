/*
 * Parses a JSON payload's data object into table fields, all in the constructor. Defaults are set
 * first and the keys are read in a fixed order inside one try, so a failure keeps the defaults for
 * the field that failed and for every field after it.
 */
package app.config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Table settings read from the "data" object of a JSON payload. */
public final class RoomState {
    public int timer;
    public String timestamp;
    public int ip;
    public int players;
    public int deck;
    public ArrayList<String> tags;
    public String guid;
    public long points;
    public String id;
    public String createdAt;
    int playerLevel;
    /** Shown in the table info panel. */
    public String tableName = "";

    public RoomState(String payload) {
        this.id = "";
        this.guid = "";
        this.timestamp = "";
        this.createdAt = "";
        this.ip = 0;
        this.players = 1;
        this.timer = 0;
        // These defaults remain when payload is not JSON or has no data object; e.g. a missing
        // deck key leaves deck 1, timer 0, playerLevel 52, points 5 and tags empty.
        this.playerLevel = 52;
        this.deck = 1;
        this.points = 5;
        this.tags = new ArrayList<String>();
        try {
            JSONObject root = new JSONObject(payload).getJSONObject("data");
            this.id = root.getString("_id");
            this.guid = root.getString("gut");
            this.timestamp = root.getString("tst");
            // ct is optional, and an empty ct also gives an empty createdAt.
            if (root.has("ct")) {
                if (root.getString("ct").length() > 0) this.createdAt = root.getString("ct");
                else this.createdAt = "";
            } else {
                this.createdAt = "";
            }
            this.ip = root.getInt("_ip");
            this.players = root.getInt("ap");
            this.deck = root.getInt("deck");
            this.timer = root.getInt("Timer");
            this.playerLevel = root.getInt("pl");
            this.points = root.getLong("points");
            // thc is required; tags is cleared before it is refilled, and tableName is never set
            // here.
            JSONArray tagsJson = root.getJSONArray("thc");
            this.tags.clear();
            if (tagsJson.length() > 0) {
                for (int i = 0; i < tagsJson.length(); i++) this.tags.add(tagsJson.getString(i));
                this.tags = this.tags;
            }
        } catch (Exception e) { e.printStackTrace(); }
    }
}
