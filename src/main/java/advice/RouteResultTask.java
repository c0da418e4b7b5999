/*
 * Turns a fetched reply into the next step for the activity that started it, with mode choosing
 * both the activity type and the handling. Mode 0 builds the advice list: it counts a progress
 * step, derives huidigeId from the reply's vanaf time, parses advices through TrackLayout and
 * swaps in new views. It then either sends the screen back for a restart, or resets the progress
 * bar and starts one UpdateTask thread per ritIds entry. Modes 1 and the default open
 * AdviezenActivity with the reply, while mode 2 stores a check time and compares a returned
 * number.
 */
package advice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Objects;
import java.util.TimeZone;

import app.board.layout.FetchTask;
import app.board.layout.StyledToast;
import app.board.layout.TrackLayout;
import app.codes.ClockTime;
import app.codes.DutchDate;
import app.codes.TripAdvice;
import app.store.StringUtils;
import nl.telvodex.planner.AdviezenActivity;
import nl.telvodex.planner.HuidigeTreinActivity;
import nl.telvodex.planner.PlannerActivity;
import nl.telvodex.planner.R;
import nl.telvodex.planner.UpdateBeschikbaarActivity;
import nl.telvodex.planner.WijzigBestemmingActivity;

public final class RouteResultTask extends FetchTask
{
	/**
	 * A mode of 0 requires an AdviezenActivity, 1 a HuidigeTreinActivity and 2 a PlannerActivity.
	 * Any other value requires a WijzigBestemmingActivity, and a mismatch fails at the casts.
	 */
	public final int mode;
	public final Activity activity;

