/*
 * Binds a list of Leg objects to list rows, one row per leg. getView inflates a row once, keeps
 * its child views in an AdviceViewHolder stored as the view tag, and fills them from the leg at
 * that position on each call. A row shows the distance, the departure time with any extra minutes,
 * a compass arrow from the from station to the target station, a route line and the target's name.
 */
package planner.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.codes.Leg;
import app.codes.Journey;
import app.codes.Station;

import nl.telvodex.planner.view.adviezen.KompasPijlView;

public final class AdviceAdapter extends ArrayAdapter{

		/**
   * The context in which this activity lives
   */
  public final Context context;

  public final List items;

  public AdviceAdapter(Context context, ArrayList arrayList) {
    // The same list is handed to ArrayAdapter and kept as items, so both see the same entries.
    super(context, 2131492894, 2131296511, arrayList);
    this.context = context;
    this.items = arrayList;
  }

		/**
   * Converts an HHmm time into aa string hh:mm
   * 
   * @param i The time as an int
   * @return The formatted time
   */
  public static String formatTime(int i) {
    // A fixed locale keeps the digits the same whatever the device language; for example 905 gives
    // "09:05" and 1435 gives "14:35".
    Locale locale = Locale.UK;
    return String.format(locale, "%02d", Integer.valueOf(i / 100))
        + ":"
        + String.format(locale, "%02d", Integer.valueOf(i % 100));
  }

  @Override
  public final Object getItem(int i) {
    return (Leg) this.items.get(i);
  }

  @Override
  public final View getView(int i, View view, ViewGroup viewGroup) {
    View view2 = view;
    Context context = this.context;
    try {
      if (view2 == null) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");
        if (layoutInflater != null) {
          view2 = layoutInflater.inflate(2131492916, viewGroup, false);
          if (view2 != null) {
            AdviceViewHolder adviceViewHolder = new AdviceViewHolder();

            adviceViewHolder.distanceView = (TextView) view2.findViewById(2131296330);

            adviceViewHolder.timeView = (TextView) view2.findViewById(2131296629);

            adviceViewHolder.compassView = (KompasPijlView) view2.findViewById(2131296487);

            adviceViewHolder.routeView = (TextView) view2.findViewById(2131296536);

            adviceViewHolder.destinationView = (TextView) view2.findViewById(2131296511);

            view2.setTag(adviceViewHolder);
          }
        }
      }
      if (view2 != null) {
        // Recycled rows carry the holder set when they were first inflated, so no child lookup is
        // repeated.
        AdviceViewHolder adviceViewHolder2 = (AdviceViewHolder) view2.getTag();
        Leg leg = (Leg) this.items.get(i);
        if (leg != null) {
          String str = leg.routeCode;
          Station station = leg.from;
          int i2 = leg.plusValue;
          Station station2 = leg.target;
          TextView textView = adviceViewHolder2.distanceView;
          if (textView != null) {
            float f = leg.aimSeconds;
            // Zero or negative values leave the field blank; otherwise the value is rounded to one
            // decimal, e.g. 12.34 becomes 12.3 and is shown as "12.3 km" with the default locale's
            // decimal mark.
            if (f <= 0.0f) {
              textView.setText("");
            } else {
              float f2 = Math.round(f * 10.0f) / 10.0f;
              textView.setText(String.format(Locale.getDefault(), "%.1f", Float.valueOf(f2)).concat(" km"));
            }
          }

          StringBuilder sb = new StringBuilder();
          // Only the last four decimal digits of value are kept, e.g. 11435 becomes 1435 and is
          // shown as 14:35.
          sb.append(formatTime(leg.value % 10000));

          // A positive plusValue adds a second line such as "+3 min".
          sb.append(i2 > 0 ? "\n+" + i2 + " min" : "");

          String string = sb.toString();

          TextView textView2 = adviceViewHolder2.timeView;
          if (textView2 != null) {
            textView2.setText(string);
          }

          KompasPijlView kompasPijlView = adviceViewHolder2.compassView;

          kompasPijlView.setVanBreedtegraad(station.latitude);
          kompasPijlView.setVanLengtegraad(station.longitude);
          kompasPijlView.setNaarBreedtegraad(station2.latitude);
          kompasPijlView.setNaarLengtegraad(station2.longitude);

          StringBuilder sb2 = new StringBuilder();
          // Train type names ending in "us" get only the type name and the trailing string; others
          // are first prefixed with a resource string and vspInfo.
          if (!Journey.getTrainTypeName(str).endsWith("us")) {
            sb2.append(" " + context.getResources().getString(2131755015) + " " + leg.vspInfo + ", ");
          }
          sb2.append(Journey.getTrainTypeName(str));
          sb2.append(" " + context.getResources().getString(2131755314));

          String string2 = sb2.toString();

          TextView textView3 = adviceViewHolder2.routeView;
          if (textView3 != null) {
            textView3.setText(string2);
          }
          TextView textView4 = adviceViewHolder2.destinationView;
          if (textView4 != null) {
            textView4.setText(station2.name);
          }
        }
      }
    } catch (Exception e) {
      // Any failure while binding is printed, and the row is still returned, possibly only partly
      // filled, or null when no inflater was found.
      e.printStackTrace();
    }
    return view2;
  }
}
