/*
 * Handles the reply of one live train check on the advice screen. It counts a progress step,
 * matches the reply's train against the journeys already shown, and then either sends the screen
 * back for a fresh plan or redraws the advice views. All outcome state lives on the
 * AdviezenActivity: the flags heeftFout, heeftAdviezen, isBezig, gepauzeerd and gesloten, plus the
 * progress counters. Flags set by earlier calls can therefore decide what a later call does.
 */
package advice;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import app.board.layout.FetchTask;
import app.codes.ClockTime;
import app.codes.Journey;
import app.codes.ReisOnderdeel;
import app.codes.TripAdvice;
import app.store.StringUtils;
import nl.telvodex.planner.AdviezenActivity;
import nl.telvodex.planner.R;
import wachtTijd.DelayedRunnable;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdviezenUpdateTask extends FetchTask
{
	public final AdviezenActivity activity;
	/**
	 * When true, the loading text stays visible after the last progress step. It is read only at
	 * the end of onPostExecute.
	 */
	public       boolean          keepWarning = false;

	public AdviezenUpdateTask(AdviezenActivity activity)
	{
		this.activity = activity;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public final void onPostExecute(final Void payload)
	{
		final AdviezenActivity adviezen = activity;

		super.onPostExecute(payload);

		// The step counter is raised under the shared semaphore so that increments made by other
		// holders of it are not lost. The permit is released only if acquire succeeded, so an
		// interrupt leaves the permit count unchanged.
		boolean held = false;
		try
		{
			semaphore.acquire();
			held = true;
			adviezen.voortgangStap++;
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

		if (errorMessage == null)
		{
			if ((result != null) && !result.isEmpty())
			{
				// Once a fault is recorded, later replies are not parsed, but the restart and
				// progress logic below still runs.
				if (!adviezen.heeftFout)
				{
					try
					{
						final JSONObject adviesInfo = new JSONObject(result);

						// A rijdt value of 0 counts as a fault, which leads to the restart branch
						// below.
						if (adviesInfo.getInt("rijdt") == 0)
						{
							adviezen.heeftFout = true;

							adviesInfo.getString("trein");
							adviesInfo.getString("van");
							adviesInfo.getString("naar");
						}
						else
						{
							final String   van = adviesInfo.getString("van");
							final String   naar = adviesInfo.getString("naar");
							final ClockTime vertrek = new ClockTime(adviesInfo.getString("vertrek"));
							final ClockTime aankomst = new ClockTime(adviesInfo.getString("aankomst"));
							final boolean  neemVast = (adviesInfo.getInt("rijdt") == 0);
							// A space is appended so that charAt(0) also works on an empty drukte
							// string. A leading space then means no value, and the direction is
							// left alone.
							final String   truc = adviesInfo.getString("drukte") + " ";
							final char     drukte = truc.charAt(0);
							final String   trein = adviesInfo.getString("trein");
							// ritSleutels is searched from last to first for this van.naar.trein
							// text; for example, A, B and 123 give A.B.123. A matching key is
							// split on '@', and its second piece is compared with each advice's
							// info.
							final String   testTrein = van + "." + naar + "." + trein;

							for (int $ = adviezen.ritSleutels.size() - 1; $ >= 0; --$)
							{
								if (adviezen.ritSleutels.get($).indexOf(testTrein) > 0)
								{
									final String[] deel_sleutel_naam = StringUtils.split('@', adviezen.ritSleutels.get($));

									reisJuistheid:
									for (final TripAdvice onderdeel : adviezen.reizen)
									{
										if (onderdeel.info.equals(deel_sleutel_naam[1]) && (onderdeel.segments != null))
										{
											for (final ReisOnderdeel prullemand : (ArrayList<ReisOnderdeel>) onderdeel.segments)
											{
												if (prullemand instanceof Journey)
												{
													final Journey testSego = ( Journey )prullemand;

													if (testSego.trainName.equals(trein) &&
														testSego.fromStation.equals(van) &&
														testSego.destination.equals(naar))
													{
														// A new non-blank drukte value is stored in
														// direction and sets heeftAdviezen to request a
														// redraw, but not once a fault is known.
														if ((drukte != ' ') && !adviezen.heeftFout &&
															(testSego.direction != drukte))
														{
															adviezen.heeftAdviezen = true;
															testSego.direction = drukte;
														}

														// Only the last four decimal digits of hhmm are
														// compared, so 10812 becomes 812. A live departure
														// of 805 against a planned 810, or a live arrival
														// later than the adjusted arrival, marks a fault.
														final int testVertrek = testSego.getSpeedWithOffset()
																		.hhmm % 10000;

														// The train no longer fits within the planned times.
														if ((vertrek.hhmm < testVertrek) ||
															(aankomst.hhmm > testSego.getAdjustedArrival().hhmm %
																 10000) || neemVast)
														{
															adviezen.heeftFout = true;
														}

														// Only the first Journey with the same train, origin
														// and destination is checked.
														break;
													}
												}
											}

											// The search stops at the first advice whose info
											// matches, even when none of its segments matched.
											break reisJuistheid;
										}
									}
								}
							}
						}
					}
					catch (final JSONException zalNooitGebeuren)
					{
						zalNooitGebeuren.printStackTrace();
					}
				}

				// A closing screen never restarts, whatever the reply said.
				if (adviezen.gesloten)
				{
					adviezen.heeftFout = false;
				}

				// A fault on an idle, unpaused screen restarts planning once. isBezig blocks
				// repeats, a DelayedRunnable holding this task is posted, and the caller gets
				// status opnieuw plus huidigeId before the activity finishes.
				if (adviezen.heeftFout && !adviezen.isBezig && !adviezen.gepauzeerd)
				{
					adviezen.isBezig = true;

					final DelayedRunnable runnable = new DelayedRunnable(15, this);

					adviezen.runOnUiThread(runnable);

					final Intent antwoord = new Intent();

					antwoord.putExtra("status", "opnieuw");
					antwoord.putExtra("huidigeId", adviezen.huidigeId);

					adviezen.setResult(Activity.RESULT_OK, antwoord);
					adviezen.finish();
				}
				else if (adviezen.heeftAdviezen && !adviezen.isBezig && !adviezen.gepauzeerd)
				{
					adviezen.heeftAdviezen = false;

					// Each rebuilt view replaces the child whose tag has the same info.
					// treinPositie is not reset per advice, so when no child matches, the previous
					// position (initially 0) is used.
					final LinearLayout adviezenLijst = (LinearLayout)adviezen.findViewById(R.id.fwmqt);
					int                treinPositie = 0;

					// Rebuild each advice view in place.
					for (final TripAdvice aanpassing : adviezen.reizen)
					{
						final View reis = adviezen.maakReisView(aanpassing, adviezen.adviesLader.now);
						final TripAdvice odm   = (TripAdvice)reis.getTag();

						for (int archief = 0; archief < adviezenLijst.getChildCount(); ++archief)
						{
							final View niets = adviezenLijst.getChildAt(archief);

							if (niets instanceof LinearLayout)
							{
								if (((TripAdvice)niets.getTag()).info.equals(odm.info))
								{
									treinPositie = archief;
									break;
								}
							}
						}

						adviezenLijst.removeViewAt(treinPositie);
						adviezenLijst.addView(reis, treinPositie);
					}
				}
			}
		}

		// The bar shows a percentage; for example, step 3 of 4 gives 75.
		adviezen.voortgangBalk.setProgress(Math.round(adviezen.voortgangStap * 100 / adviezen.totaalVoortgang));

		// After the last step the bar hides, and so does a visible loading text unless keepWarning
		// is set.
		if (adviezen.voortgangStap >= Math.round(adviezen.totaalVoortgang))
		{
			adviezen.voortgangBalk.setVisibility(ProgressBar.INVISIBLE);

			if (!keepWarning)
			{
				final TextView laadTekst = (TextView)adviezen.findViewById(R.id.laadTekst);

				if ((laadTekst != null) && (laadTekst.getVisibility() == TextView.VISIBLE))
				{
					laadTekst.setVisibility(TextView.GONE);
				}
			}
		}
	}
}
