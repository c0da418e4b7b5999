/*
 * Acts on the popup menu built by AdviezenClickListener. Three items end AdviezenActivity with a
 * result intent whose status extra tells the caller what to do next; the help item opens
 * HelpAdviezenActivity instead. For the later-departure item it scans the activity's advices to
 * choose a departure window and measures the minutes to it from the loader's now.
 */
package advice;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import app.codes.ClockTime;
import app.codes.TripAdvice;
import nl.telvodex.planner.HelpAdviezenActivity;

public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

	public final AdviezenClickListener listener;

	public MenuItemClickListener(AdviezenClickListener listener) {
		this.listener = listener;
	}

	@Override
	public final boolean onMenuItemClick(final MenuItem item) {
		if (item.getItemId() == 2131296631) {
			// Starts at 10359. Each advice whose departure window lies before the current choice
			// replaces it: the first match unconditionally, later ones only if they are less than
			// 480 minutes before the current choice. vertrek therefore steps to earlier windows in
			// list order.
			ClockTime vertrek = new ClockTime(10359);
			Iterator<TripAdvice> iterator = this.listener.activity.reizen.iterator();
			while (iterator.hasNext()) {
				TripAdvice reis = iterator.next();
				if (reis.departureWindow().isBefore(vertrek) && (vertrek.hhmm == 10359 || reis.departureWindow().minutesUntil(vertrek) < 480)) {
					vertrek = reis.departureWindow();
				}
			}
			// vertrek stays at its start value when no advice matched, and the item then does
			// nothing.
			if (vertrek.hhmm < 10359) {
				Intent intent = new Intent();
				intent.putExtra("status", "vertrek_later");
				// over_x_minuten is one more than the minutes from the loader's now to the chosen
				// window, so 14 minutes gives "15". The vertrek extra carries ClockTime(1,
				// vertrek) as text.
				int minuten = this.listener.activity.adviesLader.now.minutesUntil(vertrek);
				intent.putExtra("over_x_minuten", String.valueOf(minuten + 1));
				intent.putExtra("vertrek", String.valueOf(new ClockTime(1, vertrek)));
				// huidigeId is added only when it is non-empty.
				if (this.listener.activity.huidigeId != null && !this.listener.activity.huidigeId.equals("")) {
					intent.putExtra("huidigeId", this.listener.activity.huidigeId);
				}
				this.listener.activity.setResult(Activity.RESULT_OK, intent);
				this.listener.activity.finish();
			}
		}
		else if (item.getItemId() == 2131296630) {
			Intent intent = new Intent();
			intent.putExtra("status", "vertrek_eerder");
			intent.putExtra("vorigeId", this.listener.activity.vorigeId);
			this.listener.activity.setResult(Activity.RESULT_OK, intent);
			this.listener.activity.finish();
		}
		else if (item.getItemId() == 2131296356) {
			Intent intent = new Intent();
			intent.putExtra("status", "opnieuw");
			// opnieuw passes both ids as they are, including null ones.
			intent.putExtra("huidigeId", this.listener.activity.huidigeId);
			intent.putExtra("vorigeId", this.listener.activity.vorigeId);
			this.listener.activity.setResult(Activity.RESULT_OK, intent);
			this.listener.activity.finish();
		}
		else if (item.getItemId() == 2131296351) {
			Intent intent = new Intent(this.listener.activity, HelpAdviezenActivity.class);
			this.listener.activity.startActivity(intent);
		}
		else {
			// other items are not handled here
			String logTag = this.listener.activity.logTag;
			Objects.toString(item.getTitle());
		}
		// Returns true for every item, handled or not.
		return true;
	}

}
