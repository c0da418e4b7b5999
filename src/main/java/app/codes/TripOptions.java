/*
 * Holds trip options read from a JSON object. These are either check-in times when "incheck" is
 * present, or else a route type letter and a "speling" count, plus override check-in values and
 * presence flags. The static helpers map letters from the JSON to small integer codes, with 0 for
 * anything unrecognised.
 */
package app.codes;

import org.json.JSONObject;

public final class TripOptions implements ReisOnderdeel
{
   public int typeCode;
   public int sequenceLimit;
   public ClockTime checkinVariant;
   public ClockTime checkinTime;
   public boolean hasOverride;
   public boolean hasUwk;
   public boolean hasOp;
   public int kaartCode;
   public int spelingCount;

   /**
    * Maps 'A' to 1, 'P' to 2 and anything else to 0. kaartLetterOf reverses this and gives '?' for
    * 0 or any unknown code.
    */
   public static int kaartCodeOf(char c)
   {
      switch (c)
      {
         case 'A': return 1;
         case 'P': return 2;
         default: return 0;
      }
   }

   /**
    * Each letter's code is its index in the list below, so '?' and any unlisted character give 0.
    */
   public static int typeCodeOf(char c)
   {
      // '?', 'H', 'V', 'Z', 'I', 'Y', 'S', 'A', 'B', 'C', 'D', 'R', 'O', 'P', 'Q', 'U', 'M'
      switch (c)
      {
         case 'H': return 1;
         case 'V': return 2;
         case 'Z': return 3;
         case 'I': return 4;
         case 'Y': return 5;
         case 'S': return 6;
         case 'A': return 7;
         case 'B': return 8;
         case 'C': return 9;
         case 'D': return 10;
         case 'R': return 11;
         case 'O': return 12;
         case 'P': return 13;
         case 'Q': return 14;
         case 'U': return 15;
         case 'M': return 16;
      default: return 0;
      }
   }

   public static char kaartLetterOf(int i)
   {
      switch (i)
      {
         case 1: return 'A';
         case 2: return 'P';
         default: return '?';
      }
   }

   public TripOptions()
   {
   }

   public TripOptions(JSONObject jsonObject)
   {
      // These defaults stand for absent data: typeCode is 0, and sequenceLimit and spelingCount
      // are -32768.
      this.typeCode = 0;
      this.sequenceLimit = -32768;
      this.checkinVariant = new ClockTime();
      this.checkinTime = new ClockTime();
      this.hasOverride = false;
      this.hasUwk = false;
      this.hasOp = false;
      this.kaartCode = 0;
      this.spelingCount = -32768;
      // The check-in branch and the route-type branch exclude each other, so a check-in object
      // keeps typeCode 0 and spelingCount -32768.
      if (jsonObject.has("incheck"))
      {
         this.checkinTime = new ClockTime(jsonObject.optInt("incheck"));
         this.checkinVariant = new ClockTime(jsonObject.optInt("icv", -1));
      }
      else
      {
         char typeLetter = '?';
         // Falls back from "lr2" to "loop" when lr2 is missing, empty or "?", and to '?' when loop
         // is empty. With lr2 absent and loop "V", the type code is 2.
         String jsLr2 = jsonObject.optString("lr2", "?");
         if (jsLr2.isEmpty() || jsLr2.equals("?"))
            jsLr2 = jsonObject.optString("loop", "?");
         if (jsLr2.length() < 1)
            jsLr2 = "?";
         typeLetter = jsLr2.charAt(0);
         this.typeCode = typeCodeOf(typeLetter);
         this.spelingCount = jsonObject.optInt("speling", 0);
      }
      // In either branch, override values replace the check-in times, but only for the keys
      // present.
      if (jsonObject.has("ovc"))
      {
         this.hasOverride = true;
         if (jsonObject.has("ocv"))
            this.checkinVariant = new ClockTime(jsonObject.optInt("ocv", -1));
         if (jsonObject.has("oct"))
            this.checkinTime = new ClockTime(jsonObject.optInt("oct", -1));
      }
      if (jsonObject.has("uwk"))
         this.hasUwk = true;
      if (jsonObject.has("op"))
         this.hasOp = true;
      // The empty-string check keeps charAt(0) from failing on a blank "kaart" value.
      if (jsonObject.has("kaart") && !jsonObject.optString("kaart", "?").isEmpty())
         this.kaartCode = kaartCodeOf(jsonObject.optString("kaart", "?").charAt(0));
   }
}
