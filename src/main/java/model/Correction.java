package model;

/**
 * One stretch between two stations on which the user can report that the train does not run.
 */
public class Correction {
    public String train;
    public boolean fromIsDeparture;
    public String from;
    public boolean stopsShort;
    public String to;
    public boolean toIsEnd;

    // de trein, of het traject bij het vertrekstation begint, het beginstation, of de trein
    // daar ophoudt, het eindstation van het traject en of dat het eindstation van de trein is
    public Correction(String train, boolean fromIsDeparture, String from, boolean stopsShort, String to, boolean toIsEnd) {
        this.train = train;
        this.fromIsDeparture = fromIsDeparture;
        this.from = from;
        this.stopsShort = stopsShort;
        this.to = to;
        this.toIsEnd = toIsEnd;
    }

    // De tekst in de lijst, bijvoorbeeld "IC3045: Utrecht Centraal - Amsterdam Centraal (eindstation)"
    @Override
    public String toString() {
        return train + ": " + from + (fromIsDeparture ? " (vertrekstation)" : "") + " - " + to
                + (toIsEnd ? " (eindstation)" : "") + (stopsShort ? ", rijdt niet verder" : "");
    }
}
