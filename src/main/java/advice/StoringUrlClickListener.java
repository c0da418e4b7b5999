/*
 * On click, builds a disruption query from the two values of an ExtraInfoView and runs an
 * OnderwegFetchTask in mode 2, whose default branch opens StoringActivity with the reply.
 */
package advice;

import android.net.Uri;
import android.view.View;

import app.state.ExtraInfoView;
import nl.telvodex.planner.OnderwegActivity;

public final class StoringUrlClickListener implements View.OnClickListener {
  public final OnderwegActivity activity;
  public final ExtraInfoView query;

  public StoringUrlClickListener(OnderwegActivity activity, ExtraInfoView query) {
    this.activity = activity;
    this.query = query;
  }

  @Override public final void onClick(View v) {
    Uri.Builder b = Uri.parse("https://www.spoorinfo.example/actuele-storing.aspx").buildUpon();
    ExtraInfoView query = this.query;
    String url = b.appendQueryParameter("station", query.getExtra1())
        .appendQueryParameter("station2", query.getExtra2()).build().toString();
    OnderwegFetchTask task = new OnderwegFetchTask(activity, 2);
    OnderwegActivity activity = this.activity;
    // Hands the activity's taken, slot and berichtHandler to the task before it starts.
    task.setup(activity.taken, activity.slot, activity.berichtHandler);
    task.execute(url);
  }
}
