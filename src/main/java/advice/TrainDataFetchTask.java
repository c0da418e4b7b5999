/*
 * Handles the reply of a rolling-stock fetch for one train at departureStation. It reads a segment
 * count from the JSON text, caches it under the first train code and station, records composition
 * codes in app.regel or app.wachtrij, and passes a positive count to trainView. On an error it
 * caches -1 for the current attempt's code, and on the first attempt, when trainName holds "/"
 * after its first character, it starts a second task with the URL switched to the second code.
 * After a successful reply, refreshAfter triggers a live-info refresh unless the activity is
 * eenmalig.
 */
package advice;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import app.board.layout.FetchTask;
import app.codes.Station;
import app.codes.StationRegistry;
import app.store.StringUtils;
import nl.telvodex.planner.OnderwegActivity;
import nl.telvodex.planner.TOApplication;
import nl.telvodex.planner.view.onderweg.TreinView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches rolling-stock data for one service and derives its segment count; a train name
 * containing "/" allows one retry with its second code.
 */
public final class TrainDataFetchTask extends FetchTask {
  public final OnderwegActivity activity;
  /**
   * 1 for the first code, 2 for the retry with the second code.
   */
  public int attempt = 1;
  /**
   * When true, a successful reply ends with haalActueleInfo(true); the retry task inherits it.
   */
  public boolean refreshAfter = false;
  public String trainName;
  public String departureStation;
  /**
   * May be null, in which case the count is only cached.
   */
  public TreinView trainView;

  public TrainDataFetchTask(OnderwegActivity activity) {
    super();
    this.activity = activity;
  }

