/*
 * Dispatches a click by the action code given at construction: 0 opens OnderwegActiesActivity for
 * a result with the travel settings as text, 1 hides knopVorige and refreshes live info, 2 sends
 * the travel request, and any other code advances weergaveModus through its cycle.
 */
package advice;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import nl.telvodex.planner.OnderwegActiesActivity;
import nl.telvodex.planner.OnderwegActivity;

public final class ActionClickListener implements View.OnClickListener {
  public final int action;
  public final OnderwegActivity activity;

  public ActionClickListener(OnderwegActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override public final void onClick(View v) {
    OnderwegActivity activity = this.activity;
    switch (action) {
      case 0:
        Intent i = new Intent(activity, OnderwegActiesActivity.class);
        i.putExtra("menuOpties", activity.reisInstellingen.toString());
        // Request code 3 lets the activity tell this result apart from the code 2 that
        // OnderwegFetchTask uses on the same activity.
        activity.startActivityForResult(i, 3);
        break;
      case 1:
        activity.knopVorige.setVisibility(View.INVISIBLE);
        activity.haalActueleInfo(false);
        break;
      case 2:
        ArrayList list = OnderwegActivity.treinSoorten;
        activity.verzendReisVerzoek();
        break;
      default:
        // cycle to the next display mode
        switch (activity.weergaveModus - 1) {
          // Maps mode 1 to mode 2, 2 to 3 and 3 to 1; any other mode leaves weergaveModus
          // unchanged.
          case 0:
            activity.weergaveModus = 2;
            break;
          case 1:
            activity.weergaveModus = 3;
            break;
          case 2:
            activity.weergaveModus = 1;
        }
        // Runs after every cycle step, including modes outside 1 to 3 that the inner switch leaves
        // unchanged.
        activity.updateZichtbaarheid();
    }
  }
}
