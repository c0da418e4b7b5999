package planner.ui;

import android.widget.TextView;

import nl.telvodex.planner.view.adviezen.KompasPijlView;

/**
 * ViewHolder for each item in the adviceAdapter. Used to prevent looking up the views on every call
 * to getView()
 */
public final class AdviceViewHolder {

  /**
   * AdviceAdapter fills this with the target station's name.
   */
  public TextView destinationView;

		/**
   * The TextView in which the route is showed
   */
  public TextView routeView;

		/**
   * The TextView in which the time is showed, also used for showing if there is a delay
   */
  public TextView timeView;

  /**
   * Shows the leg distance with one decimal, or stays empty when the value is not positive.
   */
  public TextView distanceView;

  public KompasPijlView compassView;
}
