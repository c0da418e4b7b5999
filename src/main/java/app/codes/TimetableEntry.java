package app.codes;

/**
 * A parsed timetable line with three parts. The code part holds a two-character prefix, two
 * digits, one letter and then two-character tokens. A fixed 15-character middle part follows, and
 * the rest is split into two-character tokens. The rank and match methods read tokensA and
 * tokensB, so they need an entry built with the String constructor.
 */
public final class TimetableEntry
{
    /**
     * De eerste twee tekens van de code
     */
    public String prefix = null;

    /**
     * Het 1e cijfer na de afkorting
     */
    public int variant = -32768;

    /**
     * Het 2e cijfer na de afkorting, min 5
     */
    public int offset = -32768;

    /**
     * De soort volgens de letter in de code, 0=onbekend
     */
    public int kind = 0;

    /**
     * De tweede soort volgens de letter in de code, 0=onbekend
     */
    public int mode = 0;

    /**
     * De code na de eerste vijf tekens, in stukken van twee tekens
     */
    public String[] tokensA;

    /**
     * Bit 1 van het eerste cijfer van het middendeel
     */
    public boolean flagFirst;

    /**
     * Bit 2 van het eerste cijfer van het middendeel
     */
    public boolean flagSecond;

    /**
     * Bit 4 van het eerste cijfer van het middendeel
     */
    public boolean flagThird;

    /**
     * Tekens 1 t/m 3 van het middendeel, zonder spaties
     */
    public String originShort = "";

    /**
     * Tekens 4 t/m 6 van het middendeel, zonder spaties
     */
    public String originLong = "";

    /**
     * Bit 1 van het tweede cijfer van het middendeel
     */
    public boolean flagFourth;

    /**
     * Bit 2 van het tweede cijfer van het middendeel
     */
    public boolean flagFifth;

    /**
     * Bit 4 van het tweede cijfer van het middendeel
     */
    public boolean flagSixth;

    /**
     * Tekens 8 t/m 10 van het middendeel, zonder spaties
     */
    public String destShort = "";

    /**
     * Tekens 11 t/m 13 van het middendeel, zonder spaties
     */
    public String destLong = "";

    /**
     * Bit 1 van het derde cijfer van het middendeel
     */
    public boolean flagSeventh;

    /**
     * Bit 2 van het derde cijfer van het middendeel
     */
    public boolean flagEighth;

    /**
     * Bit 4 van het derde cijfer van het middendeel
     */
    public boolean flagNinth;

    /**
     * Het deel na het middendeel, in stukken van twee tekens
     */
    public String[] tokensB;

    public TimetableEntry()
    {
    }

    /**
     * Zoekt de positie van het middendeel van 15 tekens
     */
    public static int findCodeEnd(String line)
    {
        // The middle part is found by its shape alone. It needs digits 0–7 at offsets 0, 7 and 14,
        // and four three-character fields. Each field's first character lies between space and
        // '9', and its third character is a space, 'a', 'b' or 'c'. The scan starts at 5 and steps
        // by 2, so it only tries offsets that leave whole two-character tokens in front. Example:
        // a 30-character line gives e = 16 and tries 5, 7, …, 15.
        int e = line.length() - 14;
        int i;
        for (i = 5; i < e; i += 2)
        {
            if ((line.charAt(i  ) >= '0' && line.charAt(i  ) <= '7') && ( line.charAt(i+1) >= ' ' && line.charAt(i+1) <= '9' && " abc".indexOf(line.charAt(i+3)) >= 0) &&
                ( line.charAt(i+4) >= ' ' && line.charAt(i+4) <= '9' && " abc".indexOf(line.charAt(i+6)) >= 0) && ( line.charAt(i+7) >= '0' && line.charAt(i+7) <= '7') &&
                ( line.charAt(i+8) >= ' ' && line.charAt(i+8) <= '9' && " abc".indexOf(line.charAt(i+10)) >= 0) && ( line.charAt(i+11) >= ' ' && line.charAt(i+11) <= '9' && " abc".indexOf(line.charAt(i+13)) >= 0) && ( line.charAt(i+14) >= '0' && line.charAt(i+14) <= '7'))
            {
                return i;
            }
        }

        // With no match this returns the first odd index at or past e. The constructor's
        // substring(splitter + 15) then throws StringIndexOutOfBoundsException.
        return i;
    }

