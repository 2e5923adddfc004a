/*
 * Reads a points rule: the required id, points, title, ID code and threshold, then the optional
 * minbv, pointsArr, maxbv and minc, each left at 0 or null when absent.
 */
package app.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PointsRule {
    public long minCount;
    public String code;
    public long[] pointsList;
    public int threshold;
    int batchSize;
    public String title;
    long minBalance;
    int points;
    long maxBalance;
    public int id;

    public PointsRule(JSONObject json) {
        try {
            this.id = json.getInt(utils.JsonKeys.RULE_ID);
            this.points = json.getInt("points");
            // batchSize is fixed at 5 whatever the JSON holds.
            this.batchSize = 5;
            this.title = json.getString(utils.JsonKeys.RULE_TITLE);
            this.code = json.getString(utils.JsonKeys.ID);
            this.threshold = json.getInt(utils.JsonKeys.THRESHOLD);
            // A missing required key above also skips these optional reads.
            if (json.has("minbv")) this.minBalance = json.getLong("minbv");
            if (json.has("pointsArr")) parsePointsArray(json.getJSONArray("pointsArr"));
            if (json.has("maxbv")) this.maxBalance = json.getLong("maxbv");
            if (json.has("minc")) this.minCount = json.getLong("minc");
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void parsePointsArray(JSONArray json) {
        long[] list = new long[json.length()];
        for (int i = 0; i < json.length(); i++) {
            // Each element is parsed on its own, so [10, "x", 30] yields {10, 0, 30} instead of
            // failing the whole array.
            try {
                list[i] = json.getLong(i);
            } catch (JSONException e) { e.printStackTrace(); }
        }
        this.pointsList = list;
    }
}
