/*
 * Shows a menu of actions for a trip in progress and reports the chosen one back to the screen
 * that started it. A RouteOptions object parsed from the "menuOpties" JSON extra decides which
 * buttons are visible, and a group whose conditions are all off is hidden as a whole. Each station
 * in notAlightedStations gets its own generated button. Every button except the back button is
 * wired to onClick, which returns the button's id and, for station buttons, the station name with
 * RESULT_OK and closes the screen.
 */
package nl.telvodex.planner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import app.codes.RouteOptions;
import app.codes.Station;
import app.codes.StationRegistry;

import handler.ClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class OnderwegActiesActivity extends Activity implements View.OnClickListener {
    /**
     * Starts from the no-argument RouteOptions, so the checks below have an object even without a
     * usable extra.
     */
    public RouteOptions options;
    public OnderwegActiesActivity self;

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131492897);
        this.self = this;
        this.options = new RouteOptions();
        if (getIntent().getExtras() != null) {
            try {
                // If the extra is absent, null or not valid JSON, the default options from above
                // are kept; a parse failure is only logged.
                String string = getIntent().getExtras().getString("menuOpties");
                if (string != null) {
                    this.options = new RouteOptions(new JSONObject(string));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Station codes are looked up in the registry's byCode map, and an unknown code adds null,
        // which the button loop below skips. list is only filled under this condition, and the
        // loop below checks the same condition before using it.
        if (this.options.notAlightedStations != null && this.options.notAlightedStations.size() > 0) {
            HashMap byCode = StationRegistry.getInstance().byCode;
            this.options.list = new ArrayList();
            for (String code : (ArrayList<String>) this.options.notAlightedStations) {
                this.options.list.add((Station) byCode.get(code));
            }
        }
        Button backButton = (Button) findViewById(2131296339);
        if (backButton != null) {
            // The back button is handled by ClickListener, not by onClick below.
            backButton.setOnClickListener(new ClickListener(3, this));
        }
        Button otherRouteButton = (Button) findViewById(2131296336);
        if (otherRouteButton != null) {
            otherRouteButton.setOnClickListener(this);
        }
        Button missingTrainButton = (Button) findViewById(2131296396);
        if (missingTrainButton != null) {
            missingTrainButton.setOnClickListener(this);
            // missedTrainAtStation and trainMissed each show one button of a pair: the first
            // without firstTrainIsBus, the second with it. For example, missedTrainAtStation with
            // firstTrainIsBus hides this button and shows the one two blocks below.
            if (!this.options.missedTrainAtStation || this.options.firstTrainIsBus) {
                missingTrainButton.setVisibility(View.GONE);
            }
        }
        Button missedTrainButton = (Button) findViewById(2131296614);
        if (missedTrainButton != null) {
            missedTrainButton.setOnClickListener(this);
            if (!this.options.trainMissed || this.options.firstTrainIsBus) {
                missedTrainButton.setVisibility(View.GONE);
            }
        }
        Button missingBusButton = (Button) findViewById(2131296392);
        if (missingBusButton != null) {
            missingBusButton.setOnClickListener(this);
            if (!this.options.missedTrainAtStation || !this.options.firstTrainIsBus) {
                missingBusButton.setVisibility(View.GONE);
            }
        }
        Button missedBusButton = (Button) findViewById(2131296346);
        if (missedBusButton != null) {
            missedBusButton.setOnClickListener(this);
            if (!this.options.trainMissed || !this.options.firstTrainIsBus) {
                missedBusButton.setVisibility(View.GONE);
            }
        }
        Button stayOnBoardButton = (Button) findViewById(2131296394);
        if (stayOnBoardButton != null) {
            stayOnBoardButton.setOnClickListener(this);
            if (!this.options.stayOnBoard) {
                stayOnBoardButton.setVisibility(View.GONE);
            }
        }
        // Station buttons are added to the group in the order of notAlightedStations.
        if (this.options.notAlightedStations != null && this.options.notAlightedStations.size() > 0) {
            LinearLayout stationsGroup = (LinearLayout) findViewById(2131296456);
            if (stationsGroup != null) {
                Iterator it = this.options.list.iterator();
                while (it.hasNext()) {
                    Station station = (Station) it.next();
                    if (station == null)
                        continue;
                    // Each station gets a freshly inflated button with a generated id, so its id
                    // differs from run to run; the station name in the tag is what identifies it
                    // in the result.
                    Button stationButton = (Button) LayoutInflater.from(this.self).inflate(2131492906, (ViewGroup) null);
                    stationButton.setId(View.generateViewId());
                    stationButton.setTag(station.name);
                    stationButton.setText(getString(2131755056) + ": " + station.name);
                    stationButton.setOnClickListener(this);
                    stationsGroup.addView(stationButton);
                }
            }
        }
        // The train group is hidden only when none of its flags is set and there are no
        // not-alighted stations. firstTrainIsBus is not checked here, since whichever of a
        // train/bus pair applies is visible whenever its flag is set.
        if (!this.options.missedTrainAtStation && !this.options.trainMissed && !this.options.stayOnBoard && (this.options.notAlightedStations == null || this.options.notAlightedStations.size() == 0)) {
            LinearLayout trainGroup = (LinearLayout) findViewById(2131296430);
            if (trainGroup != null) {
                trainGroup.setVisibility(View.GONE);
            }
        }
        Button missingTransferButton = (Button) findViewById(2131296395);
        if (missingTransferButton != null) {
            missingTransferButton.setOnClickListener(this);
            if (!this.options.missedTransfer) {
                missingTransferButton.setVisibility(View.GONE);
            }
        }
        Button missedTransferButton = (Button) findViewById(2131296472);
        if (missedTransferButton != null) {
            missedTransferButton.setOnClickListener(this);
            if (!this.options.transferMissed) {
                missedTransferButton.setVisibility(View.GONE);
            }
        }
        Button previousTransferMadeButton = (Button) findViewById(2131296471);
        if (previousTransferMadeButton != null) {
            previousTransferMadeButton.setOnClickListener(this);
            if (!this.options.previousTransferMade) {
                previousTransferMadeButton.setVisibility(View.GONE);
            }
        }
        Button transferOtherwiseButton = (Button) findViewById(2131296378);
        if (transferOtherwiseButton != null) {
            transferOtherwiseButton.setOnClickListener(this);
            if (!this.options.transferOtherwise) {
                transferOtherwiseButton.setVisibility(View.GONE);
            }
        }
        // The transfer group is hidden only when all four transfer flags are false.
        if (!this.options.missedTransfer && !this.options.transferMissed && !this.options.previousTransferMade && !this.options.transferOtherwise) {
            LinearLayout transferGroup = (LinearLayout) findViewById(2131296473);
            if (transferGroup != null) {
                transferGroup.setVisibility(View.GONE);
            }
        }
        Button checkedInTooLateButton = (Button) findViewById(2131296568);
        if (checkedInTooLateButton != null) {
            checkedInTooLateButton.setOnClickListener(this);
            if (!this.options.checkedInTooLate) {
                checkedInTooLateButton.setVisibility(View.GONE);
            }
        }
        Button noTransferCheckButton = (Button) findViewById(2131296393);
        if (noTransferCheckButton != null) {
            noTransferCheckButton.setOnClickListener(this);
            if (!this.options.noTransferCheck) {
                noTransferCheckButton.setVisibility(View.GONE);
            }
        }
        Button notTransferCheckedButton = (Button) findViewById(2131296455);
        if (notTransferCheckedButton != null) {
            notTransferCheckedButton.setOnClickListener(this);
            if (!this.options.notTransferChecked) {
                notTransferCheckedButton.setVisibility(View.GONE);
            }
        }
        // Likewise, the check-in group is hidden only when all three of its flags are false.
        if (!this.options.checkedInTooLate && !this.options.noTransferCheck && !this.options.notTransferChecked) {
            LinearLayout checkInGroup = (LinearLayout) findViewById(2131296469);
            if (checkInGroup != null) {
                checkInGroup.setVisibility(View.GONE);
            }
        }
        // The highlight-station, refresh and help buttons have no visibility condition here and
        // are always wired to onClick.
        Button highlightStationButton = (Button) findViewById(2131296546);
        if (highlightStationButton != null) {
            highlightStationButton.setOnClickListener(this);
        }
        Button changeDestinationButton = (Button) findViewById(2131296655);
        if (changeDestinationButton != null) {
            changeDestinationButton.setOnClickListener(this);
            if (!this.options.changeDestination) {
                changeDestinationButton.setVisibility(View.GONE);
            }
        }
        Button refreshButton = (Button) findViewById(2131296643);
        if (refreshButton != null) {
            refreshButton.setOnClickListener(this);
        }
        Button helpButton = (Button) findViewById(2131296401);
        if (helpButton != null) {
            helpButton.setOnClickListener(this);
        }
    }

    /**
     * Every result carries the clicked view's id under "button": a layout id for fixed buttons and
     * a generated id for station buttons. When a tag is present, it is cast to String and sent as
     * "stationsNaam", so only the station buttons set here are expected to carry a tag.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("button", view.getId());
        Object tag = view.getTag();
        if (tag != null) {
            intent.putExtra("stationsNaam", (String) tag);
        }
        // RESULT_OK is set before finish() so the caller receives this intent in its
        // onActivityResult.
        setResult(RESULT_OK, intent);
        finish();
    }
}
