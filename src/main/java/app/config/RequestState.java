/*
 * Plain holder for a count, a total, a text and an extra JSON object.
 */
package app.config;

import org.json.JSONObject;

public final class RequestState {
    public int total;
    public String text;
    public int count;
    public JSONObject extra = new JSONObject();
}
