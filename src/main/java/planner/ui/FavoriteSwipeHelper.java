package planner.ui;

import recycler.TouchCallback;

/**
 * Touch callback for the favorites list. It keeps the adapter it acts on.
 */
public final class FavoriteSwipeHelper extends TouchCallback {

  public final FavoritesAdapter adapter;

  public FavoriteSwipeHelper(FavoritesAdapter favoritesAdapter) {
    this.cachedMaxScrollSpeed = -1;
    this.adapter = favoritesAdapter;
  }
}
