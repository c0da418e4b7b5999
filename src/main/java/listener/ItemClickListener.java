package listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.codes.Leg;
import app.codes.Station;

import nl.telvodex.planner.HuidigeTreinActivity;
import nl.telvodex.planner.R;

/**
 * kind 1: a correction of HetKloptNietActivity goes back to the caller. kind 2: a train of
 * HuidigeTreinActivity is planned from. kind 3: a station of StationUitlichtenActivity goes back
 * to OnderwegActivity as "via".
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {

    public final int kind;
    public final Object target;

    public ItemClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent result = new Intent();
        switch (kind) {
            case 1:
                result.putExtra("correctie", parent.getItemAtPosition(position).toString());
                break;
            case 2:
                HuidigeTreinActivity huidigeTrein = (HuidigeTreinActivity) target;
                huidigeTrein.trainData = (Leg) parent.getItemAtPosition(position);
                // the answer goes on through the screen's DialogClickListener(1)
                new AlertDialog.Builder(huidigeTrein).setMessage(R.string.huidige_trein_plannen)
                        .setPositiveButton(android.R.string.ok, huidigeTrein.callback).show();
                return;
            default:
                result.putExtra("via", ((Station) parent.getItemAtPosition(position)).prefix);
                break;
        }
        ((Activity) target).setResult(Activity.RESULT_OK, result);
        ((Activity) target).finish();
    }
}
