/*
 * Builds a gift category from a JSON object: its name, ID code and optional SortOrder, then one
 * GiftItem for each entry of the optional Gifts array.
 */
package app.config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GiftCategory {
    public String name;
    String code;
    public ArrayList<GiftItem> gifts = new ArrayList<GiftItem>();
    int sortOrder;
    public boolean expanded;

    public GiftCategory(JSONObject json) {
        try {
            this.name = json.getString("CategoryName");
            this.code = json.getString(utils.JsonKeys.ID);
            this.sortOrder = json.optInt("SortOrder");
            this.expanded = false;
            JSONArray items = new JSONArray();
            // A missing Gifts key leaves an empty list.
            if (json.has("Gifts")) items = json.getJSONArray("Gifts");
            ArrayList<GiftItem> set = new ArrayList<GiftItem>();
            for (int i = 0; i < items.length(); i++) set.add(new GiftItem(items.getJSONObject(i)));
            // gifts is replaced only after every item is built, so a non-object entry leaves it
            // empty.
            this.gifts = set;
        } catch (JSONException e) { e.printStackTrace(); }
    }
}
