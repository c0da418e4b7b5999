/*
 * Shows saved favorite connections in a RecyclerView, marks the one matching the planner's current
 * from, to and time fields, and writes the list to shared preferences. updateFavoriteState turns
 * the activity's fields into a key, and markFavorite flags the matching rows and updates the
 * activity's favorite button. saveFavorites serialises every connection. The public fields prefs,
 * activity and itemClickListener are used without checks, so they must be set before saving,
 * before state updates and before rows are created.
 */
package planner.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.codes.ClockTime;
import app.codes.Connection;
import app.codes.Station;
import app.codes.StationRegistry;
import app.codes.Time;

import nl.telvodex.planner.PlannerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FavoritesAdapter extends RecyclerView.Adapter<RouteViewHolder> {

  public SharedPreferences prefs;

  public final List items;

  public View.OnClickListener itemClickListener;

  public PlannerActivity activity;

  public Context context;

  public FavoritesAdapter(ArrayList list) {
    this.items = list;
  }

  /**
   * Joins both codes and the time with dots, e.g. codes "AB" and "CD" at 905 give "AB.CD.905"; an
   * empty code on either side yields an empty key.
   */
  public static String buildKey(int i, String str, String str2) {
    if (str.isEmpty() || str2.isEmpty()) {
      return "";
    }
    return str + "." + str2 + "." + i;
  }

  public static String stationCode(EditText editText) {
    String strReplace = editText.getText().toString();
    // A lone "O" in any case maps to "Os" before any lookup.
    if (strReplace.equalsIgnoreCase("O")) {
      return "Os";
    }

    Station byCode;
    // Two-character input is looked up as typed, then upper-cased, then by a case-insensitive scan
    // that returns the matching map key itself rather than a prefix; input of any other length
    // goes through findByCode over all stations.
    if (strReplace.length() == 2) {
      HashMap<String, Station> map = StationRegistry.getInstance().byCode;
      byCode = map.get(strReplace);
      if (byCode == null) {
        String strToUpperCase = strReplace.toUpperCase();
        byCode = map.get(strToUpperCase);
        if (byCode == null) {
          // Fall back to a case-insensitive match on the known codes
          for (String key : map.keySet()) {
            if (key.toUpperCase().equals(strToUpperCase)) {
              return key;
            }
          }
        }
      }
    } else {
      byCode = StationRegistry.findByCode(
          strReplace, StationRegistry.getInstance().stations);
    }
    // Unknown input gives an empty code, which buildKey turns into an empty key.
    return byCode == null ? "" : byCode.prefix;
  }

  @Override
  public final RouteViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    PreferenceManager.getDefaultSharedPreferences(this.context);

    View view =
        LayoutInflater.from(viewGroup.getContext()).inflate(2131492915, viewGroup, false);

    RouteViewHolder routeViewHolder = new RouteViewHolder(view);

    routeViewHolder.departureView = view.findViewById(2131296627);
    routeViewHolder.arrivalView = view.findViewById(2131296448);
    routeViewHolder.transferView = view.findViewById(2131296640);

    routeViewHolder.iconView = view.findViewById(2131296383);

    view.setTag(routeViewHolder);

    // Every row shares the one listener, so it has to be assigned before rows are created.
    view.setOnClickListener(this.itemClickListener);
    return routeViewHolder;
  }

  /**
   * A row shows the time and stations of its favorite; its icon is the filled star while the
   * row matches the fields.
   */
  @Override
  public final void onBindViewHolder(RouteViewHolder holder, int position) {
    Connection connection = (Connection) this.items.get(position);
    holder.departureView.setText(new ClockTime(connection.duration).toDisplayString() + "  " + connection.from.name);
    holder.arrivalView.setText(connection.to.name);
    holder.transferView.setText(connection.via == null ? "" : "via " + connection.via.name);
    // The express flag, set by markFavorite, picks between the two star images.
    holder.iconView.setImageResource(connection.express ? 2131230837 : 2131230838);
  }

  @Override
  public final int getItemCount() {
    return this.items.size();
  }

  public final void updateFavoriteState() {
    String strStationCode = stationCode(this.activity.fromField);
    String strStationCode2 = stationCode(this.activity.toField);

    Time time = this.activity.dateTime.time;
    // Hour and minute are packed as hour*100+minute, e.g. 9:05 becomes 905.
    int i = (time.hour * 100) + time.minute;
    markFavorite(buildKey(i, strStationCode, strStationCode2));
  }

  public final void markFavorite(String str) {
    boolean z = false;
    // Rows are flagged when connectionId equals the key and cleared otherwise; notifyItemChanged
    // fires only for rows whose flag actually flips.
    for (int i = 0; i < this.items.size(); i++) {
      Connection connection = (Connection) this.items.get(i);
      if (connection.connectionId.equals(str)) {
        if (!connection.express) {
          connection.express = true;
          notifyItemChanged(i);
        }
        z = true;
      } else if (connection.express) {
        connection.express = false;
        notifyItemChanged(i);
      }
    }
    // The activity's button image and isFavorite change only when "some row matched" differs from
    // the activity's current state.
    if (z && !this.activity.isFavorite) {
      this.activity.favoriteButton.setImageResource(2131230837);
      this.activity.isFavorite = true;
      return;
    }
    if (z || !this.activity.isFavorite) {
      return;
    }
    this.activity.favoriteButton.setImageResource(2131230838);
    this.activity.isFavorite = false;
  }

  public final void saveFavorites() {
    SharedPreferences.Editor editorEdit = this.prefs.edit();
    JSONArray jSONArray = new JSONArray();
    // Each connection becomes an object such as
    // {"id":"AB.CD.905","van":"AB","naar":"CD","v":905,"fa":1}, with via only when present and fa
    // only when express is set; getClass throws on a null entry before anything is appended.
    for (Connection connection : (List<Connection>) this.items) {
      connection.getClass();
      StringBuilder sb = new StringBuilder(50);

      sb.append("\"id\":\"");
      sb.append(connection.connectionId);
      sb.append("\"");

      sb.append(",\"van\":\"");
      sb.append(connection.from.prefix);
      sb.append("\"");

      Station station = connection.via;
      if (station != null) {
        sb.append(",\"via\":\"");
        sb.append(station.prefix);
        sb.append("\"");
      }

      sb.append(",\"naar\":\"");
      sb.append(connection.to.prefix);
      sb.append("\"");

      sb.append(",\"v\":");
      sb.append(connection.duration);

      if (connection.express) {
        sb.append(",\"fa\":1");
      }

      JSONObject jSONObject = null;
      try {
        jSONObject = new JSONObject("{" + ((Object) sb) + "}");
      } catch (JSONException e) {
        e.printStackTrace();
      }

      jSONArray.put(jSONObject);
    }
    // The whole array replaces the stored "favorieten" string; apply writes it in the background.
    editorEdit.putString("favorieten", jSONArray.toString());
    editorEdit.apply();
  }
}
