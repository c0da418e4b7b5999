/*
 * Runs a trip fetch for PlannerActivity behind a cancellable progress dialog and on success opens
 * AdviezenActivity for a result with the reply and url. The dialog and the cancelled flag live on
 * this task; onPreExecute resets cancelled, and onPostExecute opens nothing when the flag is set
 * or the activity is destroyed. With a tag and a "vanaf" time in the reply, an id made from tag,
 * date and time is stored as currentId and passed on.
 */
package advice;

import android.app.ProgressDialog;
import android.content.Intent;

import app.board.layout.FetchTask;
import app.board.layout.StyledToast;
import app.codes.DutchDate;
import app.store.StringUtils;
import nl.telvodex.planner.AdviezenActivity;
import nl.telvodex.planner.PlannerActivity;

public final class PlannerFetchTask extends FetchTask {
  public final PlannerActivity activity;
  public ProgressDialog progressDialog;
  public boolean cancelled;

  public PlannerFetchTask(PlannerActivity activity) {
    super();
    this.activity = activity;
  }

  @Override public final void onPreExecute() {
    super.onPreExecute();
    PlannerActivity activity = this.activity;
    progressDialog = new ProgressDialog(activity);
    progressDialog.setMessage(activity.getString(2131755360));
    progressDialog.setCancelable(true);
    progressDialog.setButton(-2, activity.getString(2131755118),
        new DialogClickListener(4, this));
    cancelled = false;
    // The dialog is created either way, so onPostExecute can check it, but it is only shown while
    // the activity is not finishing.
    if (!activity.isFinishing()) {
      progressDialog.show();
    }
  }

  @Override public final void onPostExecute(Void unused) {
    super.onPostExecute(unused);
    PlannerActivity activity = this.activity;
    if (activity.isDestroyed()) {
      return;
    }
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    if (cancelled) {
      return;
    }
    if (errorMessage != null) {
      StyledToast.makeToast(1, activity, activity.getResources().getString(2131755156) +
          " (" + errorMessage + ")").show();
      return;
    }
    Intent intent = new Intent(activity, AdviezenActivity.class);
    result.indexOf("\"modus\":1");
    int ipModus = result.indexOf("\"vanaf\":");
    if (ipModus > 0 && tag != null) {
      // Takes up to five characters after "vanaf": and keeps the part before a comma; e.g.
      // "vanaf":130,"x" gives 130, so uur 1 and min 30, which is below 400 and moves the date one
      // day on.
      String strVanaf = result.substring(ipModus + 8, Math.min(ipModus + 13, result.length()));
      String[] parts = strVanaf.split(",");
      ipModus = StringUtils.parseInt(parts[0]);
      DutchDate now = new DutchDate();
      int uur = ipModus / 100;
      int min = ipModus % 100;
      // departures before 04:00 belong to the next day
      if (ipModus < 400) {
        now.addDays(1);
      }
      // Pads hour and minute to two digits by adding 100 and dropping the first digit, so 1 and 30
      // become "0130".
      activity.currentId = tag + now.toCode() + " " + String.valueOf(100 + uur).substring(1) + String.valueOf(100 + min).substring(1);
      intent.putExtra("huidigeId", activity.currentId);
      if (extraInfo != null) {
        intent.putExtra("vorigeId", extraInfo);
      }
    }
    intent.putExtra("adviezen", result);
    intent.putExtra("url", url);
    if (activity.retryCount == 4) {
      intent.putExtra("laatstePoging", true);
    }
    activity.startActivityForResult(intent, 1);
  }
}