    /**
     * Bouwt een treinserie uit een regel tekst
     * @param line De te ontleden tekst
     */
    public TimetableEntry(String line)
    {
        int splitter = TimetableEntry.findCodeEnd(line);
        String someCode = line.substring(0, splitter);
        String restLine = line.substring(splitter + 15);
        // line.length() - restLine.length() equals splitter + 15, so middle is exactly the 15
        // characters found by findCodeEnd.
        String middle = line.substring(someCode.length(), (line.length() - restLine.length()));

        this.prefix = someCode.substring(0, 2);
        // Characters 3 and 4 must be digits, or parseInt throws NumberFormatException.
        this.variant = Integer.parseInt(someCode.substring(2, 3));
        // The range is -5 to 4, e.g. '7' gives 2.
        this.offset = Integer.parseInt(someCode.substring(3, 4)) - 5;

        // Any other letter leaves kind and mode at 0, which isUnknown reports. For all five
        // letters kind differs from mode and mode is never 1; this decides when computeRank and
        // computeAltRank swap 6 and 9.
        switch (someCode.charAt(4))
        {
            case 'L':
                this.kind = 4;
                this.mode = 5;
                break;
            case 'W':
                this.kind = 5;
                this.mode = 3;
                break;
            case 'Z':
                this.kind = 4;
                this.mode = 2;
                break;
            case 'N':
                this.kind = 2;
                this.mode = 4;
                break;
            case 'O':
                this.kind = 3;
                this.mode = 5;
                break;
        }

        String remainder = someCode.substring(5);
        // An odd trailing character is dropped by the division, e.g. 5 remaining characters give 2
        // tokens.
        this.tokensA = new String[remainder.length() / 2];
        int i;
        for (i = (this.tokensA.length - 1); i >= 0; i--)
        {
            this.tokensA[i] = remainder.substring((i * 2), (i * 2) + 2);
        }

        // findCodeEnd guarantees a digit 0–7 here, so parseInt cannot fail and the digit holds
        // three flag bits. For example, 5 sets flagFirst and flagThird.
        int value = Integer.parseInt(middle.substring(0, 1));
        this.flagFirst = (value & 1) > 0;
        this.flagSecond = (value & 2) > 0;
        this.flagThird = (value & 4) > 0;

        // The fields are trimmed, so an all-blank field becomes empty, which toString, hasNoStops
        // and isUnknown treat as absent.
        this.originShort = middle.substring(1, 4).trim();
        this.originLong = middle.substring(4, 7).trim();

        value = Integer.parseInt(middle.substring(7, 8));
        this.flagFourth = (value & 1) > 0;
        this.flagFifth = (value & 2) > 0;
        this.flagSixth = (value & 4) > 0;

        this.destShort = middle.substring(8, 11).trim();
        this.destLong = middle.substring(11, 14).trim();

        value = Integer.parseInt(middle.substring(14, 15));
        this.flagSeventh = (value & 1) > 0;
        this.flagEighth = (value & 2) > 0;
        this.flagNinth = (value & 4) > 0;

        this.tokensB = new String[restLine.length() / 2];
        for (i = (this.tokensB.length - 1); i >= 0; i--)
        {
            this.tokensB[i] = restLine.substring((i * 2), (i * 2) + 2);
        }
    }

    /**
     * Verwijdert de aanduiding (voor) of (achter) achter een a of b.
     */
    public static String stripSideSuffix(String station)
    {
        // Only the four exact forms after 'a' or 'b' are replaced, e.g. "Xa (achter)" becomes
        // "Xa". A suffix after any other character stays, and a '(' at index 0 returns the code
        // unchanged.
        if (station.indexOf('(') > 0)
        {
            return station.replace("a (voor)", "a").replace("a (achter)", "a").replace("b (voor)", "b").replace("b (achter)", "b");
        }
        else
        {
            return station;
        }
    }

    @Override
    public final String toString()
    {
        // A default-constructed entry (prefix null) or variant 0 falls back to Object.toString.
        // Empty station fields print as '.' in the order originShort, destShort, originLong,
        // destLong, e.g. "AB-3 (X Y . . )".
        if (this.prefix != null && this.variant > 0)
        {
            //The entry is set
            String t = this.label();
            t += this.originShort.isEmpty() ? " (. " : " (" + this.originShort + " ";
            t += this.destShort.isEmpty() ? ". " : this.destShort + " ";
            t += this.originLong.isEmpty() ? ". " : this.originLong + " ";
            t += this.destLong.isEmpty() ? ". " : this.destLong + " ";
            t += ")";

            return t;
        }
        else
        {
            //From Object
            return super.toString();
        }
    }

