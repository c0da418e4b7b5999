/*
 * Reads one disruption from a JSON object, with every field required except the end time. A
 * missing required key raises a JSONException, which is caught below; disruptionId is then empty,
 * and fields read before that key keep their values.
 */
package app.codes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Een verstoring, ontleed uit JSON.
 */
public final class Disruption
{
    public String disruptionId = null;
    public String title = null;
    public DateTime startTime = new DateTime();
    public DateTime endTime = new DateTime();
    public String situationDutch = null;
    public String situationEnglish = null;
    public String durationDutch = null;
    public String durationEnglish = null;

    public Disruption(JSONObject source)
    {
        try
        {
            this.disruptionId = source.getString("id");
            this.title = source.getString("titel");
            this.startTime = new DateTime(source.getString("startTijd"));

            // optString returns an empty string for an absent key, which leaves endTime at its
            // unset default.
            String et = source.optString("eindTijd");
            if (!et.isEmpty())
            {
                this.endTime = new DateTime(et);
            }

            this.situationDutch = source.getString("situatieNL");
            this.situationEnglish = source.getString("situatieEN");
            this.durationDutch = source.getString("duurNL");
            this.durationEnglish = source.getString("duurEN");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            this.disruptionId = "";
        }
    }
}
