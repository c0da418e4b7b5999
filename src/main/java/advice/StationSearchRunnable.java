/*
 * Starts a station lookup for PlannerActivity from the text of one of its two input fields, chosen
 * by mode. Text is looked up only when it is "o" in either case or at least two characters long.
 * Each text is sent once per window, because lastSearchTime and searchedStations are reset only
 * when more than 15 minutes have passed since the last reset. Each lookup adds an HttpFetcher to
 * taskList and hands it uiHandler.
 */
package advice;

import android.net.Uri;

import app.codes.DateTime;
import app.board.layout.HttpFetcher;
import nl.telvodex.planner.PlannerActivity;

/**
 * Mode 0 searches on the to-field text, any other mode on the from-field text.
 */
public final class StationSearchRunnable implements Runnable {
  public final int mode;
  public final PlannerActivity activity;

  public StationSearchRunnable(PlannerActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override public final void run() {
    PlannerActivity activity;
    switch (mode) {
      case 0:
        activity = this.activity;
        String input = activity.toField.getText().toString();
        if (input.equalsIgnoreCase("o") || input.length() >= 2) {
          DateTime now = new DateTime();
          // The window is counted from the last reset, not from the last search; e.g. after a
          // reset at 12:00, a repeat at 12:10 is skipped, but one at 12:16 clears the list and is
          // sent.
          if (activity.lastSearchTime == null ||
              activity.lastSearchTime.minutesBetween(now) > 15) {
            activity.lastSearchTime = now;
            activity.searchedStations.clear();
          }
          // searchedStations is shared by both modes, so text already sent from one field is
          // skipped for the other.
          if (!activity.searchedStations.contains(input)) {
            activity.searchedStations.add(input);
            String url = Uri.parse("https://www.spoorinfo.example/bijwerken-vertrektijden.aspx")
                .buildUpon().appendQueryParameter("station", input)
                .appendQueryParameter("noresults", "true").appendQueryParameter("json", "true")
                .build().toString();
            final HttpFetcher task = new HttpFetcher();
            // The fetcher is registered in taskList before it starts; its loading state goes to
            // uiHandler.
            activity.taskList.add(task);
            task.fetch(url, activity.uiHandler);
          }
        }
        break;
      default:
        activity = this.activity;
        final String input1 = activity.fromField.getText().toString();
        if (input1.equalsIgnoreCase("o") || input1.length() >= 2) {
          DateTime now = new DateTime();
          if (activity.lastSearchTime == null ||
              activity.lastSearchTime.minutesBetween(now) > 15) {
            activity.lastSearchTime = now;
            activity.searchedStations.clear();
          }
          if (!activity.searchedStations.contains(input1)) {
            activity.searchedStations.add(input1);
            String url = Uri.parse("https://www.spoorinfo.example/bijwerken-vertrektijden.aspx")
                .buildUpon().appendQueryParameter("station", input1)
                .appendQueryParameter("json", "true").appendQueryParameter("noresults", "true")
                .build().toString();
            final HttpFetcher task = new HttpFetcher();
            activity.taskList.add(task);
            task.fetch(url, activity.uiHandler);
          }
        }
        break;
    }
  }
}
