/*
 * Holds the icon and three text views of one favorites row, looked up once by FavoritesAdapter
 * when the holder is created.
 */
package planner.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class RouteViewHolder extends RecyclerView.ViewHolder {
  public ImageView iconView;

  public TextView arrivalView;

  public TextView transferView;

  public TextView departureView;

  public RouteViewHolder(View view) {
    super(view);
  }
}
