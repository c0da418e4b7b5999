package planner.ui;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Touch callback for the favorites list. It keeps the adapter it acts on; a row swiped either way
 * is removed.
 */
public final class FavoriteSwipeHelper extends ItemTouchHelper.SimpleCallback {

  public final FavoritesAdapter adapter;

  public FavoriteSwipeHelper(FavoritesAdapter favoritesAdapter) {
    super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    this.adapter = favoritesAdapter;
  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
    return false;
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    int position = viewHolder.getAdapterPosition();
    adapter.items.remove(position);
    adapter.saveFavorites();
    adapter.notifyItemRemoved(position);
    adapter.updateFavoriteState();
  }
}
