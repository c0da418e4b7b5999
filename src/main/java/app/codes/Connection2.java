/*
 * Holds one leg of a journey read from a JSON object with short keys: origin and destination with
 * their ClockTime values, delays and disruption flags, intermediate stops, and up to two
 * alternative routes. The JSON constructor first resets every field to a default. It then reads
 * the keys in order inside one try block, so a missing required key leaves all later fields at
 * their defaults. For intermediate stations it looks up a weight for each pair of consecutive
 * stations in the shared LookupTable code map and turns those weights into cumulative ratios along
 * the route.
 */
package app.codes;

import java.util.ArrayList;
import java.util.HashMap;

import app.store.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Connection2
{
   public String origin;

   public ClockTime originPlatform;
   public final ClockTime originPlatformWithDelay()
   {
      return new ClockTime(originDelay, originPlatform);
   }

   public int originDelay;
   public boolean originNotRunning;
   public boolean originDisrupted;
   public String originCarrier;
   public String originCarrierDetail;

   public int transferTime;

   // Destination delays
   public int destinationDelay;

   public String destination;
   public ClockTime destinationPlatform;
   public boolean destinationDisrupted;
   public String destinationCarrierDetail;

   public ArrayList stops;
   public String stopTimes;

   public String altRoute;
   public String altCarrier;
   public String altCarrierDetail;
   public ClockTime altPlatform;
   public int altDelay;
   public boolean altPlatformChanged;
   public String altRoute2;
   public String alt2Carrier;
   public String alt2CarrierDetail;
   public ClockTime alt2Platform;
   public int alt2Delay;
   public boolean alt2PlatformChanged;
   public int altDuration;

   // False when the item carries "nng"
   public boolean noCheckFlag;

   public ClockTime atTime;

   /**
    * Parses each comma-separated item with StringUtils.parseInt and adds up the absolute values,
    * so "3,-4" gives 7 when both items parse as integers. A null or empty string returns the
    * sentinel -32768 rather than 0.
    */
   public static int sumAbsoluteValues(String s)
   {
      if (s == null || s.isEmpty())
         return -32768;
      String[] items = StringUtils.split(',', s);
      int ret = 0;
      for (String item : items)
         ret += Math.abs(StringUtils.parseInt(item));
      return ret;
   }

   public ArrayList stationNames;
   public ArrayList stationWeights;

   /**
    * Starts origin and destination as empty strings so that toString prints no null for a blank
    * connection.
    */
   public Connection2()
   {
      this.origin = "";
      this.destination = "";
   }

   public ArrayList cumulativeRatios;
   public final ArrayList getCumulativeRatios()
   {
      return this.cumulativeRatios;
   }

   public final ClockTime getDestinationPlatform()
   {
      return this.destinationPlatform;
   }

   public final String getDestination()
   {
      return this.destination;
   }

   public final boolean isOriginNotRunning()
   {
      return this.originNotRunning;
   }

   @Override
   public final String toString()
   {
      // The stations print in ArrayList's bracketed format, so origin A, stations B and C and
      // destination D give "A [B, C] D". With no stations, only the origin and destination appear.
      String nm = (this.stationNames != null && this.stationNames.size() > 0) ? (" " + this.stationNames) : "";
      return (this.origin + nm + " " + this.destination);
   }

   public Connection2(JSONObject jsonItem)
   {
      this.origin = "";
      this.destination = "";
      // Replaces the shared lookup table with a new one when it is missing or holds fewer than 400
      // codes, before its map is read for station weights below.
      if (LookupTable.shared == null || LookupTable.shared.codes.size() < 400)
         LookupTable.shared = new LookupTable();
      HashMap codes = LookupTable.shared.codes;
      // Every field is reset before parsing, so any field the try block does not reach after a
      // JSONException keeps these defaults; origin and destination go back to null here.
      this.origin = null;
      this.originDisrupted = false;
      this.originCarrier = null;
      this.originCarrierDetail = null;
      this.originPlatform = new ClockTime();
      this.originDelay = -32768;
      this.originNotRunning = false;
      this.destinationDelay = -32768;
      this.destinationPlatform = new ClockTime();
      this.destinationCarrierDetail = null;
      this.destination = null;
      this.destinationDisrupted = false;
      this.transferTime = 0;
      this.stops = new ArrayList();
      this.stopTimes = null;
      this.altRoute = null;
      this.altRoute2 = null;
      this.noCheckFlag = true;
      this.atTime = null;
      this.stationNames = new ArrayList();
      this.stationWeights = new ArrayList();
      this.cumulativeRatios = new ArrayList();
      String previousStation;
      try
      {
         // getString throws JSONException when "van" or "naar" is absent, which skips all later
         // parsing. The opt calls fall back to their defaults instead.
         this.origin = jsonItem.getString("van");
         this.originDisrupted = jsonItem.has("ihb");

         this.originCarrier = jsonItem.optString("vsp");
         this.originCarrierDetail = jsonItem.optString("vspvs");
         this.originPlatform = new ClockTime(jsonItem.optInt("v", -1));
         this.originDelay = jsonItem.optInt("plusv", 0);
         this.originNotRunning = jsonItem.has("rijdtniet");

         jsonItem.optInt("te", -32768);
         this.destinationDelay = jsonItem.optInt("plusa", 0);

         this.destinationPlatform = new ClockTime(jsonItem.optInt("a", -1));
         jsonItem.optString("asp");
         this.destinationCarrierDetail = jsonItem.optString("aspvs");
         this.destination = jsonItem.getString("naar");
         this.destinationDisrupted = jsonItem.has("ihe");
         this.transferTime = jsonItem.optInt("rtb", 0);
         // When "tsn" is present, "rtbpts" is required as well; if it is absent, parsing ends with
         // the stops already added.
         if (jsonItem.has("tsn"))
         {
            JSONArray stops = jsonItem.getJSONArray("tsn");
            int i = 0;
            for (int n = stops.length(); i < n; i++)
               this.stops.add(stops.getString(i));
            this.stopTimes = jsonItem.getString("rtbpts");
         }
         // Check for alternative route
         if (jsonItem.has("esnet"))
         {
            this.altRoute = jsonItem.getString("esnet");
            // The alternative fields are read only for a non-empty "esnet" route, and the second
            // alternative only inside that branch, so the alt2 fields stay unset when there is no
            // first alternative.
            if (!this.altRoute.isEmpty())
            {
               this.altDuration = jsonItem.optInt("esnetl", -32768);
               this.altCarrier = jsonItem.optString("esnetr", null);
               this.altCarrierDetail = jsonItem.optString("esnetohb", null);
               this.altPlatform = new ClockTime(jsonItem.optInt("esnetv", -1));
               this.altDelay = jsonItem.optInt("esnetplusv", 0);
               this.altPlatformChanged = jsonItem.optInt("gesch", 0) == 1;
               if (jsonItem.has("esnet2"))
               {
                  this.altRoute2 = jsonItem.getString("esnet2");
                  this.alt2Carrier = jsonItem.optString("esnet2r", null);
                  this.alt2CarrierDetail = jsonItem.optString("esnet2ohb", null);
                  this.alt2Platform = new ClockTime(jsonItem.optInt("esnet2v", -1));
                  this.alt2Delay = jsonItem.optInt("esnet2plusv", 0);
                  this.alt2PlatformChanged = jsonItem.optInt("gesch2", 0) == 1;
               }
            }
         }
         // Prepare for check
         if (!(this.noCheckFlag = !jsonItem.has("nng")) && jsonItem.has("at"))
            this.atTime = new ClockTime(jsonItem.getInt("at"));

         // Weights are keyed by the concatenated names of two consecutive stations, starting from
         // the origin.
         previousStation = this.origin;
         // Include intermediate stations and weights, if available
         if (jsonItem.has("ts"))
         {
            JSONArray stations = jsonItem.getJSONArray("ts");
            for (int i = 0, k = stations.length(); i < k; i++)
            {
               String station = stations.getString(i);
               this.stationNames.add(station);
               // A pair missing from the code map counts as weight 1.
               Integer weight = (Integer)codes.get(previousStation + station);
               if (weight == null)
                  weight = 1;
               this.stationWeights.add(weight);

               previousStation = station;
            }
            // The last leg, from the final station to the destination, adds one more weight, so n
            // stations give n + 1 weights.
            Integer weight = (Integer)codes.get(previousStation + this.destination);
            if (weight == null) weight = 1;
            this.stationWeights.add(weight);
            double sum = 0.0;
            for (int j = 0, m = stationWeights.size(); j < m; j++)
               sum += (int)this.stationWeights.get(j);
            // Each cumulative ratio is the running weight total divided by the grand total;
            // weights 2, 1 and 1 give 0.5, 0.75 and 1.0.
            int ratio = 0;
            for (int l = 0, n = stationWeights.size(); l < n; l++)
            {
               ratio += (int)this.stationWeights.get(l);
               this.cumulativeRatios.add(ratio / sum);
            }
         }
      }
      catch (JSONException exc)
      {
         // Parse errors are only printed; the object is still built with the fields read so far.
         exc.printStackTrace();
      }
   }

}
