package app.codes;

/**
 * Een station, ontleed uit een gecodeerde regel.
 */
public final class Station
{
    /**
     * Coördinaat uit de tekens 2 en 3, vanaf 47.
     */
    public final float latitude;

    /**
     * Coördinaat uit de tekens 4 en 5, vanaf 2.
     */
    public final float longitude;

    /**
     * De eerste twee tekens: de code van het station.
     */
    public final String prefix;

    /**
     * De tekens vóór het eerste cijfer na de coördinaten. Kan leeg zijn.
     */
    public final String stationNumber;

    /**
     * Waar als het cijfer na stationNumber een 8 is.
     */
    public final boolean flagSpecial;

    /**
     * De naam van het station.
     */
    public final String name;

    public Station(String rawValue)
    {
        char majorVal;
        char minorVal;
        this.prefix = rawValue.substring(0, 2);

        majorVal = rawValue.charAt(2);
        minorVal = rawValue.charAt(3);
        // Two characters form a base-95 number counted from space. For example, '!' then ' ' give
        // 95, so 47 + 95 / 902.5 ≈ 47.105. Printable ASCII keeps the number between 0 and 9024,
        // about 10 above the base.
        this.latitude = 47 + ((float)((minorVal - 32) + (((majorVal - 32) * 95))) / 902.5f);

        majorVal = rawValue.charAt(4);
        minorVal = rawValue.charAt(5);
        this.longitude = 2 + ((float)((minorVal - 32) + (((majorVal - 32) * 95))) / 902.5f);

        rawValue = rawValue.substring(6);

        int i;
        int j = rawValue.length();
        for (i = 0; i < j; i++)
        {
            if (rawValue.charAt(i) >= '0' && rawValue.charAt(i) <= '9')
            {
                break;
            }
        }

        this.stationNumber = rawValue.substring(0, i);
        // 56 is '8'. A digit must follow the coordinates; without one, charAt(i) throws
        // StringIndexOutOfBoundsException.
        this.flagSpecial = (rawValue.charAt(i) == 56);

        this.name = rawValue.substring(i + 1);
    }

    /**
     * Controleert een stationcode.
     * @param code De te controleren code
     */
    public final boolean matchesCode(String code)
    {
        // Null, empty or flagSpecial always gives false. The prefix is compared ignoring case, and
        // stationNumber against the upper-cased input.
        return !(code == null || code.isEmpty() || this.flagSpecial) && ((code.equalsIgnoreCase(this.prefix)) || (!this.stationNumber.isEmpty() && this.stationNumber.equals(code.toUpperCase())));
    }

    public final String getStationNumber()
    {
        return this.stationNumber == null ? "??" : this.stationNumber;
    }

    @Override
    public final String toString()
    {
        if (this.name == null || this.prefix == null || this.stationNumber == null)
        {
            return super.toString();
        }
        else
        {
            return this.name + " (" + this.prefix + "/" + this.stationNumber + ")";
        }
    }
}
