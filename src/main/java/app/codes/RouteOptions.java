/*
 * Reads menu flags from a JSON object into booleans, plus a list of station names from the
 * "MenuNietUitgestapt" array. Keys are read in a fixed order with getBoolean and getJSONArray,
 * which throw on a missing key. The first failure is printed, and every flag after it stays false.
 * toString writes the values back under the same JSON key names and in the same order.
 */
package app.codes;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RouteOptions {
    public boolean alternativeRoute;
    public boolean changeDestination;
    public boolean checkedInTooLate;
    public boolean firstTrainIsBus;
    public boolean help;
    public ArrayList list;
    public ArrayList notAlightedStations;
    public boolean notTransferChecked;
    public boolean noTransferCheck;
    public boolean missedTrainAtStation;
    public boolean missedTransfer;
    public boolean previousTransferMade;
    public boolean stayOnBoard;
    public boolean trainMissed;
    public boolean transferMissed;
    public boolean transferOtherwise;

    public RouteOptions(JSONObject jsonObject) {
        try {
            this.alternativeRoute = jsonObject.getBoolean("MenuAlternatieveRoute");
            this.missedTrainAtStation = jsonObject.getBoolean("MenuGaTreinMissen");
            this.trainMissed = jsonObject.getBoolean("MenuTreinGemist");
            this.firstTrainIsBus = jsonObject.getBoolean("EersteTreinIsBus");
            this.stayOnBoard = jsonObject.getBoolean("MenuGaNietUitstappen");
            // If this key is missing, the exception also skips the list creation, so
            // notAlightedStations stays null.
            JSONArray jSONArray = jsonObject.getJSONArray("MenuNietUitgestapt");
            int length = jSONArray.length();
            // The list is made only after the array was found. toString checks for null because an
            // earlier failure leaves it unset.
            this.notAlightedStations = new ArrayList();
            for (int i = 0; i < length; i++) {
                this.notAlightedStations.add(jSONArray.getString(i));
            }
            this.missedTransfer = jsonObject.getBoolean("MenuGaOverstapMissen");
            this.transferMissed = jsonObject.getBoolean("MenuOverstapGemist");
            this.previousTransferMade = jsonObject.getBoolean("MenuOverstapVorigeGehaald");
            this.transferOtherwise = jsonObject.getBoolean("MenuEldersOverstappen");
            this.checkedInTooLate = jsonObject.getBoolean("MenuTeLaatIngecheckt");
            this.noTransferCheck = jsonObject.getBoolean("MenuGaNietOverchecken");
            this.notTransferChecked = jsonObject.getBoolean("MenuNietOvergecheckt");
            this.changeDestination = jsonObject.getBoolean("MenuWijzigBestemming");
            this.help = jsonObject.getBoolean("MenuHelp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (this.notAlightedStations != null) {
            boolean first = true;
            Iterator it = this.notAlightedStations.iterator();
            while (it.hasNext()) {
                String naam = (String) it.next();
                // first puts commas only between names, so two names A and B give "A","B" inside
                // the brackets.
                if (first) {
                    first = false;
                } else {
                    stringBuilder.append(",");
                }
                stringBuilder.append("\"");
                stringBuilder.append(naam);
                stringBuilder.append("\"");
            }
        }
        // Flags appear in the order they are parsed, each under its JSON key.
        return "{MenuAlternatieveRoute=" + this.alternativeRoute + ", MenuGaTreinMissen=" + this.missedTrainAtStation + ", MenuTreinGemist=" + this.trainMissed + ", EersteTreinIsBus=" + this.firstTrainIsBus + ", MenuGaNietUitstappen=" + this.stayOnBoard + ", MenuNietUitgestapt=[" + stringBuilder + "], MenuGaOverstapMissen=" + this.missedTransfer + ", MenuOverstapGemist=" + this.transferMissed + ", MenuOverstapVorigeGehaald=" + this.previousTransferMade + ", MenuEldersOverstappen=" + this.transferOtherwise + ", MenuTeLaatIngecheckt=" + this.checkedInTooLate + ", MenuGaNietOverchecken=" + this.noTransferCheck + ", MenuNietOvergecheckt=" + this.notTransferChecked + ", MenuWijzigBestemming=" + this.changeDestination + ", MenuHelp=" + this.help + "}";
    }

    /**
     * The empty constructor leaves every flag false and both lists null.
     */
    public RouteOptions() {}
}
