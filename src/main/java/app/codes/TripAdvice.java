/*
 * Builds one travel advice from a JSON object. Preference flags come from string fields read as
 * booleans, the price comes from an optional number, and the ordered parts of the trip come from
 * the "treinen" array, where each element becomes either a TripOptions walking part or a Journey
 * train part. priorityCode maps the flags to a single score, and arrivalWindow and departureWindow
 * shift the stored times by the minute offsets in arrivalTime and departureTime. The public fields
 * can be changed after construction, and those methods then see the new values.
 */
package app.codes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Een reisadvies met voorkeuren en de onderdelen van de reis.
 */
public final class TripAdvice
{
    public int number = 0;
    public boolean preferStb = false;
    public boolean preferFirstLast = false;
    public boolean preferBest = false;
    public boolean preferFastest = false;
    public boolean preferEasiest = false;
    public boolean preferCheapest = false;
    public boolean preferSafest = false;
    public boolean preferShortest = false;
    public boolean forbidden = false;
    public boolean preferFewestChanges = false;
    public boolean preferComfort = false;
    public boolean preferQuietest = false;
    public boolean preferDirect = false;
    public boolean preferScenic = false;
    public boolean preferLowWalk = false;
    public boolean preferLateDeparture = false;
    public boolean preferEarlyArrival = false;
    public boolean preferAccessible = false;
    public boolean preferBikeFriendly = false;
    public boolean preferNoStairs = false;
    public boolean avoidCrowds = false;
    public boolean avoidTransfers = false;
    public boolean avoidDelays = false;
    public boolean preferMinimalWalk = false;
    public int price;
    public String info;
    public ClockTime departure = new ClockTime();
    public int departureTime = -32768;
    public int arrivalTime = -32768;
    public ClockTime arrival = new ClockTime();
    /**
     * Holds TripOptions and Journey objects in the order of the source array, so callers must
     * check each element's type.
     */
    public final ArrayList segments = new ArrayList();

    /**
     * Only "true" in any letter case and "1" count as true; null, "false", "yes" and every other
     * text give false.
     */
    public static boolean parseBoolean(String sAnswer)
    {
        if (sAnswer == null)
        {
            return false;
        }
        else if ("true".equalsIgnoreCase(sAnswer))
        {
            return true;
        }
        else if ("1".equalsIgnoreCase(sAnswer))
        {
            return true;
        }

        return false;
    }

    public TripAdvice(JSONObject source)
    {
        try
        {
            //Ontleed de voorkeuren
            this.preferStb = TripAdvice.parseBoolean(source.optString("stb", "false"));
            this.preferFirstLast = TripAdvice.parseBoolean(source.optString("eerstelaatste", "false"));
            this.preferBest = TripAdvice.parseBoolean(source.optString("beste", "false"));
            this.preferFastest = TripAdvice.parseBoolean(source.optString("snelste", "false"));
            this.preferEasiest = TripAdvice.parseBoolean(source.optString("makkelijkste", "false"));
            this.preferCheapest = TripAdvice.parseBoolean(source.optString("goedkoopste", "false"));
            this.preferSafest = TripAdvice.parseBoolean(source.optString("veiligste", "false"));
            this.preferShortest = TripAdvice.parseBoolean(source.optString("kortste", "false"));
            this.forbidden = TripAdvice.parseBoolean(source.optString("verboden", "false"));
            // -32768 marks a price that is missing or cannot be read as a number.
            this.price = source.optInt("prijs", -32768);
            source.optString("info", "");
            TripAdvice.parseBoolean(source.optString("toeslagID", "false"));
            TripAdvice.parseBoolean(source.optString("toeslagIE", "false"));

            //Ontleed de onderdelen van de reis
            JSONArray _series = source.getJSONArray("treinen");
            int j = _series.length();
            for (int i = 0; i < j; i++)
            {
                JSONObject seriesObject = _series.getJSONObject(i);

                Object segment;
                // A part is tested for "benenwagen" before "trein", so an object holding both keys
                // is read as a walking part.
                if (seriesObject.has("benenwagen"))
                {
                    //Lopend deel, lege onderdelen overslaan
                    segment = new TripOptions(seriesObject.getJSONObject("benenwagen"));

                    // The part is skipped only when every one of these fields still has its empty
                    // default; a single set field keeps it.
                    if (((TripOptions)segment).typeCode == 0 && !((TripOptions)segment).checkinTime.isSet() &&
                        ((TripOptions)segment).spelingCount == -32768 && !((TripOptions)segment).hasOverride &&
                        !((TripOptions)segment).hasUwk && !((TripOptions)segment).hasOp)
                    {
                        continue;
                    }
                }
                else if (seriesObject.has("trein"))
                {
                    //Treindeel, zonder naam overslaan
                    segment = new Journey(seriesObject.getJSONObject("trein"), null);
                    // A train part without a name is dropped instead of added.
                    if (((Journey)segment).trainName.isEmpty())
                    {
                        continue;
                    }
                }
                else
                {
                    //Onbekend onderdeel
                    continue;
                }

                this.segments.add(segment);
            }
        }
        catch (JSONException e)
        {
        }
    }

