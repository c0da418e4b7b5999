/*
 * Handles clicks in the advice list. Kind 0 first checks that the loaded advice still belongs to
 * the current service day, then builds two URLs for the clicked advice: a public one and a full
 * one that adds the device token, app key and notification settings. It then either starts an
 * OnderwegResultTask at once or asks for confirmation first. Any other kind opens a popup menu
 * whose choices go to MenuItemClickListener. Both URLs are stored on the activity, where
 * DialogClickListener later reads whichever one the user's choice selects.
 */
package advice;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import app.board.layout.HttpFetcher;
import app.board.layout.StyledToast;
import app.codes.ClockTime;
import app.codes.DutchDate;
import app.codes.StationRegistry;
import app.codes.TripAdvice;
import app.store.StringUtils;
import nl.telvodex.planner.AdviezenActivity;
import nl.telvodex.planner.TOApplication;

public final class AdviezenClickListener implements View.OnClickListener {

	// 0: start the clicked advice, otherwise show the options menu
	public final int kind;
	/**
	 * Shared state for the click: its flags, loader, token and the built URLs are read from and
	 * written to this activity.
	 */
	public final AdviezenActivity activity;

	public AdviezenClickListener(AdviezenActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		switch (this.kind) {
			case 0x0: {
				final AdviezenActivity activity = this.activity;
				// gecached guards against re-entry: while it is true a click does nothing. It is
				// set before the work and cleared after it, also when the date check fails.
				if (!activity.gecached) {
					activity.gecached = true;
					boolean dateOk = true;
					// Without a loader the date check is skipped and dateOk stays true.
					if (activity.adviesLader != null) {
						DutchDate d = new DutchDate();
						GregorianCalendar nowCalendar = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));
						// Field 11 of Calendar is HOUR_OF_DAY, so uur is the current hour (0 to
						// 23) in Amsterdam time.
						int uur = nowCalendar.get(11);
						nowCalendar.get(12);
						nowCalendar.get(13);
						DutchDate adviesDatum = activity.adviesLader.boardInfo;
						ClockTime vertrek = activity.adviesLader.departureFrom;
						// When the loader has no date, one is derived from today. A departure at
						// 1800 or later, seen before 04:00, is dated yesterday; a departure before
						// 0400, seen at 04:00 or later, is dated tomorrow. For example, at 01:30 a
						// departure of 2215 gets yesterday's date.
						if (adviesDatum == null) {
							adviesDatum = new DutchDate();
							GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));
							int n = c.get(11);
							c.get(12);
							c.get(13);
							int tijd = vertrek.hhmm;
							if (tijd >= 1800 && n < 4) {
								adviesDatum.addDays(-1);
							}
							else if (tijd < 400 && n >= 4) {
								adviesDatum.addDays(1);
							}
						}
						// i is the departure hour: hhmm % 10000 / 100, so 2215 gives 22.
						int i = vertrek.hhmm % 10000 / 100;
						// 04:00 splits the day for both now and the departure. Before 04:00, a
						// departure at 4 or later needs d.daysBetween(adviesDatum) to be -1. From
						// 04:00 on, a departure before 4 needs it to be 1. In every other case the
						// dates must be equal.
						if (uur < 4) {
							if (i < 4) {
								dateOk = d.equals(adviesDatum);
							}
							else {
								dateOk = d.daysBetween(adviesDatum) == -1;
							}
						}
						else {
							if (i >= 4) {
								dateOk = d.equals(adviesDatum);
							}
							else {
								dateOk = d.daysBetween(adviesDatum) == 1;
							}
						}
					}
					// A failed check only shows a short toast; no URL is built.
					if (!dateOk) {
						StyledToast.makeToast(Toast.LENGTH_SHORT, activity, activity.getResources().getString(2131755153)).show();
					}
					else {
						// The clicked view carries its TripAdvice as its tag.
						final TripAdvice reisAdvies = (TripAdvice) v.getTag();
						final SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
						// The device token is created once and then persisted: 130 random bits
						// written in base 32 under secureRandom, reused on every later click.
						String token = shared.getString("secureRandom", "");
						if (token == null || token.equals("")) {
							final SecureRandom random = new SecureRandom();
							token = new BigInteger(130, random).toString(32);
							SharedPreferences.Editor e = shared.edit();
							e.putString("secureRandom", token);
							e.apply();
						}
						int speling = shared.getInt("speling", 0);
						String abonnement = shared.getString("abonnement", "");
						// A stored "-" for abonnement is sent as empty.
						if (abonnement == null || abonnement.equals("-")) {
							abonnement = "";
						}
						String taal = Locale.getDefault().getLanguage();
						boolean isNietMeerMogelijkBericht = shared.getBoolean("berichtNietMeerMogelijk", true);
						boolean isKeuzebericht = shared.getBoolean("berichtKanBeter", true);
						boolean isDelayDepartureBericht = shared.getBoolean("berichtVertrekVertraging", false);
						boolean isAnderePlekBericht = shared.getBoolean("berichtAnderePlek", true);
						boolean isSpoorwijzigingBericht = shared.getBoolean("berichtSpoorwijziging", true);
						boolean isIngekortBericht = shared.getBoolean("berichtTreinWordtIngekort", true);
						int delayDepartureBerichtMinutes = shared.getInt("minutenVertrekVertraging", -1);
						boolean isDelayArrivalBericht = shared.getBoolean("berichtAankomstVertraging", false);
						int delayArrivalBerichtMinutes = shared.getInt("minutenAankomstVertraging", -1);
						boolean uitstappenBericht = shared.getBoolean("berichtUitstappen", false);
						int uitstappenMinutes = shared.getInt("minutenUitstappen", -1);
						// A minute threshold is sent only when its switch is on and its value is
						// set; otherwise it is 0. For example, berichtVertrekVertraging true with
						// minutenVertrekVertraging -1 sends bvv=0.
						if (!isDelayDepartureBericht || delayDepartureBerichtMinutes < 0) {
							delayDepartureBerichtMinutes = 0;
						}
						if (!isDelayArrivalBericht || delayArrivalBerichtMinutes < 0) {
							delayArrivalBerichtMinutes = 0;
						}
						if (!uitstappenBericht || uitstappenMinutes < 0) {
							uitstappenMinutes = 0;
						}
						String keuzebericht_parts = "";
						// Each letter stands for one or two preference flags of the advice: all
						// flags set gives "elsbmgv", none gives an empty bkb.
						if (isKeuzebericht) {
							StringBuilder s = new StringBuilder();
							s.append(reisAdvies.preferFirstLast | reisAdvies.preferLowWalk ? "el" : "");
							s.append(reisAdvies.preferFastest | reisAdvies.preferLateDeparture ? "s" : "");
							s.append(reisAdvies.preferBest ? "b" : "");
							s.append(reisAdvies.preferEasiest | reisAdvies.preferEarlyArrival ? "m" : "");
							s.append(reisAdvies.preferCheapest | reisAdvies.preferAccessible ? "g" : "");
							s.append(reisAdvies.preferSafest | reisAdvies.preferBikeFriendly ? "v" : "");
							keuzebericht_parts = s.toString();
						}
						// The public part carries subscription, slack, the trip string and
						// language; stb=1 is added only for slechtTerBeen.
						final Uri.Builder build_url = Uri.parse("https://www.telvodex.nl/onderweg.aspx").buildUpon().appendQueryParameter("abonnement", abonnement).appendQueryParameter("speling", String.valueOf(speling)).appendQueryParameter("reis", String.valueOf(reisAdvies.info)).appendQueryParameter("taal", taal);
						if (activity.slechtTerBeen) {
							build_url.appendQueryParameter("stb", "1");
						}
						TOApplication application = (TOApplication) activity.getApplicationContext();
						String reis = reisAdvies.info;
						if (reis != null && !reis.isEmpty()) {
							// The trip string is split on '-'. Each segment after the first,
							// walked from last to first, that has at least three '.' fields adds
							// an artbN parameter built from fields 0 and 1 and a duration from
							// superBepaalDuur. That duration is keyed by the first code of field 0
							// and the upper-cased station name of field 1. A negative duration is
							// sent as 255. A zero duration is skipped and uses no number, so N
							// runs 1, 2, 3 without gaps.
							String[] delen = StringUtils.split('-', reis);
							if (delen.length >= 2) {
								HashMap codes = StationRegistry.getInstance().byCode;
								int nummer = 1;
								for (int index = delen.length - 1; index >= 1; index--) {
									String[] velden = delen[index].split("\\.");
									if (velden.length >= 3) {
										int waarde = application.superBepaalDuur(StringUtils.getFirstCode(velden[0]) + "/"
												+ StationRegistry.lookupName(velden[1], codes).toUpperCase());
										if (waarde < 0) {
											waarde = 255;
										}
										if (waarde != 0) {
											build_url.appendQueryParameter("artb" + nummer, velden[0] + "." + velden[1] + "-" + waarde);
											nummer++;
										}
									}
								}
							}
						}
						// publiekeUrl must be taken before the personal parameters are appended,
						// because the same builder then receives id, token, firebase and the
						// message settings for volledigeUrl.
						activity.publiekeUrl = build_url.build().toString();
						activity.volledigeUrl = build_url.appendQueryParameter("id", activity.appSleutel).appendQueryParameter("token", token).appendQueryParameter("firebase", activity.firebaseToken).appendQueryParameter("bnmm", String.valueOf(isNietMeerMogelijkBericht)).appendQueryParameter("bkb", keuzebericht_parts).appendQueryParameter("btwi", String.valueOf(isIngekortBericht)).appendQueryParameter("bpit", String.valueOf(isAnderePlekBericht)).appendQueryParameter("bsw", String.valueOf(isSpoorwijzigingBericht)).appendQueryParameter("bvv", String.valueOf(delayDepartureBerichtMinutes)).appendQueryParameter("bav", String.valueOf(delayArrivalBerichtMinutes)).appendQueryParameter("bu", String.valueOf(uitstappenMinutes)).build().toString();
						// Confirmation is skipped when it is turned off or when the clicked trip
						// is already the active one; the full URL is then sent directly.
						if (!activity.vraagBevestiging || (activity.actieveReis != null && activity.actieveReis.equals(reisAdvies.info))) {
							activity.anoniem = false;
							if (!HttpFetcher.isNetworkAvailable(activity)) {
								StyledToast.makeToast(Toast.LENGTH_SHORT, activity, activity.getResources().getString(2131755154)).show();
							}
							else {
								OnderwegResultTask resultTask = new OnderwegResultTask(activity, 0);
								resultTask.setup(activity.taakWachtrij, activity.semaphore, activity.uiHandler);
								// The loader's origin, when non-empty, is handed to the task as
								// its dialog value.
								if (activity.adviesLader != null && !activity.adviesLader.origin.isEmpty()) {
									resultTask.dialog = activity.adviesLader.origin;
								}
								resultTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.volledigeUrl);
							}
						}
						else {
							// anoniem is set to true before the dialog is shown; both buttons are
							// wired to activity.tijdRunnable.
							activity.anoniem = true;
							new AlertDialog.Builder(activity)
									.setTitle(activity.getResources().getString(2131755359))
									.setMessage(activity.getResources().getString(2131755011))
									.setPositiveButton(android.R.string.ok, activity.tijdRunnable)
									.setNegativeButton(activity.getResources().getString(2131755013), activity.tijdRunnable)
									.show();
						}
					}
					// Cleared on every path through the click, so the next click is handled again.
					activity.gecached = false;
				}
				break;
			}
			default: {
				// The menu is anchored to bevestigKnop. The two departure items appear only when
				// isHuidig is true, and the earlier one only when there is a vorigeId. The item
				// ids are the ones MenuItemClickListener tests for.
				PopupMenu popupMenu = new PopupMenu(this.activity, this.activity.bevestigKnop);
				if (this.activity.isHuidig) {
					popupMenu.getMenu().add(0x0, 2131296631, 0x0, this.activity.getString(2131755012));
					if (this.activity.vorigeId != null) {
						popupMenu.getMenu().add(0x0, 2131296630, 0x0, this.activity.getString(2131755010));
					}
				}
				popupMenu.getMenu().add(0x0, 2131296356, 0x0, this.activity.getString(2131755126));
				popupMenu.getMenu().add(0x0, 2131296351, 0x0, this.activity.getString(2131755119));
				// Further items come from a menu resource; clicks on them reach the final else
				// branch of MenuItemClickListener.
				popupMenu.getMenuInflater().inflate(2131558400, popupMenu.getMenu());
				popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(this));
				popupMenu.show();
				break;
			}
		}
	}

}
