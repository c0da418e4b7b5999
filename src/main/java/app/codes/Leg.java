/*
 * Builds a trip leg from a JSON object. The "id" string is split with StringUtils.parseRouteParts:
 * its first part becomes routeCode, and its second is a station code looked up for from. A
 * JSONException prints its trace and sets tripId to "", leaving fields after the failing key at
 * their defaults.
 */
package app.codes;

import app.store.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class Leg {
    public String tripId = null;
    public String routeCode = null;
    public int value = -32768;
    public int plusValue = -32768;
    public String vspInfo = null;
    public Station from = null;
    public Station target = null;
    public float aimSeconds = -1.0f;
    public boolean hasMidi = false;

    public Leg(JSONObject jsonObject) {
        try {
            this.tripId = jsonObject.getString("id");
            this.routeCode = StringUtils.parseRouteParts(1, this.tripId)[0];
            this.value = jsonObject.optInt("v", -32768);
            this.plusValue = jsonObject.optInt("plusv", 0);
            this.vspInfo = jsonObject.optString("vsp");
            this.from = StationRegistry.getInstance().byCode.get(StringUtils.parseRouteParts(1, this.tripId)[1]);
            this.target = StationRegistry.getInstance().byCode.get(jsonObject.getString("ohb"));
            // A missing "aim" becomes -1.0 / 1000 = -0.001, not the field's initial -1.0.
            this.aimSeconds = ((float) jsonObject.optDouble("aim", -1.0d)) / 1000.0f;
            this.hasMidi = jsonObject.has("midi");
        } catch (JSONException e) {
            e.printStackTrace();
            this.tripId = "";
        }
    }
}
