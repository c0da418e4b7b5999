package advice;

import android.util.DisplayMetrics;
import android.view.Display;

import app.state.LabelView;
import nl.telvodex.planner.OnderwegActivity;
import nl.telvodex.planner.R;

/**
 * Mode 0 scrolls to the blank below the time arrow; every other mode runs the scheduled refresh.
 */
public final class ActivityTaskRunnable implements Runnable {
  public final int mode;
  public final OnderwegActivity activity;

  public ActivityTaskRunnable(OnderwegActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override public final void run() {
    switch (mode) {
      case 0:
        OnderwegActivity activity = this.activity;
        LabelView v = (LabelView) activity.findViewById(R.id.scroll_blank);
        if (v != null) {
          Display d = activity.getWindowManager().getDefaultDisplay();
          DisplayMetrics m = new DisplayMetrics();
          d.getMetrics(m);
          // Puts the blank's top 90% of a screen height down; e.g. top 2500 px on a 2000 px
          // screen gives scrollToY(700).
          activity.scrollView.scrollToY(v.getTop() - Math.round(0.9f * m.heightPixels));
        }
        return;
    }
    OnderwegActivity activity = this.activity;
    // Refreshes only while no stop flag is set; otherwise the handler reference is dropped.
    if (!activity.gestopt && !activity.geenTijdPijl && !activity.eenmalig) {
      boolean held = false;
      try {
        activity.slot.acquire();
        held = true;
        activity.geplandWerk = false;
      }
      catch (InterruptedException e) {
        e.printStackTrace();
      }
      finally {
        if (held)
          activity.slot.release();
      }
      activity.haalActueleInfo(true);
    } else {
      activity.vertragingHandler = null;
    }
  }
}