    /**
     * Maakt de treinnaam
     */
    public final String label()
    {
        // Prefix "AB" and variant 3 give "AB-3".
        return this.prefix + "-" + this.variant;
    }

    /**
     * Geeft de verschuiving (het tweede cijfer min 5)
     */
    public final int getOffset()
    {
        return this.offset;
    }

    /**
     * Kijkt of beide korte of beide lange stationsaanduidingen leeg zijn
     */
    public final boolean hasNoStops()
    {
        // && binds tighter than ||, so this is true when both short fields or both long fields are
        // empty.
        return this.originShort.isEmpty() && this.destShort.isEmpty() || this.originLong.isEmpty() && this.destLong.isEmpty();
    }

    /**
     * Controleert een stationcode voor het vertrek van deze treinserie en geeft een waarde terug voor de plek in de matrix.
     * @param origin Het beginstation
     * @param series De code die in de lijsten gezocht wordt
     */
    public final int computeRank(String origin, String series)
    {
        // Returns 1 when origin contains '-' after its first character and 0 when no field
        // matches; otherwise it returns 6 or 9.
        int result = 1;
        int rank = 0;

        //De regelingencode bepaalt of de waarden 6 en 9 omgewisseld worden
        int alignment = 1;
        // tokensB is searched before tokensA, and alignment stays 1 when series is in neither
        // list.
        for (String s : this.tokensB)
        {
            if (s.equals(series))
            {
                alignment = this.mode;
                break;
            }
        }

        if (alignment == 1)
        {
            for (String s : this.tokensA)
            {
                if (s.equals(series))
                {
                    alignment = this.kind;
                    break;
                }
            }
        }

        origin = TimetableEntry.stripSideSuffix(origin);

        if (origin.indexOf('-') <= 0) //Geen tussenstation
        {
            // 'a' is removed before the suffixes, which turns " (achter)" into " (chter)"; that is
            // why the second pattern lacks the 'a'. Every 'a' and 'b' is removed, not only a
            // trailing one.
            if (this.destShort.replace("a", "").replace("b", "").replace(" (voor)", "").replace(" (chter)", "").equals(origin.replace("a", "").replace("b", "").replace(" (voor)", "").replace(" (chter)", "")))
            {
                // Later matches overwrite earlier ones: a long-field match gives 9 over a
                // short-field 6, and an originLong match sets result straight to 9.
                rank = 6;
            }

            if (this.originShort.replace("a", "").replace("b", "").replace(" (voor)", "").replace(" (chter)", "").equals(origin.replace("a", "").replace("b", "").replace(" (voor)", "").replace(" (chter)", "")))
            {
                rank = 6;
            }

            if (this.destLong.replace("a", "").replace("b", "").replace(" (voor)", "").replace(" (chter)", "").equals(origin.replace("a", "").replace("b", "").replace(" (voor)", "").replace(" (chter)", "")))
            {
                rank = 9;
            }

            if (this.originLong.replace("a", "").replace("b", "").replace(" (voor)", "").replace(" (chter)", "").equals(origin.replace("a", "").replace("b", "").replace(" (voor)", "").replace(" (chter)", "")))
            {
                result = 9;
            }
            else
            {
                result = rank;
            }

            // mode is never 1 and differs from kind for every letter the constructor recognises.
            // So the swap happens unless series was found in tokensB.
            if (this.mode != alignment)
            {
                if (result == 9)
                {
                    result = 6;
                }
                else if (result == 6)
                {
                    result = 9;
                }
            }
        }

        return result;
    }

    /**
     * Kijkt of de regel onvolledig is
     */
    public final boolean isUnknown()
    {
        // True for an unrecognised letter or when all four station fields are empty.
        return this.mode == 0 || this.kind == 0 || this.originShort.isEmpty() && this.originLong.isEmpty() && this.destShort.isEmpty() && this.destLong.isEmpty();
    }