	public RouteResultTask(Activity activity, int mode)
	{
		this.mode = mode;
		this.activity = activity;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onPreExecute()
	{
		final int executor = mode;

		super.onPreExecute();

		// Only modes 1 and 3 show a blocking dialog. Modes 0 and 2 run without one, and so does
		// any other default-mode value.
		switch (executor)
		{
			case 1:
				final HuidigeTreinActivity huidig = (HuidigeTreinActivity)activity;

				huidig.progressDialog = new ProgressDialog(huidig);
				huidig.progressDialog.setMessage(huidig.getString(R.string.alertMessageBezig));
				huidig.progressDialog.setCancelable(false);
				huidig.progressDialog.show();
				break;
			case 3:
				final WijzigBestemmingActivity wijzig = (WijzigBestemmingActivity)activity;

				wijzig.voortgangDialoog = new ProgressDialog(wijzig);
				wijzig.voortgangDialoog.setMessage(wijzig.getString(R.string.alertMessageBezig));
				wijzig.voortgangDialoog.setCancelable(false);
				wijzig.voortgangDialoog.show();
				break;
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public final void onPostExecute(final Void helemaal)
	{
		final int         executor = mode;

		switch (executor)
		{
			case 0:
				super.onPostExecute(helemaal);

				final AdviezenActivity adviezen = (AdviezenActivity)activity;

				if (!adviezen.isDestroyed())
				{
					// The step is raised and drawn under the semaphore, the same way the live
					// check replies count theirs.
					boolean held = false;
					try
					{
						semaphore.acquire();
						held = true;
						adviezen.voortgangStap++;

						adviezen.voortgangBalk.setProgress(
								Math.round(adviezen.voortgangStap * 100 / adviezen.totaalVoortgang));
					}
					catch (final InterruptedException unlikely)
					{
						unlikely.printStackTrace();
					}
					finally
					{
						if (held)
							semaphore.release();
					}

					if (errorMessage != null)
					{
						StyledToast.makeToast(1, adviezen, adviezen.getResources()
								.getString(R.string.foutmeldingAbbo) + " (" + errorMessage + ")").show();
					}
					else
					{
						final boolean      rubberen;
						final int          startTijd;
						final int          startUur;
						final int          startMinuten;
						int                bestmeegegeven;
						String             huidigReisInfo;

						// rubberen is true when "modus":1 appears after the first character. It
						// skips the huidigeId update and is handed to every UpdateTask.
						rubberen = result.indexOf("\"modus\":1") > 0;

						startTijd = result.indexOf("\"vanaf\":");

						if ((startTijd > 0) && (tag != null) && !rubberen)
						{
							// The five characters after "vanaf": are cut at the first comma; for
							// example, "vanaf":730, gives 730, so startUur is 7 and startMinuten
							// is 30.
							final String[] vanafVelden = result.substring(startTijd + 8, Math.min(startTijd + 13, result.length())).split(",");
							final int      tijd        = StringUtils.parseInt(vanafVelden[0]);

							startMinuten = tijd % 100;
							startUur = tijd / 100;

							final DutchDate datum;

							datum = new DutchDate();

							// Departures before 04:00 count as the next day.
							if (tijd < 400)
							{
								// For example, 130 (01:30) moves to tomorrow's date, while 400
								// stays today.
								datum.addDays(1);
							}

							// huidigeId is built from tag, the date code, a space and a
							// zero-padded hhmm. For 730, the hour 7+100 gives 107, and dropping
							// its first digit leaves 07, so the time becomes 0730.
							adviezen.huidigeId =
								tag + datum.toCode() + " " + String.valueOf(startUur + 100).substring(1) +
								String.valueOf(startMinuten + 100).substring(1);
						}

						// A fresh TrackLayout parses the advices, and its fields then feed the
						// info header and the time ruler.
						adviezen.adviesLader = new TrackLayout();
						adviezen.reizen = adviezen.adviesLader.parseAdvices(result);

						adviezen.adviesLader.computeStatistics(adviezen.reizen, adviezen.adviesLader.mode);

						adviezen.toonReisInfo(
								adviezen.adviesLader.destination, adviezen.adviesLader.origin,
								adviezen.adviesLader.platform, adviezen.adviesLader.departureFrom,
								adviezen.adviesLader.boardInfo);

						adviezen.stelTijdBereikIn(
								adviezen.tijdLiniaal, adviezen.adviesLader.now, adviezen.adviesLader.buffer,
								adviezen.adviesLader.area);

						if (adviezen.tijdslijn != null)
						{
							// The width is one column per advice plus a margin; for example, 4
							// advices at 120 plus 40 give 520.
							adviezen.tijdslijn.getLayoutParams().width = Math.round(
									adviezen.reizen.size() * adviezen.kolomBreedte + adviezen.margeBreedte);

							if (adviezen.isHuidig)
							{
								adviezen.tijdslijn.setStartTijd(new ClockTime(-3, adviezen.beginTijd));
								adviezen.tijdslijn.setMaximumTijd(adviezen.eindTijd);
							}
						}

						// A running minimum of departure-to-arrival minutes over all advices
						// starts at 9999 and stays there when there are no advices.
						adviezen.snelsteMinuten = 9999;

						for (final TripAdvice plan : adviezen.reizen)
						{
							adviezen.snelsteMinuten = Math.min(
									adviezen.snelsteMinuten,
									plan.departureWindow().minutesUntil(plan.arrivalWindow()));
						}

						// With no advice view shown yet, bestmeegegeven stays -1 and
						// huidigReisInfo stays "?". That value is too short to match, so nothing
						// is replaced.
						bestmeegegeven = -1;
						huidigReisInfo = "?";

						final LinearLayout container = (LinearLayout)adviezen.findViewById(R.id.fwmqt);
						boolean            vervangen = false;

						// Find the first advice view already shown in the list.
						for (int i = 0; i < container.getChildCount(); ++i)
						{
							final View onderdeel = container.getChildAt(i);

							if (onderdeel instanceof LinearLayout)
							{
								huidigReisInfo = ((TripAdvice)onderdeel.getTag()).info;
								bestmeegegeven = i;
								break;
							}
						}

						final TextView load  = (TextView)adviezen.findViewById(R.id.laadTekst);

						if (load != null)
						{
							load.setVisibility(TextView.GONE);
						}

						for (int i = 0; i < adviezen.reizen.size(); ++i)
						{
							final View      reisInfo;
							final TripAdvice toponder;

							final TripAdvice plan = adviezen.reizen.get(i);

							// An advice that prefers minimal walking, or that has no segments,
							// gets no view and marks the screen as faulty.
							if (plan.preferMinimalWalk || (plan.segments == null))
							{
								adviezen.heeftFout = true;
								plan.departure.toString();
								Objects.toString(plan.arrival);
							}
							else
							{
								reisInfo = adviezen.maakReisView(plan, adviezen.adviesLader.now);
								toponder = (TripAdvice)reisInfo.getTag();

								// Views match when info is equal from the fifth character on, and
								// both strings need more than four characters.
								if ((toponder.info != null) && (toponder.info.length() > 4) &&
									(huidigReisInfo.length() > 4) &&
									toponder.info.substring(4).equals(huidigReisInfo.substring(4)))
								{
									// Put the new view in place of the one already shown.
									container.addView(reisInfo, bestmeegegeven);
									// Adding at bestmeegegeven pushes the old view one slot on,
									// and that slot is removed. Moving the index past the new view
									// lets a later match replace the next child.
									container.removeViewAt(bestmeegegeven + 1);

									++bestmeegegeven;
									vervangen = true;
								}
								else
								{
									// Views without a match are appended after all existing
									// children.
									container.addView(reisInfo);
								}
							}
						}

						// If no new view took its place, the old advice view is removed.
						if (!vervangen && (bestmeegegeven >= 0))
						{
							container.removeViewAt(bestmeegegeven);
						}

						// A fault shows a toast and returns status opnieuw with huidigeId. The
						// toast reads sluitTreinErr when no huidigeId is known and probeerOpnieuw
						// otherwise.
						if (adviezen.heeftFout)
						{
							StyledToast.makeToast(0, adviezen, adviezen.getResources()
									.getString(
											adviezen.huidigeId == null ? R.string.sluitTreinErr :
											R.string.probeerOpnieuw)).show();

							final Intent antwoord = new Intent();

							antwoord.putExtra("status", "opnieuw");
							antwoord.putExtra("huidigeId", adviezen.huidigeId);

							adviezen.setResult(Activity.RESULT_OK, antwoord);
							adviezen.finish();
						}
						else
						{
							adviezen.voortgangBalk = (ProgressBar)adviezen.findViewById(R.id.fwmprogress_bar1);

							adviezen.voortgangStap = 0;
							// The total counts ritIds and reisSleutels. Each
							// AdviezenUpdateTask.onPostExecute call raises voortgangStap by one
							// toward it.
							adviezen.totaalVoortgang = adviezen.ritIds.size() + adviezen.reisSleutels.size();

							adviezen.voortgangBalk.setProgress(0);

							if (adviezen.totaalVoortgang > 0)
							{
								adviezen.voortgangBalk.setVisibility(ProgressBar.VISIBLE);
							}
							else
							{
								adviezen.voortgangBalk.setVisibility(ProgressBar.INVISIBLE);
							}

							adviezen.voortgangTotaal = 0;

							// One UpdateTask thread per ritIds entry. The loop index itself is
							// not used.
							for (int $ = adviezen.ritIds.size() - 1; $ >= 0; --$)
							{
								// Each UpdateTask gets this task, rubberen and 1, and runs on its
								// own thread.
								final UpdateTask vf = new UpdateTask(this, rubberen, 1);

								(new Thread(vf)).start();
							}
						}

						// With nothing to fetch, 0 >= 0 holds and the bar hides at once.
						if (adviezen.voortgangStap >= Math.round(adviezen.totaalVoortgang))
						{
							adviezen.voortgangBalk.setVisibility(ProgressBar.INVISIBLE);
						}
					}
				}

				break;

			case 1:
				super.onPostExecute(helemaal);

				final HuidigeTreinActivity huidig = (HuidigeTreinActivity)activity;

				if (!huidig.isDestroyed())
				{
					if ((huidig.progressDialog != null) && huidig.progressDialog.isShowing())
					{
						huidig.progressDialog.dismiss();
					}

					if (errorMessage != null)
					{
						StyledToast.makeToast(1, huidig, huidig.getResources().getString(
								R.string.foutmeldingAbbo) + " (" + errorMessage + ")").show();
					}
					else
					{
						final Intent adviesIntent = new Intent(huidig, AdviezenActivity.class);

						adviesIntent.putExtra("adviezen", result);
						adviesIntent.putExtra("url", url);

						// When attemptCount is 4, laatstePoging is added for the advice screen.
						if (huidig.attemptCount == 4)
						{
							adviesIntent.putExtra("laatstePoging", true);
						}

						huidig.startActivityForResult(adviesIntent, 7);
					}
				}
				break;

			case 2:
				super.onPostExecute(helemaal);

				if (errorMessage != null)
				{
					StyledToast.makeToast(1, (PlannerActivity)activity, ((PlannerActivity)activity)
							.getResources().getString(
							R.string.foutmeldingAbbo) + " (" + errorMessage + ")").show();
				}
				else
				{
					final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
							((PlannerActivity)activity).getApplicationContext()).edit();
					// The stamp uses Amsterdam time as year-month-day hour:minute:second.
					// Calendar.MONTH counts from 0, so adding 101 turns March (2) into 103 and
					// then 03.
					final Calendar vandaag = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));
					final Calendar nu      = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));

					final int jaar    = vandaag.get(Calendar.YEAR);
					final int maand   = vandaag.get(Calendar.MONTH);
					final int dag     = vandaag.get(Calendar.DAY_OF_MONTH);
					final int uren    = nu.get(Calendar.HOUR_OF_DAY);
					final int minuten = nu.get(Calendar.MINUTE);
					final int seconden = nu.get(Calendar.SECOND);

					final String toLog;
					toLog = jaar + "-" +
							String.valueOf(maand + 101).substring(1) + "-" +
							String.valueOf(dag + 100).substring(1) + " " +
							String.valueOf(uren + 100).substring(1) + ":" +
							String.valueOf(minuten + 100).substring(1) + ":" +
							String.valueOf(seconden + 100).substring(1);

					editor.putString("laatstGecontroleerd", toLog);
					editor.apply();

					// Newlines are stripped before parsing. Text that is not a whole number leaves
					// 126, so no update screen opens, and only a value above 126, such as 127,
					// starts UpdateBeschikbaarActivity.
					final String versie = result.replace("\n", "");
					int nummer = 126;

					try
					{
						nummer = Integer.parseInt(versie);
					}
					catch (final Exception hangjongeren)
					{
						// Doe niks.
					}

					if (nummer > 126)
					{
						activity.startActivity(new Intent(activity, UpdateBeschikbaarActivity.class));
					}
				}
				break;

			default:
				super.onPostExecute(helemaal);

				final WijzigBestemmingActivity wijzig = (WijzigBestemmingActivity)activity;

				if (!wijzig.isDestroyed())
				{
					if ((wijzig.voortgangDialoog != null) && wijzig.voortgangDialoog.isShowing())
					{
						wijzig.voortgangDialoog.dismiss();
					}

					if (errorMessage != null)
					{
						StyledToast.makeToast(1, wijzig, wijzig.getResources().getString(
								R.string.foutmeldingAbbo) + " (" + errorMessage + ")").show();
					}
					else
					{
						// Works like mode 1, but bevestig is also set and the request code is 2.
						final Intent adviesIntent = new Intent(wijzig, AdviezenActivity.class);

						adviesIntent.putExtra("adviezen", result);
						adviesIntent.putExtra("url", url);
						adviesIntent.putExtra("bevestig", true);

						if (wijzig.attempts == 4)
						{
							adviesIntent.putExtra("laatstePoging", true);
						}

						wijzig.startActivityForResult(adviesIntent, 2);
					}
				}
				break;
		}
	}
}
