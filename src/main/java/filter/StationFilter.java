/*
 * Each filter pass rebuilds the adapter's shared filteredItems list from allItems, sorts it by
 * name if the adapter asks for that, and returns a copy. publishResults then puts that copy into
 * the adapter's shown items and refreshes the list. Letters are compared in upper case, so "ut"
 * finds "Utrecht"; station numbers are compared as typed.
 */
package filter;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.codes.Station;

import planner.ui.StationAdapter;

/**
 * Suggests the stations of the adapter whose name starts with the typed text; when the adapter
 * shows codes, also those whose code or station number does. A chosen suggestion fills in the
 * station's name.
 */
public final class StationFilter extends Filter {

	public final StationAdapter adapter;

	public StationFilter(StationAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();
		// A null constraint becomes "", and every string starts with "", so an empty field
		// suggests all stations.
		String typed = constraint == null ? "" : constraint.toString().toUpperCase();
		ArrayList filteredItems = adapter.filteredItems;
		filteredItems.clear();
		for (Object item : adapter.allItems) {
			Station station = (Station) item;
			if (station.name.toUpperCase().startsWith(typed)
					|| (adapter.filterEnabled && (station.prefix.toUpperCase().startsWith(typed)
					|| station.getStationNumber().startsWith(typed)))) {
				filteredItems.add(station);
			}
		}
		if (adapter.hasOrder) {
			Comparator<Station> byName = new Comparator<Station>() {
				@Override
				public int compare(Station a, Station b) {
					return a.name.compareTo(b.name);
				}
			};
			// With ascending false, the reversed comparator lists Z before A.
			Collections.sort(filteredItems, adapter.ascending ? byName : Collections.reverseOrder(byName));
		}
		// A copy, because the next pass clears filteredItems and would otherwise empty the
		// published results.
		results.values = new ArrayList(filteredItems);
		results.count = filteredItems.size();
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		adapter.items.clear();
		adapter.items.addAll((ArrayList) results.values);
		adapter.notifyDataSetChanged();
	}

	@Override
	public CharSequence convertResultToString(Object resultValue) {
		return ((Station) resultValue).name;
	}
}
