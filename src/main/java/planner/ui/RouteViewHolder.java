package planner.ui;

import recycler.ItemHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one favorite row, filled in by FavoritesAdapter.onCreateViewHolder.
 */
public final class RouteViewHolder extends ItemHolder {
  public ImageView iconView;

  public TextView arrivalView;

  public TextView transferView;

  public TextView departureView;

  public RouteViewHolder(View view) {
    super(view);
  }
}
