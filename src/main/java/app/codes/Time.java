/*
 * Represents a time of day as public hour, minute and second fields. A value is built from the
 * current clock in the Europe/Amsterdam zone, from an hour and minute, or by parsing several
 * string layouts. It formats as compact HHMM, as HH:MM or 12-hour text depending on the locale, or
 * as HH:MM:SS, and compares and hashes on all three fields.
 */
package app.codes;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import app.store.StringUtils;

public final class Time
{
   public Time()
   {
      // Reads the current wall-clock time in the Europe/Amsterdam zone whatever the default time
      // zone is, with the hour from 0 to 23.
      Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));
      this.hour = cal.get(Calendar.HOUR_OF_DAY);
      this.minute = cal.get(Calendar.MINUTE);
      this.second = cal.get(Calendar.SECOND);
   }

   /**
    * Compares hour, minute and second. A DateTime is compared by its time field, and a String is
    * parsed first. Any other type is never equal.
    */
   @Override
   public final boolean equals(Object o)
   {
      if (o == null)
         return false;
      if (o instanceof Time)
      {
         Time clk = (Time)o;
         return hour == clk.hour && minute == clk.minute && second == clk.second;
      }
      if (o instanceof DateTime)
         return this.equals(((DateTime)o).time);
      // A string of unsupported length makes the String constructor throw NullPointerException,
      // and that exception propagates out of equals.
      if (o instanceof String)
         return this.equals(new Time((String)o));
      return false;
   }

   @Override
   public final int hashCode()
   {
      // Packs the fields into seconds since midnight, so 01:02:03 gives 3723 and equal Time
      // objects share a hash.
      return (hour * 60 + minute) * 60 + second;
   }

   public Time(int hour, int minute)
   {
      this.hour = hour;
      this.minute = minute;
      this.second = 0;
   }

   // Accepts "HH:MM:SS", "HH:MM", "HHMM", "HMM", "MM" or "M"
   public Time(String comp)
   {
      // The colon checks at indexes 2 and 5 pick the layout. A string of length 8 or 5 without
      // colons in those places matches no branch and throws.
      if (comp.length() == 8 && comp.startsWith(":", 2) && comp.startsWith(":", 5))
      {
         String[] parts = StringUtils.split(':', comp);
         this.hour = StringUtils.parseInt(parts[0]);
         this.minute = StringUtils.parseInt(parts[1]);
         this.second = StringUtils.parseInt(parts[2]);
      }
      else if (comp.length() == 5 && comp.startsWith(":", 2))
      {
         String[] parts = StringUtils.split(':', comp);
         this.hour = StringUtils.parseInt(parts[0]);
         this.minute = StringUtils.parseInt(parts[1]);
         this.second = 0;
      }
      else if (comp.length() == 4)
      {
         this.hour = StringUtils.parseInt(comp.substring(0, 2));
         this.minute = StringUtils.parseInt(comp.substring(2, 4));
         this.second = 0;
      }
      else if (comp.length() == 3)
      {
         // Three digits take a single hour digit, so "930" is 9:30.
         this.hour = StringUtils.parseInt(comp.substring(0, 1));
         this.minute = StringUtils.parseInt(comp.substring(1, 3));
         this.second = 0;
      }
      else if (comp.length() == 2)
      {
         // One or two characters are read as minutes past midnight.
         this.hour = 0;
         this.minute = StringUtils.parseInt(comp);
         this.second = 0;
      }
      else if (comp.length() == 1)
      {
         this.hour = 0;
         this.minute = StringUtils.parseInt(comp);
         this.second = 0;
      }
      else
         throw new NullPointerException("Geen geldige tijd: " + comp);
   }

   // Leaves all fields at zero.
   public Time(int value)
   {
   }

   public final String formatCompact()
   {
      // Adding 100 and dropping the first digit zero-pads values 0 to 99 to two digits, so 9:05
      // becomes "0905".
      return (String.valueOf(hour + 100).substring(1) + String.valueOf(minute + 100).substring(1));
   }

   public final int toMinutesOfDay()
   {
      // Returns the integer HHMM rather than a count of minutes: 9:05 gives 905.
      return (this.hour * 100 + this.minute);
   }

   public final String formatLocalized(Locale locale)
   {
      String guiTime;
      // Dutch gets padded 24-hour text. Any other or null locale gets 12-hour text with an
      // unpadded hour, so 13:05 is "1:05 PM" and 0:05 is "12:05 AM".
      if (locale != null && locale.getLanguage().equals("nl"))
         guiTime = String.valueOf(hour + 100).substring(1) + ":" + String.valueOf(minute + 100).substring(1);
      else
      {
         if (hour == 0 || hour == 24) // midnight
            guiTime = "12:" + String.valueOf(minute + 100).substring(1) + " AM";
         else if (hour == 12) // noon
            guiTime = "12:" + String.valueOf(minute + 100).substring(1) + " PM";
         else if (hour < 12)
            guiTime = hour + ":" + String.valueOf(minute + 100).substring(1) + " AM";
         else
            guiTime = hour - 12 + ":" + String.valueOf(minute + 100).substring(1) + " PM";
      }
      return guiTime;
   }

   @Override
   public final String toString()
   {
      return (String.valueOf(hour + 100).substring(1) + ":" + String.valueOf(minute + 100).substring(1)
              + ":" + String.valueOf(second + 100).substring(1));
   }

   public int hour;
   public int minute;
   public int second;
}
