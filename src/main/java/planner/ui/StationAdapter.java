/*
 * Shows Station objects in a list, with labels chosen by two constructor codes, and hands
 * filtering to a StationFilter built on this adapter. items is the live list shared with
 * ArrayAdapter; allItems is a copy taken at construction, and filteredItems starts empty.
 */
package planner.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.codes.Station;

import filter.StationFilter;

public final class StationAdapter extends ArrayAdapter {
	
	public final boolean filterEnabled;
	
	public final boolean hasOrder;
	
	public final Context context;
	
	public final List items;
		
	public final ArrayList allItems;
	
	public final ArrayList filteredItems;
	
	public boolean viaMode;
	
	public boolean numberMode;
	
	public boolean ascending;
	
	public final StationFilter filter = new StationFilter(this);
		
	public StationAdapter(Context context, int i, List list, int i2, int i3) {
		super(context, i, nl.telvodex.planner.R.id.van, list);
		this.context = context;
		items = list;
		allItems = new ArrayList(list);
		filteredItems = new ArrayList();
		// Display code i2: 0 turns labels off so only the name shows, 2 selects via mode, 3 number
		// mode, and any other value the plain prefix label; viaMode and numberMode keep their
		// default false when i2 is 0.
		if (i2 != 0) {
			if (i2 != 2) {
				filterEnabled = true;
				viaMode = false;
				if (i2 == 3) {
					numberMode = true;
				} else {
					numberMode = false;
				}
			} else {
				filterEnabled = true;
				viaMode = true;
				numberMode = false;
			}
		} else {
			filterEnabled = false;
		}
		// Order code i3: 0 means no order, 1 ascending, any other value descending; ascending
		// stays false when i3 is 0.
		if (i3 != 0) {
			hasOrder = true;
			if (i3 != 1) {
				ascending = false;
			} else {
				ascending = true;
			}
		} else {
			hasOrder = false;
		}
	}
	
	@Override
	public final Filter getFilter() {
		return filter;
	}
	
	@Override
	public final Object getItem(int i) {
		return (Station) items.get(i);
	}
	
	@Override
	public final View getView(int i, View view, ViewGroup viewGroup) {
		try {
			if (view == null) {
				LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");
				if (layoutInflater != null) {
					view = layoutInflater.inflate(nl.telvodex.planner.R.layout.featured_station, viewGroup, false);
				}
			}
			Station station = (Station) items.get(i);
			if (station != null) {
				String str = station.name;
				TextView textView = (TextView) view.findViewById(nl.telvodex.planner.R.id.van);
				if (textView != null) {
					String strConcat;
					// With filtering on, number mode always leads with the station number and via
					// mode does so only for prefixes with a digit, such as "X2"; every other case
					// reads "prefix - name".
					if (filterEnabled) {
						if (numberMode) {
							strConcat = station.getStationNumber() + " - " + str;
						} else {
							if (viaMode) {
								String str2 = station.prefix;
								// Codes containing digits are shown by their station number
								if (str2 != null ? Pattern.matches(".*\\d+.*", str2) : false) {
									strConcat = station.getStationNumber() + " - " + str;
								} else {
									strConcat = station.prefix + " - " + str;
								}
							} else {
								strConcat = station.prefix + " - " + str;
							}
						}
					} else {
						strConcat = str;
					}
					textView.setText(strConcat);
				}
			}
		} catch (Exception e) {
			// Failures while binding are printed and the view is returned as it stands.
			e.printStackTrace();
		}
		return view;
	}
}