    /**
     * Controleert een stationcode voor deze treinserie en geeft een waarde terug voor de plek in de matrix.
     * @param station Het te gebruiken station voor de controle
     */
    public final int matchRank(String station)
    {
        // Returns 0 for no match, kind for exactly one matching field, and 1 when two or more
        // fields match. The stages run from exact to loosest, and the first stage with a match
        // decides.
        int result = 0;
        int count = 0;

        station = TimetableEntry.stripSideSuffix(station);

        if (station.indexOf('-') > 0) //Er is een tussenstation
        {
            // Only the first two parts are used. The departure part is tried first, and the
            // arrival part only when the first gives 0.
            String[] stationCodes = station.split("-");
            result = matchRank(stationCodes[0]);

            if (result != 0)
            {
                return result;
            }

            //Controleer de aankomst
            return matchRank(stationCodes[1]);
        }

        //Geen tussenstation
        if (this.originShort.equals(station))
        {
            count++;
            result = this.kind;
        }

        if (this.originLong.equals(station))
        {
            count++;
            result = this.kind;
        }

        if (this.destShort.equals(station))
        {
            count++;
            result = this.kind;
        }

        if (this.destLong.equals(station))
        {
            count++;
            result = this.kind;
        }

        //Controleer for duplicates
        if (count > 1)
        {
            return 1;
        }
        else if (count > 0)
        {
            return result;
        }

        // Suffixes not preceded by 'a' or 'b' survive stripSideSuffix and are handled here.
        if (station.indexOf('(') > 0) //Aanduiding (voor) of (achter)
        {
            if (this.originShort.replace("a", "").replace("b", "").equals(station.replace(" (voor)", "").replace(" (achter)", "")))
            {
                count++;
                result = this.kind;
            }

            if (this.originLong.replace("a", "").replace("b", "").equals(station.replace(" (voor)", "").replace(" (achter)", "")))
            {
                count++;
                result = this.kind;
            }

            if (this.destShort.replace("a", "").replace("b", "").equals(station.replace(" (voor)", "").replace(" (achter)", "")))
            {
                count++;
                result = this.kind;
            }

            if (this.destLong.replace("a", "").replace("b", "").equals(station.replace(" (voor)", "").replace(" (achter)", "")))
            {
                count++;
                result = this.kind;
            }

            //Controleer for duplicates
            if (count > 1)
            {
                return 1;
            }
            else if (count > 0)
            {
                return result;
            }
        }

        // This needs an 'a' or 'b' after the first character. Both letters are removed from the
        // whole station code before comparing.
        if (station.indexOf('a') > 0 || station.indexOf('b') > 0) //Aanduiding a of b
        {
            if (this.originShort.equals(station.replace("a", "").replace("b", "")))
            {
                count++;
                result = this.kind;
            }

            if (this.originLong.equals(station.replace("a", "").replace("b", "")))
            {
                count++;
                result = this.kind;
            }

            if (this.destShort.equals(station.replace("a", "").replace("b", "")))
            {
                count++;
                result = this.kind;
            }

            if (this.destLong.equals(station.replace("a", "").replace("b", "")))
            {
                count++;
                result = this.kind;
            }

            //Controleer for duplicates
            if (count > 1)
            {
                return 1;
            }
            else if (count > 0)
            {
                return result;
            }
        }

        if (this.originShort.replace("a", "").replace("b", "").replace(" (voor)", "").replace(" (achter)", "").equals(station))
        {
            count++;
            result = this.kind;
        }

        if (this.originLong.replace("a", "").replace("b", "").replace(" (voor)", "").replace(" (achter)", "").equals(station))
        {
            count++;
            result = this.kind;
        }

        if (this.destShort.replace("a", "").replace("b", "").replace(" (voor)", "").replace(" (achter)", "").equals(station))
        {
            count++;
            result = this.kind;
        }

        if (this.destLong.replace("a", "").replace("b", "").replace(" (voor)", "").replace(" (achter)", "").equals(station))
        {
            count++;
            result = this.kind;
        }

        //Controleer for duplicates
        if (count > 1)
        {
            return 1;
        }
        else if (count > 0)
        {
            return result;
        }

        return 0;
    }

    /**
     * Controleert een stationcode voor dit traject.
     * @param station Het te gebruiken station voor de controle
     * @param direction Kiest tussen de korte en de lange aanduidingen
     */
    public final boolean matchesDirectionOne(String station, boolean direction)
    {
        station = TimetableEntry.stripSideSuffix(station);
        // True when station is one end of the chosen pair but not the other, so an entry with
        // equal ends never matches. direction false uses the short fields and true the long ones.
        return (!direction && !this.destShort.equals(station) && this.originShort.equals(station)) || (direction && !this.originLong.equals(station) && this.destLong.equals(station));
    }

