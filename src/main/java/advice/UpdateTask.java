/*
 * Runnables that poll departure updates station by station and, when a round is complete, start
 * validation of the affected trips. Each run claims one station id from ritIds under a shared
 * semaphore, fetches it, removes the station named in the reply and advances the progress bar. The
 * run that completes the round starts an AdviezenUpdateTask for each ritSleutels entry whose key
 * is still in reisSleutels. Kind 0 works directly on an AdviezenActivity; other kinds go through a
 * RouteResultTask and use its semaphore, pending list and handler.
 */
package advice;

import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Semaphore;

import app.board.layout.HttpFetcher;
import app.store.StringUtils;
import nl.telvodex.planner.AdviezenActivity;

public final class UpdateTask implements Runnable {

	// 0: target is an AdviezenActivity, otherwise a RouteResultTask
	public final int kind;
	public final Object target;
	/**
	 * Passed on as keepWarning to each AdviezenUpdateTask this run starts.
	 */
	public final boolean flag;

	public UpdateTask(Object target, boolean flag, int kind) {
		this.kind = kind;
		this.target = target;
		this.flag = flag;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			default: {
				RouteResultTask task = (RouteResultTask) this.target;
				final AdviezenActivity a = (AdviezenActivity) task.activity;
				// Claims the next station: the first one, moved to the back, so removing a
				// confirmed station shifts none that is still to be claimed. voortgangTotaal
				// counts started steps and voortgangStap counts finished ones.
				task.semaphore.acquireUninterruptibly();
				a.voortgangTotaal++;
				// A null code skips the fetch, but the step is still counted as finished below.
				String code = a.ritIds.isEmpty() ? null : a.ritIds.get(0);
				Collections.rotate(a.ritIds, -1);
				task.semaphore.release();
				try {
					String response = null;
					// A failing fetch leaves response null, which is treated like a reply without
					// a station.
					try {
						if (code != null) {
							HttpFetcher fetcher = new HttpFetcher();
							AdviezenActivity.addSynchronized(task.semaphore, task.pending, fetcher);
							response = fetcher.fetch(Uri.parse("https://www.telvodex.nl/bijwerken-vertrektijden.aspx").buildUpon().appendQueryParameter("station", code).appendQueryParameter("json", "true").appendQueryParameter("noresults", "true").build().toString(), task.handler);
						}
					}
					catch (Exception e) {
					}
					Semaphore m = task.semaphore;
					// held lets the finally block release only a permit that was actually
					// acquired, including when acquire is interrupted.
					boolean held = false;
					try {
						m.acquire();
						held = true;
						// The reply is parsed by hand: after the 8-character prefix {"van":" the
						// text up to the next double quote (char 34) is the station id, so
						// {"van":"x1",... removes "x1". An empty id is ignored.
						if (response != null && response.startsWith("{\"van\":\"")) {
							String s = response.substring(8);
							int end = s.indexOf(34);
							if (end > 0) {
								a.ritIds.remove(s.substring(0, end));
							}
						}
						a.voortgangStap++;
						// Integer percentage of finished steps over totaalVoortgang, so 3 of 8
						// gives 37; totaalVoortgang must not be zero.
						a.voortgangBalk.setProgress(Math.round(100 * a.voortgangStap / a.totaalVoortgang));
						// In this kind a round ends only when every started step is finished and
						// every station has been confirmed.
						if (a.voortgangStap >= a.voortgangTotaal && a.ritIds.size() == 0) {
							// Resets the count of started steps for the next round.
							a.voortgangTotaal = 0;
							// Each entry's key is the part before '@' (char 64). Removing the key
							// from reisSleutels means a trip is validated once even when several
							// entries share it. Its four '.' fields become the validation query.
							for (String rit : a.ritSleutels) {
								String sleutel = StringUtils.split((char) 64, rit)[0];
								if (a.reisSleutels.contains(sleutel)) {
									a.reisSleutels.remove(sleutel);
									String[] sk = sleutel.split("\\.");
									AdviezenUpdateTask updateTask = new AdviezenUpdateTask(a);
									updateTask.setup(task.pending, a.semaphore, task.handler);
									updateTask.keepWarning = this.flag;
									updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Uri.parse("https://www.telvodex.nl/valideer-traject.aspx").buildUpon().appendQueryParameter("tijd", sk[0]).appendQueryParameter("van", sk[1]).appendQueryParameter("naar", sk[2]).appendQueryParameter("trein", sk[3]).appendQueryParameter("json", "true").build().toString());
								}
							}
						}
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
					finally {
						if (held) {
							m.release();
						}
					}
				}
				catch (Exception e) {
				}
				break;
			}
			case 0x0: {
				final AdviezenActivity activity = (AdviezenActivity) this.target;
				Semaphore semaphore = activity.semaphore;
				// Claims the next station as the other kind does.
				semaphore.acquireUninterruptibly();
				activity.voortgangTotaal++;
				String station = activity.ritIds == null || activity.ritIds.isEmpty() ? null : activity.ritIds.get(0);
				// The list is rotated only when a station was actually taken.
				if (station != null)
					Collections.rotate(activity.ritIds, -1);
				semaphore.release();
				// A step with no station left fetches nothing but still counts as finished.
				if (activity.ritIds != null) {
					// Starts as "" rather than null; a failed fetch leaves it empty, which matches
					// no prefix.
					String response = "";
					try {
						if (station != null) {
							String url = Uri.parse("https://www.telvodex.nl/bijwerken-vertrektijden.aspx").buildUpon().appendQueryParameter("station", station).appendQueryParameter("json", "true").appendQueryParameter("noresults", "true").build().toString();
							HttpFetcher fetcher = new HttpFetcher();
							AdviezenActivity.addSynchronized(semaphore, activity.taakWachtrij, fetcher);
							response = fetcher.fetch(url, activity.uiHandler);
						}
					}
					catch (Exception e) {
					}
					boolean held = false;
					try {
						semaphore.acquire();
						held = true;
						if (response != null && response.startsWith("{\"van\":\"")) {
							String rest = response.substring(8);
							int end = rest.indexOf(34);
							if (end > 0) {
								activity.ritIds.remove(rest.substring(0, end));
							}
						}
						activity.voortgangStap++;
						activity.voortgangBalk.setProgress(Math.round(100 * activity.voortgangStap / activity.totaalVoortgang));
						// Unlike the other kind, this kind does not require ritIds to be empty to
						// end the round.
						if (activity.voortgangStap >= activity.voortgangTotaal) {
							activity.voortgangTotaal = 0;
							// Walks ritSleutels from last to first. The validation tasks it starts
							// share the activity's taakWachtrij and uiHandler.
							int k = activity.ritSleutels.size() - 1;
							while (k >= 0) {
								String sleutel = StringUtils.split((char) 64, activity.ritSleutels.get(k))[0];
								if (activity.reisSleutels.contains(sleutel)) {
									activity.reisSleutels.remove(sleutel);
									String[] ti = sleutel.split("\\.");
									AdviezenUpdateTask updateTask = new AdviezenUpdateTask(activity);
									updateTask.setup(activity.taakWachtrij, semaphore, activity.uiHandler);
									updateTask.keepWarning = this.flag;
									updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Uri.parse("https://www.telvodex.nl/valideer-traject.aspx").buildUpon().appendQueryParameter("tijd", ti[0]).appendQueryParameter("van", ti[1]).appendQueryParameter("naar", ti[2]).appendQueryParameter("trein", ti[3]).appendQueryParameter("json", "true").build().toString());
								}
								k--;
							}
						}
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
					finally {
						if (held) {
							semaphore.release();
						}
					}
				}
				break;
			}
		}
	}

}