  @Override public final void onPostExecute(Void unused) {
    OnderwegActivity activity;
    TrainDataFetchTask task;

    super.onPostExecute(unused);
    if (errorMessage != null) {
      activity = this.activity;
      String logTag = activity.logTag;
      // The failed code is cached as -1 under the same "code/STATION" key form used on success.
      String fsCode = attempt == 1 ? StringUtils.getFirstCode(trainName) :
              StringUtils.getSecondCode(trainName);
      if (!fsCode.isEmpty()) {
        activity.app.cacheEntry(-1, fsCode + "/" + departureStation.toUpperCase(),
                TOApplication.getCurrentTimeCode());
      }
      // Allows one retry only: attempt becomes 2, so a failure of the retry stops here, and the
      // URL's path segment for the first code is swapped for the second.
      if (attempt < 2 && trainName.indexOf("/") > 0) {
        task = new TrainDataFetchTask(activity);
        task.setup(pending, activity.slot, handler);
        task.trainName = trainName;
        task.departureStation = departureStation;
        task.attempt = ++attempt;
        task.refreshAfter = refreshAfter;
        url = url.replace("/" + StringUtils.getFirstCode(trainName) + "/",
                "/" + StringUtils.getSecondCode(trainName) + "/");
        task.execute(url);
      }
      return;
    }
    activity = this.activity;
    if (activity.isDestroyed()) {
      return;
    }
    String json = result;
    TreinView view = trainView;
    ArrayList list = OnderwegActivity.treinSoorten;
    String firstTrainCode = StringUtils.getFirstCode(trainName);
    String cacheKey = firstTrainCode + "/" + departureStation.toUpperCase();
    boolean isDagplan = json.contains("\"bron\":\"" + "DAGPLAN" + "\"");
    // a negative count marks a length taken from the day plan
    int segments = 0;
    // Counts come only from replies with a "bron" key; "lengte" is tried first, and
    // "lengteInMeters" only when that gave no count from 1 to 20.
    if (isDagplan || (json.contains("\"bron\":"))) {
      String ss;
      int pkom;
      // The value is cut at the first comma or closing brace, e.g. "lengte":3,"x" gives 3 and
      // "lengte":4} gives 4; any value outside 1 to 20 resets to 0.
      int ip0 = json.indexOf("\"lengte\":");
      if (ip0 > 0) {
        ip0 += 9;
        ss = json.substring(ip0);
        pkom = ss.indexOf(",");
        if (pkom > 0) {
          ss = ss.substring(0, pkom);
        }
        pkom = ss.indexOf("}");
        if (pkom > 0) {
          ss = ss.substring(0, pkom);
        }
        segments = StringUtils.parseInt(ss);
        if (StringUtils.inRange(segments, 1, 20)) {
          if (isDagplan) {
            segments = -segments;
          }
        } else {
          segments = 0;
        }
      }
      if (segments == 0) {
        int ip1 = json.indexOf("\"lengteInMeters\":");
        if (ip1 > 0) {
          ip1 += 17;
          ss = json.substring(ip1);
          pkom = ss.indexOf(",");
          if (pkom > 0) {
            ss = ss.substring(0, pkom);
          }
          pkom = ss.indexOf("}");
          if (pkom > 0) {
            ss = ss.substring(0, pkom);
          }
          // Meters map to segments by fixed bands, e.g. 81 gives 3, 100 gives 6 and 210 gives 8;
          // lengths in no band, such as 38 or 150, leave 0.
          pkom = StringUtils.parseInt(ss);
          if (pkom > 0) {
            if (StringUtils.inRange(pkom, 20, 35)) {
              segments = 1;
            }
            if (StringUtils.inRange(pkom, 40, 54)) {
              segments = 2;
            }
            if (StringUtils.inRange(pkom, 55, 97)) {
              segments = 3;
            }
            if (StringUtils.inRange(pkom, 107, 108)) {
              segments = 4;
            }
            if (StringUtils.inRange(pkom, 100, 101)) {
              segments = 6;
            }
            if (StringUtils.inRange(pkom, 200, 216)) {
              segments = 8;
            }
            if (StringUtils.inRange(segments, 1, 20)) {
              if (isDagplan) {
                segments = -segments;
              }
            } else {
              segments = 0;
            }
          }
        }
      }
    }
    int segInt = segments;
    boolean hadSegments;
    // Only positive counts are cached here; a day-plan (negative) count or no count leaves
    // hadSegments false, so the key is cached as -1 further down.
    if (segments > 0) {
      activity.app.cacheEntry(segments, cacheKey,
          TOApplication.getCurrentTimeCode());
      hadSegments = true;
    } else {
      hadSegments = false;
    }
    JSONObject materieelObject;
    String desstring = "";
    // For non-day-plan data a code "train.prefix.count.bron" plus "-number.type[.destination]"
    // per part is added to app.regel.
    if (hadSegments && segments > 0) {
      try {
          JSONObject json1 = new JSONObject(json);
          materieelObject = json1;
          String dataFrom = json1.getString("bron");
          JSONObject materieelObject1 = materieelObject;
          Station station3 = StationRegistry.findByName(departureStation, StationRegistry.getInstance().stations);
          if ((station3 != null) && (!dataFrom.equals("DAGPLAN"))) {
            StringBuilder stringBuilder = new StringBuilder(30);
            stringBuilder.append(trainName).append(".").append(station3.prefix).append(".").append(segments).append(".").append(dataFrom);
            JSONObject hasDistrict = materieelObject1;
            JSONArray jsonArray = hasDistrict.getJSONArray("materieeldelen");
            int jsonArrayLength = jsonArray.length();
            int i2 = 0;
            while (i2 < jsonArrayLength) {
              JSONObject jsonObject = jsonArray.getJSONObject(i2);
              if ((!jsonObject.has("materieelnummer")) || (!jsonObject.has("type"))) {
                // skip parts without number or type
              } else {
                // materieelnummer may be a number or text; in type, dashes and spaces become
                // underscores, e.g. "AB-C D" becomes "AB_C_D".
                stringBuilder.append("-").append((jsonObject.get("materieelnummer") instanceof Integer) ? String.valueOf(jsonObject.getInt("materieelnummer")) : jsonObject.getString("materieelnummer")).append(".").append(jsonObject.getString("type").replace("-", "_").replace(" ", "_"));
                if (jsonObject.has("eindbestemming")) {
                  stringBuilder.append(".").append(jsonObject.getString("eindbestemming"));
                }
              }
              i2++;
            }
            desstring = stringBuilder.toString();
          }
      } catch (JSONException e) {
              e.printStackTrace();
          }
          if (!(desstring.isEmpty())) {
          TOApplication toApplication = activity.app;
          // app.regel is created on first use and appended to here without taking app.semaphore,
          // unlike wachtrij below.
          if (toApplication.regel == null) {
            ArrayList<String> pending = new ArrayList<>();
            toApplication.regel = pending;
          }
          toApplication.regel.add(desstring);
      }
    }
    int i2 = 0;
    // Day-plan counts are queued as "train.prefix.count.DAGPLAN" in app.wachtrij, guarded by
    // app.semaphore.
    if (segments < 0) {
        i2 = -segments;
      Station foundStation = StationRegistry.findByName(departureStation, StationRegistry.getInstance().stations);
      if (foundStation != null) {
      String str = trainName + "." + foundStation.prefix + "." + i2 + "." + "DAGPLAN";
      TOApplication application = activity.app;
        Semaphore semaphore = application.semaphore;
        if (application.wachtrij == null) {
        ArrayList<String> queue = new ArrayList<>();
        application.wachtrij = queue;
      }
        // The add runs while app.semaphore is held, with the release in finally; an interrupt
        // while waiting skips the add.
        try {
            semaphore.acquire();
            try {
                application.wachtrij.add(str);
            }
            finally {
            semaphore.release();
          }
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
      }
    }
    if (!hadSegments) {
        activity.app.cacheEntry(-1, cacheKey, TOApplication.getCurrentTimeCode());
    }
    // A day-plan count never reaches the view, because hadSegments is true only for positive
    // counts.
    if (hadSegments && view != null) {
      view.setSegmentCount(segInt);
    }
    activity = this.activity;
    // eenmalig suppresses the follow-up refresh, as it does for the scheduled run in
    // ActivityTaskRunnable.
    if (activity.eenmalig) {
      return;
    }
    if (refreshAfter) {
      activity.haalActueleInfo(true);
    }
  }
}