    /**
     * Controleert een stationcode voor dit traject.
     * @param station Het te gebruiken station voor de controle
     * @param direction Kiest tussen de korte en de lange aanduidingen
     */
    public final boolean matchesDirectionTwo(String station, boolean direction)
    {
        station = TimetableEntry.stripSideSuffix(station);
        return (!direction && !this.originShort.equals(station) && this.destShort.equals(station)) || (direction && !this.destLong.equals(station) && this.originLong.equals(station));
    }

    /**
     * Controleert een stationcode voor dit traject.
     * @param station Het te gebruiken station voor de controle
     * @param direction Kiest tussen de lange en de korte aanduidingen
     */
    public final boolean matchesDirectionThree(String station, boolean direction)
    {
        station = TimetableEntry.stripSideSuffix(station);
        return (!direction && !this.destLong.equals(station) && this.originLong.equals(station)) || (direction && !this.originShort.equals(station) && this.destShort.equals(station));
    }

    /**
     * Controleert een stationcode voor dit traject.
     * @param station Het te gebruiken station voor de controle
     * @param direction Kiest tussen de lange en de korte aanduidingen
     */
    public final boolean matchesDirectionFour(String station, boolean direction)
    {
        station = TimetableEntry.stripSideSuffix(station);
        return (!direction && !this.originLong.equals(station) && this.destLong.equals(station)) || (direction && !this.destShort.equals(station) && this.originShort.equals(station));
    }

    /**
     * Controleert of de code in de tweede lijst voorkomt.
     * @param reference De te controleren code
     */
    public final boolean hasToken(String reference)
    {
        // A null or empty reference gives false, and only tokensB is searched.
        if (reference != null && !reference.isEmpty() && this.tokensB != null && this.tokensB.length > 0)
        {
            for (String t : this.tokensB)
            {
                if (t.equals(reference))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Controleert een stationcode voor de aankomst van deze treinserie en geeft een waarde terug voor de plek in de matrix.
     * @param endingStation Het eindstation
     * @param series De code die in de lijsten gezocht wordt
     */
    public final int computeAltRank(String endingStation, String series)
    {
        // This mirrors computeRank: tokensA is searched first, short fields give 9, long fields
        // give 6, and the swap depends on kind.
        int result = 1;
        int rank = 0;

        //De regelingencode bepaalt of de waarden 6 en 9 omgewisseld worden
        int alignment = 1;
        for (String s : this.tokensA)
        {
            if (s.equals(series))
            {
                alignment = this.kind;
                break;
            }
        }

        if (alignment == 1)
        {
            for (String s : this.tokensB)
            {
                if (s.equals(series))
                {
                    alignment = this.mode;
                    break;
                }
            }
        }

        endingStation = TimetableEntry.stripSideSuffix(endingStation);

        if (endingStation.indexOf('-') <= 0) //Geen tussenstation
        {
            if (this.destShort.replace("a", "").replace("b", "").replace(" (voor)", "").replace(" (chter)", "").equals(endingStation.replace("a", "").replace("b", "").replace(" (voor)", "").replace(" (chter)", "")))
            {
                rank = 9;
            }

            if (this.originShort.replace("a", "").replace("b", "").replace(" (voor)", "").replace(" (chter)", "").equals(endingStation.replace("a", "").replace("b", "").replace(" (voor)", "").replace(" (chter)", "")))
            {
                rank = 9;
            }

            if (this.destLong.replace("a", "").replace("b", "").replace(" (voor)", "").replace(" (chter)", "").equals(endingStation.replace("a", "").replace("b", "").replace(" (voor)", "").replace(" (chter)", "")))
            {
                rank = 6;
            }

            if (this.originLong.replace("a", "").replace("b", "").replace(" (voor)", "").replace(" (chter)", "").equals(endingStation.replace("a", "").replace("b", "").replace(" (voor)", "").replace(" (chter)", "")))
            {
                result = 6;
            }
            else
            {
                result = rank;
            }

            // kind lies in 2–5 for recognised letters and differs from mode, so the swap happens
            // unless series was found in tokensA.
            if (this.kind != alignment)
            {
                if (result == 9)
                {
                    result = 6;
                }
                else if (result == 6)
                {
                    result = 9;
                }
            }
        }

        return result;
    }
}
