/*
 * Runs a fetch for OnderwegActivity and handles the reply by mode: mode 0 shows a cancellable
 * progress dialog and on success opens AdviezenActivity; mode 1 merges live journey data with the
 * cached journey and redraws the trip, or clears the status views when the reply is empty; any
 * other mode opens StoringActivity with the reply. The dialog and the laadBezig flag are kept on
 * the activity and set up in onPreExecute for mode 0. An errorMessage from the base task makes
 * every mode show a toast; modes 0 and 2 then stop, while mode 1 redraws the trip from
 * activity.onderwegString.
 */
package advice;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Objects;
import java.util.TimeZone;

import app.board.layout.FetchTask;
import app.board.layout.StyledToast;
import app.codes.ClockTime;
import app.store.StringUtils;
import nl.telvodex.planner.AdviezenActivity;
import nl.telvodex.planner.OnderwegActivity;
import nl.telvodex.planner.R;
import nl.telvodex.planner.StoringActivity;

public final class OnderwegFetchTask extends FetchTask {
  public final int mode;
  public final OnderwegActivity activity;

  public OnderwegFetchTask(OnderwegActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override public void onPreExecute() {
    super.onPreExecute();
    switch (mode) {
      case 0:
        final OnderwegActivity activity = this.activity;
        activity.voortgangDialoog = new ProgressDialog(activity);
        activity.voortgangDialoog.setMessage(activity.getString(2131755360));
        activity.voortgangDialoog.setCancelable(true);
        activity.voortgangDialoog.setButton(-2, activity.getString(2131755118),
            new DialogClickListener(2, this));
        // onPostExecute drops the result when laadBezig is true, so each run starts with it false.
        activity.laadBezig = false;
        activity.voortgangDialoog.show();
    }
  }

  @Override public final void onPostExecute(Void unused) {
    switch (mode) {
      case 0:
        super.onPostExecute(unused);
        OnderwegActivity activity = this.activity;
        // A destroyed activity gets no dismissal, toast or new screen.
        if (activity.isDestroyed()) {
          return;
        }
        final Dialog dialog = activity.voortgangDialoog;
        // The dialog is closed before the laadBezig and error checks, so it goes away on each
        // outcome past this point.
        if (dialog != null && dialog.isShowing()) {
          activity.voortgangDialoog.dismiss();
        }
        // A true laadBezig discards the result with no message.
        if (activity.laadBezig) {
          return;
        }
        if (errorMessage != null) {
          StyledToast.makeToast(1, activity, activity.getResources().getString(2131755156))
              .show();
          return;
        }
        Intent i = new Intent(activity, AdviezenActivity.class);
        i.putExtra("adviezen", result);
        i.putExtra("url", url);
        i.putExtra("bevestig", true);
        if (tag != null) {
          i.putExtra("actieveReis", tag);
        }
        if (activity.pogingen == 4) {
          i.putExtra("laatstePoging", true);
        }
        activity.startActivityForResult(i, 2);
        break;
      case 1:
        super.onPostExecute(unused);
        if (errorMessage != null) {
          activity = this.activity;
          StyledToast.makeToast(1, activity, activity.getResources().getString(2131755156))
              .show();
          // Stamps huidigeTijd with the current Amsterdam time as hour*100+minute, e.g. 14 and 7
          // give 1407, then redraws the previous journey text because no new data arrived.
          TimeZone tz = TimeZone.getTimeZone("Europe/Amsterdam");
          GregorianCalendar today = new GregorianCalendar(tz);
          int uur = today.get(11);
          int minuut = today.get(Calendar.MINUTE);
          today.get(Calendar.SECOND);
          activity.huidigeTijd = new ClockTime(uur * 100 + minuut);
          Objects.toString(activity.huidigeTijd);
          activity.laadEnToonReis(activity.onderwegString, activity.huidigeTijd,
              activity.via);
          return;
        }
        OnderwegActivity activity2 = this.activity;
        // Any reply without an error resets resterendePogingen, even one that turns out empty.
        activity2.resterendePogingen = 0;
        if (result != null && !result.equals("")) {
          // A reply starting with "{" replaces cacheOnderweg when it holds a "nu" value; any other
          // non-empty reply is combined with the cached journey through StringUtils.filterByName.
          if (result.startsWith("{")) {
            int i2 = result.indexOf("\"nu\":");
            if (i2 >= 0) {
              // Takes up to six characters after "nu": and cuts at the comma; e.g. "nu":1407,"x"
              // gives "1407,\"" and then 1407. The comma must come after at least one character.
              String strNu = result.substring(i2 + 5, Math.min(i2 + 11, result.length()));
              int ipKom = strNu.indexOf(",");
              if (ipKom > 0) {
                int now = StringUtils.parseInt(strNu.substring(0, ipKom));
                activity2.cacheTijd = new ClockTime(now);
                // One trailing newline is stripped before the text is cached.
                if (result.endsWith("\n")) {
                  result = result.substring(0, result.length() - 1);
                }
                activity2.cacheOnderweg = result;
              }
            }
          } else {
            // With no cached journey there is nothing to combine with, so a toast is shown and
            // result is drawn as received.
            String prev = activity2.cacheOnderweg;
            if (prev == null) {
              StyledToast.makeToast(1, activity2, activity2.getResources().getString(2131755156)).show();
            } else {
              try {
                result = StringUtils.filterByName(result, prev);
              }
              catch (Exception e) {
                StyledToast.makeToast(1, activity2, activity2.getResources().getString(2131755156))
                    .show();
                result = "";
              }
              // If filtering throws or yields nothing, the cached journey is drawn instead, unless
              // it is empty too.
              if (result == null || result.isEmpty()) {
                if (!(activity2.cacheOnderweg == null || activity2.cacheOnderweg.isEmpty())) {
                  result = activity2.cacheOnderweg;
                }
              }
            }
          }
          TimeZone tz2 = TimeZone.getTimeZone("Europe/Amsterdam");
          GregorianCalendar today2 = new GregorianCalendar(tz2);
          int uur2 = today2.get(11);
          int minuut2 = today2.get(Calendar.MINUTE);
          today2.get(Calendar.SECOND);
          activity2.huidigeTijd = new ClockTime(uur2 * 100 + minuut2);
          activity2.laadEnToonReis(result, activity2.huidigeTijd, activity2.via);
          if (activity2.knopVorige != null) {
            activity2.knopVorige.setVisibility(View.INVISIBLE);
            return;
          }
          return;
        }
        // A null or empty reply ends here: the status and method views are hidden, the time fields
        // are emptied and statusMeldingen gets a message; weergaveModus becomes 2 only if one of
        // those two views exists.
        TextView t = (TextView) activity2.findViewById(R.id.status);
        if (t != null) {
          activity2.weergaveModus = 2;
          t.setVisibility(View.GONE);
        }
        t = (TextView) activity2.findViewById(R.id.begintijd);
        if (t != null) {
          t.setText("");
        }
        t = (TextView) activity2.findViewById(R.id.eindTijd);
        if (t != null) {
          t.setText("");
        }
        t = (TextView) activity2.findViewById(R.id.statusMeldingen);
        if (t != null) {
          t.setText(activity2.getResources().getString(2131755155));
        }
        t = (TextView) activity2.findViewById(R.id.reismethodes);
        if (t != null) {
          activity2.weergaveModus = 2;
          t.setVisibility(View.GONE);
        }
        if (activity2.knopOpnieuw != null) {
          activity2.knopOpnieuw.setVisibility(View.GONE);
        }
        break;
      default:
        super.onPostExecute(unused);
        if (errorMessage != null) {
          activity = this.activity;
          StyledToast.makeToast(1, activity, activity.getResources().getString(2131755156))
              .show();
          return;
        }
        // Builds the Intent from activity.context rather than from the activity itself.
        i = new Intent(this.activity.context, StoringActivity.class);
        i.putExtra("storingJSON", result);
        this.activity.startActivity(i);
    }
  }
}
