/*
 * Reads one gift's expiry days, id, image, price and title from JSON; an empty object leaves every
 * field at its default.
 */
package app.config;

import org.json.JSONObject;

public final class GiftItem {
    public String id;
    public String image;
    public boolean available;
    String title;
    public int price;
    public int expireDay;

    public GiftItem(JSONObject json) {
        try {
            // Fields are set in order, so a missing key keeps the fields before it and leaves the
            // later ones at default; no error escapes the constructor.
            if (json.length() > 0) {
                this.expireDay = json.getInt("GiftExpireDay");
                this.id = json.getString("GiftId");
                this.image = json.getString("GiftImage");
                this.price = json.getInt("GiftPrice");
                this.title = json.getString("GiftTitle");
                this.available = false;
            }
        } catch (Exception e) { /* parse error */ }
    }
}
