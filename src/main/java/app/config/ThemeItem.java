/*
 * Reads a theme's name, ID code, keyword, price and preview image from JSON, plus a thumbnail link
 * chosen by the shared GameConfig's resolution.
 */
package app.config;

import org.json.JSONException;
import org.json.JSONObject;

public final class ThemeItem {
    public String code;
    public String name;
    utils.GameConfig store;
    String keyword;
    public long price;
    public String previewImage;
    public boolean owned;
    public String tbLink;

    public ThemeItem(JSONObject json) {
        this.store = utils.GameConfig.getInstance();
        try {
            this.name = json.getString("ThemeName");
            this.code = json.getString(utils.JsonKeys.ID);
            this.keyword = json.getString("ThemeKeyword");
            this.price = json.getInt("ThemePrice");
            this.previewImage = json.getString("PreviewImage");
            // The key is Tb followed by resolution, e.g. Tb720 for 720; if that key is absent,
            // tbLink stays null.
            this.tbLink = json.getString("Tb" + this.store.resolution);
            this.owned = false;
        } catch (JSONException e) { e.printStackTrace(); }
    }
}
