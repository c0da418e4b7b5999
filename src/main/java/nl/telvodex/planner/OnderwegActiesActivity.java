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

/**
 * Menu of actions during a trip. The caller passes the options as JSON in "menuOpties". The chosen
 * button comes back as a result and the screen closes.
 */
public class OnderwegActiesActivity extends Activity implements View.OnClickListener {
    public RouteOptions options;
    public OnderwegActiesActivity self;

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131492897);
        this.self = this;
        // Options default to an empty RouteOptions when there are no extras, no "menuOpties", or
        // the JSON fails to parse.
        this.options = new RouteOptions();
        if (getIntent().getExtras() != null) {
            try {
                String string = getIntent().getExtras().getString("menuOpties");
                if (string != null) {
                    this.options = new RouteOptions(new JSONObject(string));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Station names are looked up in StationRegistry and stored in options.list in their
        // original order; the buttons further down are built from that list.
        ArrayList arrayList = this.options.notAlightedStations;
        if (arrayList != null && arrayList.size() > 0) {
            HashMap hashMap = StationRegistry.getInstance().byCode;
            RouteOptions routeOptions = this.options;
            routeOptions.list = new ArrayList();
            for (String str : (ArrayList<String>) routeOptions.notAlightedStations) {
                this.options.list.add((Station) hashMap.get(str));
            }
        }
        Button button = (Button) findViewById(2131296339);
        if (button != null) {
            // This button has its own listener, so it does not return a result through onClick.
            button.setOnClickListener(new ClickListener(3, this));
        }
        Button button2 = (Button) findViewById(2131296336);
        if (button2 != null) {
            button2.setOnClickListener(this);
        }
        Button button3 = (Button) findViewById(2131296396);
        if (button3 != null) {
            button3.setOnClickListener(this);
            RouteOptions routeOptions2 = this.options;
            // missedTrainAtStation and trainMissed each show one button of a pair: the first
            // without firstTrainIsBus, the second with it. For example, missedTrainAtStation with
            // firstTrainIsBus hides this button and shows the one two blocks below.
            if (!routeOptions2.missedTrainAtStation || routeOptions2.firstTrainIsBus) {
                button3.setVisibility(8);
            }
        }
        Button button4 = (Button) findViewById(2131296614);
        if (button4 != null) {
            button4.setOnClickListener(this);
            RouteOptions routeOptions3 = this.options;
            if (!routeOptions3.trainMissed || routeOptions3.firstTrainIsBus) {
                button4.setVisibility(8);
            }
        }
        Button button5 = (Button) findViewById(2131296392);
        if (button5 != null) {
            button5.setOnClickListener(this);
            RouteOptions routeOptions4 = this.options;
            if (!routeOptions4.missedTrainAtStation || !routeOptions4.firstTrainIsBus) {
                button5.setVisibility(8);
            }
        }
        Button button6 = (Button) findViewById(2131296346);
        if (button6 != null) {
            button6.setOnClickListener(this);
            RouteOptions routeOptions5 = this.options;
            if (!routeOptions5.trainMissed || !routeOptions5.firstTrainIsBus) {
                button6.setVisibility(8);
            }
        }
        Button button7 = (Button) findViewById(2131296394);
        if (button7 != null) {
            button7.setOnClickListener(this);
            if (!this.options.stayOnBoard) {
                button7.setVisibility(8);
            }
        }
        ArrayList arrayList2 = this.options.notAlightedStations;
        if (arrayList2 != null && arrayList2.size() > 0) {
            LinearLayout linearLayout = (LinearLayout) findViewById(2131296456);
            if (linearLayout != null) {
                Iterator it = this.options.list.iterator();
                while (it.hasNext()) {
                    Station station = (Station) it.next();
                    if (station == null)
                        continue;
                    // Inflating with a null parent ignores the root's layout attributes; addView
                    // then applies the LinearLayout defaults.
                    Button button8 = (Button) LayoutInflater.from(this.self).inflate(2131492906, (ViewGroup) null);
                    // Generated ids differ between runs, so a caller recognises a station button
                    // by its "stationsNaam" extra, not by its id.
                    button8.setId(View.generateViewId());
                    // The tag carries the station name back to onClick.
                    button8.setTag(station.name);
                    button8.setText(getString(2131755056) + ": " + station.name);
                    button8.setOnClickListener(this);
                    linearLayout.addView(button8);
                }
            }
        }
        RouteOptions routeOptions6 = this.options;
        // This group is hidden when none of the first three options is set and no stations are
        // listed.
        if (!routeOptions6.missedTrainAtStation && !routeOptions6.trainMissed && !routeOptions6.stayOnBoard && ((arrayList = routeOptions6.notAlightedStations) == null || arrayList.size() == 0)) {
            LinearLayout linearLayout2 = (LinearLayout) findViewById(2131296430);
            if (linearLayout2 != null) {
                linearLayout2.setVisibility(8);
            }
        }
        Button button9 = (Button) findViewById(2131296395);
        if (button9 != null) {
            button9.setOnClickListener(this);
            if (!this.options.missedTransfer) {
                button9.setVisibility(8);
            }
        }
        Button button10 = (Button) findViewById(2131296472);
        if (button10 != null) {
            button10.setOnClickListener(this);
            if (!this.options.transferMissed) {
                button10.setVisibility(8);
            }
        }
        Button button11 = (Button) findViewById(2131296471);
        if (button11 != null) {
            button11.setOnClickListener(this);
            if (!this.options.previousTransferMade) {
                button11.setVisibility(8);
            }
        }
        Button button12 = (Button) findViewById(2131296378);
        if (button12 != null) {
            button12.setOnClickListener(this);
            if (!this.options.transferOtherwise) {
                button12.setVisibility(8);
            }
        }
        RouteOptions routeOptions7 = this.options;
        if (!routeOptions7.missedTransfer && !routeOptions7.transferMissed && !routeOptions7.previousTransferMade && !routeOptions7.transferOtherwise) {
            LinearLayout linearLayout3 = (LinearLayout) findViewById(2131296473);
            if (linearLayout3 != null) {
                linearLayout3.setVisibility(8);
            }
        }
        Button button13 = (Button) findViewById(2131296568);
        if (button13 != null) {
            button13.setOnClickListener(this);
            if (!this.options.checkedInTooLate) {
                button13.setVisibility(8);
            }
        }
        Button button14 = (Button) findViewById(2131296393);
        if (button14 != null) {
            button14.setOnClickListener(this);
            if (!this.options.noTransferCheck) {
                button14.setVisibility(8);
            }
        }
        Button button15 = (Button) findViewById(2131296455);
        if (button15 != null) {
            button15.setOnClickListener(this);
            if (!this.options.notTransferChecked) {
                button15.setVisibility(8);
            }
        }
        RouteOptions routeOptions8 = this.options;
        if (!routeOptions8.checkedInTooLate && !routeOptions8.noTransferCheck && !routeOptions8.notTransferChecked) {
            LinearLayout linearLayout4 = (LinearLayout) findViewById(2131296469);
            if (linearLayout4 != null) {
                linearLayout4.setVisibility(8);
            }
        }
        // This button and the last two have no option flag and are always shown when present.
        Button button16 = (Button) findViewById(2131296546);
        if (button16 != null) {
            button16.setOnClickListener(this);
        }
        Button button17 = (Button) findViewById(2131296655);
        if (button17 != null) {
            button17.setOnClickListener(this);
            if (!this.options.changeDestination) {
                button17.setVisibility(8);
            }
        }
        Button button18 = (Button) findViewById(2131296643);
        if (button18 != null) {
            button18.setOnClickListener(this);
        }
        Button button19 = (Button) findViewById(2131296401);
        if (button19 != null) {
            button19.setOnClickListener(this);
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("button", view.getId());
        Object tag = view.getTag();
        if (tag != null) {
            intent.putExtra("stationsNaam", (String) tag);
        }
        // The result is set before finish() so the caller receives it.
        setResult(-1, intent);
        finish();
    }
}
