/*
 * Reads a level's id, level number, title and ID code from JSON, and derives doubled as twice the
 * level.
 */
package app.config;

import org.json.JSONException;
import org.json.JSONObject;

public final class LevelConfig {
    public int level;
    public long doubled;
    public String title;
    public String code;
    public int id;

    public LevelConfig(JSONObject json) {
        try {
            this.id = json.getInt(utils.JsonKeys.LEVEL_ID);
            this.level = json.getInt(utils.JsonKeys.LEVEL);
            // For LEVEL 7, doubled is 14.
            this.doubled = json.getInt(utils.JsonKeys.LEVEL) * 2;
            this.title = json.getString(utils.JsonKeys.LEVEL_TITLE);
            this.code = json.getString(utils.JsonKeys.ID);
        } catch (JSONException e) { e.printStackTrace(); }
    }
}
