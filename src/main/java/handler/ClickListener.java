package handler;

import android.app.Activity;
import android.view.View;

import app.codes.Connection;
import app.codes.DateTime;

import nl.telvodex.planner.PlannerActivity;

import planner.ui.RouteViewHolder;

/**
 * kind 4: a favourite row of PlannerActivity. Every other kind (2 HetKloptNietActivity, 3
 * OnderwegActiesActivity, 5 WijzigBestemmingActivity) is a cancel button that closes its screen.
 */
public final class ClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public ClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 4:
                PlannerActivity planner = (PlannerActivity) target;
                // The row view carries its holder as tag, see FavoritesAdapter.onCreateViewHolder.
                Connection favorite = planner.favoriteConnections.get(((RouteViewHolder) view.getTag()).getAdapterPosition());
                planner.fromField.setText(favorite.from.name);
                if (favorite.via != null) {
                    if (planner.viaField.getVisibility() == View.GONE) {
                        planner.viaButton.performClick();
                    }
                    planner.viaField.setText(favorite.via.name);
                }
                planner.toField.setText(favorite.to.name);
                // The favourite's time (hhmm) on the chosen date, then planned as with buttonDate.
                planner.dateTime = new DateTime(planner.dateTime.date, favorite.duration);
                planner.updateDateLabel();
                planner.dateButton.performClick();
                break;
            default:
                ((Activity) target).finish();
                break;
        }
    }
}
