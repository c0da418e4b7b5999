/*
 * Builds a connection from a JSON object, turning the station codes under "van", "via" and "naar"
 * into Station objects through the StationRegistry's byCode map. Fields start empty and are filled
 * in key order. A JSONException prints its trace and sets connectionId to "", keeping what was
 * read before it.
 */
package app.codes;

import org.json.JSONException;
import org.json.JSONObject;

public final class Connection {
    public String connectionId;
    public int duration;
    public boolean express;
    public Station from;
    public Station to;
    public Station via;

    public Connection(JSONObject jsonObject) {
        this.connectionId = null;
        this.from = null;
        this.via = null;
        this.to = null;
        this.duration = -32768;
        this.express = false;
        try {
            this.connectionId = jsonObject.getString("id");
            this.from = StationRegistry.getInstance().byCode.get(jsonObject.getString("van"));
            // optString gives an empty string when "via" is absent, so via then stays null.
            String viaCode = jsonObject.optString("via");
            if (!viaCode.isEmpty()) {
                this.via = StationRegistry.getInstance().byCode.get(viaCode);
            }
            this.to = StationRegistry.getInstance().byCode.get(jsonObject.getString("naar"));
            this.duration = jsonObject.getInt("v");
            this.express = jsonObject.optInt("fa", 0) == 1;
        } catch (JSONException e) {
            e.printStackTrace();
            this.connectionId = "";
        }
    }

    @Override
    public final String toString() {
        return this.connectionId;
    }

    public Connection() {}
}
