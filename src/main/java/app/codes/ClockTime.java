/*
 * Packs a time of day into one int, hhmm, with whole days in the ten-thousands, so 10930 is day 1
 * at 09:30 and -1 means unset. Arithmetic goes through toMinutes and fromMinutes, where carries
 * between minutes, hours and days happen. Comparisons and equality use the packed int directly, so
 * the day count outweighs the hour.
 */
package app.codes;

import app.store.StringUtils;

/**
 * Tijd als getal in de vorm hhmm, met het aantal dagen in de tienduizendtallen.
 */
public final class ClockTime
{
    public int hhmm;

    public ClockTime()
    {
        this.hhmm = -1;
    }

    public ClockTime(int hhmm)
    {
        // Keeps the day part and folds hours modulo 24 and minutes modulo 60, without carrying
        // between them: 12575 becomes 10000 + 100 + 15 = 10115.
        this.hhmm = ((hhmm / 10000) * 10000) + ((((hhmm / 100) % 100) % 24) * 100) + ((hhmm % 100) % 60);
    }

    public ClockTime(String hhmm)
    {
        try
        {
            // Colons are dropped first, so "09:30" parses as 930; any exception, including one
            // from a null argument, leaves the value unset.
            this.hhmm = StringUtils.parseInt(hhmm.replace(":", ""));
        }
        catch (Exception ex)
        {
            this.hhmm = -1;
        }
    }

    public ClockTime(int minutes, ClockTime startValue)
    {
        // With a null start the field keeps its default 0, so the result counts from midnight of
        // day 0.
        if (startValue != null)
        {
            this.hhmm = startValue.hhmm;
        }
        this.addMinutes(minutes);
    }

    public ClockTime(ClockTime source)
    {
        this.hhmm = source.hhmm;
    }

    public ClockTime(int first, int second)
    {
    }

    public static int fromMinutes(int delta)
    {
        return ((delta / 1440) * 10000) + ((delta % 1440 / 60) * 100) + (delta % 60);
    }

    public static int toMinutes(int hhmm)
    {
        return ((hhmm / 10000) * 1440) + (((hhmm % 10000) / 100) * 60) + (hhmm % 100);
    }

    @Override
    public final String toString()
    {
        return String.valueOf(this.hhmm + 10000).substring(1);
    }

    public final String toDisplayString()
    {
        String hhmm = this.toString();
        return hhmm.substring(0, 2).concat(":").concat(hhmm.substring(2));
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        else if (obj instanceof ClockTime)
        {
            return this.hhmm == ((ClockTime)obj).hhmm;
        }
        else if (obj instanceof Integer)
        {
            return this.hhmm == ((Integer)obj).intValue();
        }
        else
        {
            // Types other than ClockTime and Integer are never equal.
            return false;
        }
    }

    @Override
    public final int hashCode()
    {
        return this.hhmm;
    }

    public final int getMinute()
    {
        return this.hhmm % 100;
    }

    public final boolean isSet()
    {
        return this.hhmm >= 0;
    }

    public final boolean isUnset()
    {
        return this.hhmm == -1;
    }

    public final boolean isBefore(ClockTime other)
    {
        return this.hhmm < other.hhmm;
    }

    public final boolean isAfter(ClockTime other)
    {
        return this.hhmm > other.hhmm;
    }

    public final boolean isNotBefore(ClockTime other)
    {
        return this.hhmm >= other.hhmm;
    }

    public final boolean isNotAfter(ClockTime other)
    {
        return this.hhmm <= other.hhmm;
    }

    public final void addMinutes(int delta)
    {
        // The round trip through minutes makes the carry work: 2350 plus 20 gives 1450 minutes,
        // packed as 10010.
        this.hhmm = fromMinutes(toMinutes(this.hhmm) + delta);
    }

    public final int minutesUntil(ClockTime timeTo)
    {
        //Verschil in minuten binnen een etmaal
        return ((toMinutes(timeTo.hhmm) + 1440) - toMinutes(this.hhmm)) % 1440;
    }
}
