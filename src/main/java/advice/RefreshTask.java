/*
 * Runnables posted for AdviezenActivity, where kind picks the job. One kind requests updated
 * arrival times for the next trip key on each run. Another scrolls the ScrollView so the timeline
 * comes into view. The third moves the timeline's end time forward every minute until eindTijd has
 * passed.
 */
package advice;

import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ScrollView;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import app.board.layout.HttpFetcher;
import app.codes.ClockTime;
import nl.telvodex.planner.AdviezenActivity;

public final class RefreshTask implements Runnable {

	// 0: update arrival times, 1: scroll to the timeline, otherwise refresh the end time
	public final int kind;
	public final AdviezenActivity activity;

	public RefreshTask(AdviezenActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void run() {
		AdviezenActivity k = this.activity;
		switch (this.kind) {
			default: {
				// Runs only while not paused, with tijdsverschil set (it is reset to -32768 below
				// when the timeline stops) and with an end time set.
				if (!k.gepauzeerd && k.tijdsverschil != -32768 && k.eindTijd.isSet()) {
					GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));
					int n = calendar.get(11);
					int r = calendar.get(12);
					calendar.get(13);
					// Current Amsterdam time as hhmm, so 14:07 gives 1407.
					ClockTime nu = new ClockTime(n * 100 + r);
					// Continues while now is before eindTijd, or across midnight when eindTijd is
					// before 0400 and now is after 2000 (for example eindTijd 0030 at 2315). Each
					// round reposts itself after 60 seconds. Otherwise the timeline is hidden and
					// tijdsverschil reset, so later runs stop.
					if (nu.isBefore(k.eindTijd) || (k.eindTijd.hhmm < 400 && nu.hhmm > 2000)) {
						k.tijdslijn.setEindTijd(new ClockTime(k.tijdsverschil, nu));
						k.handler.postDelayed(k.tijdVerversingTaak, 60000);
					}
					else {
						k.tijdsverschil = -32768;
						k.tijdslijn.setVisibility(View.GONE);
					}
				}
				break;
			}
			case 0x0: {
				// Each run takes the next index and advances voortgangVerwerkt even when that
				// index is out of range. A key holds four '.' fields: time, from, to and train.
				int index = k.voortgangVerwerkt;
				k.voortgangVerwerkt++;
				if (k.reisSleutels != null && k.reisSleutels.size() > index) {
					String[] ti = k.reisSleutels.get(index).split("\\.");
					String code = Uri.parse("https://www.telvodex.nl/bijwerken-aankomsttijden.aspx").buildUpon().appendQueryParameter("van", ti[1]).appendQueryParameter("naar", ti[2]).appendQueryParameter("tijd", ti[0]).appendQueryParameter("trein", ti[3]).appendQueryParameter("json", "true").appendQueryParameter("noresults", "true").build().toString();
					HttpFetcher fetcher = new HttpFetcher();
					// The fetcher is registered in taakWachtrij under the semaphore before it
					// fetches; its reply is sent to uiHandler.
					AdviezenActivity.addSynchronized(k.semaphore, k.taakWachtrij, fetcher);
					fetcher.fetch(code, k.uiHandler);
				}
				break;
			}
			case 0x1: {
				if (k.tijdslijn != null) {
					Display display = k.getWindowManager().getDefaultDisplay();
					DisplayMetrics metrics = new DisplayMetrics();
					display.getMetrics(metrics);
					ScrollView view = k.scrollView;
					int offset = k.tijdslijn.getOffset();
					// Scrolls so the timeline offset lands about 90% of the screen height down the
					// visible area. With heightPixels 2000 that is 1800 px.
					view.smoothScrollTo(0, k.scrollView.getTop() + offset - Math.round(metrics.heightPixels * 0.9f));
				}
				break;
			}
		}
	}

}