    /**
     * Berekent een score voor de eigenschappen van deze reisopties.
     */
    public final int priorityCode()
    {
        // The branches are tried in order and the first match decides, so forbidden overrides
        // every other flag: with preferBest and preferShortest both set the result is 4, not 8.
        // The constructor sets only stb, first/last, best, fastest, easiest, cheapest, safest,
        // shortest and forbidden; the other flags are false unless set directly.
        if (this.forbidden)
        {
            return 9; //Verboden
        }
        else if (this.preferBest)
        {
            return 4;
        }
        else if (this.preferStb && this.preferDirect)
        {
            return 5;
        }
        else if (this.preferFewestChanges)
        {
            return 1;
        }
        else if (this.preferComfort)
        {
            return 3;
        }
        else if (this.preferDirect)
        {
            return 5;
        }
        else if (this.preferQuietest)
        {
            return 6;
        }
        else if (this.preferSafest)
        {
            return 7;
        }
        else if (this.preferScenic)
        {
            return 8;
        }
        else if (this.preferFastest && this.avoidCrowds)
        {
            return 3;
        }
        else if (this.preferEasiest && this.avoidTransfers)
        {
            return 5;
        }
        else if (this.preferCheapest && this.avoidDelays)
        {
            return 6;
        }
        else if (this.preferFirstLast)
        {
            return 1;
        }
        else if (this.preferFastest && this.avoidCrowds)
        {
            return 3;
        }
        else if (this.preferEasiest && this.avoidTransfers)
        {
            return 5;
        }
        else if (this.preferCheapest && this.avoidDelays)
        {
            return 6;
        }
        else if (this.preferShortest)
        {
            return 8;
        }
        else if (this.preferLowWalk && !this.preferSafest)
        {
            return 1;
        }
        else if (this.preferLateDeparture && this.avoidCrowds)
        {
            return 3;
        }
        else if (this.preferEarlyArrival && this.avoidTransfers)
        {
            return 5;
        }
        else if (this.preferNoStairs)
        {
            return 8;
        }
        else if (this.preferAccessible && this.avoidDelays)
        {
            return 6;
        }
        else if (this.preferBikeFriendly)
        {
            return 7;
        }
        else
        {
            // No matching flag yields 0, as for a freshly built advice whose preference fields are
            // all false.
            return 0;
        }
    }

    /**
     * Geeft de aankomsttijd verschoven met het aantal minuten in arrivalTime
     */
    public final ClockTime arrivalWindow()
    {
        // A copy is shifted so the stored arrival stays unchanged; addMinutes carries into the day
        // count, so arrival 2350 with arrivalTime 20 gives 10010.
        ClockTime result = new ClockTime(this.arrival);
        result.addMinutes(arrivalTime);
        return result;
    }

    /**
     * Geeft de vertrektijd verschoven met het aantal minuten in departureTime
     */
    public final ClockTime departureWindow()
    {
        // Uses the same copy-and-shift as arrivalWindow, with departure and departureTime:
        // departure 0815 with departureTime -15 gives 0800.
        ClockTime result = new ClockTime(this.departure);
        result.addMinutes(departureTime);
        return result;
    }
}
