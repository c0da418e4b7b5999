/*
 * Routes a dialog button press to the object that kind selects. Where a target takes a yes/no
 * choice, it receives which == -1, meaning the positive button. For kind 0 the press decides
 * between the anonymous and the full URL before an OnderwegResultTask is started.
 */
package advice;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import app.board.layout.HttpFetcher;
import app.board.layout.StyledToast;
import nl.telvodex.planner.AdviezenActivity;
import nl.telvodex.planner.HuidigeTreinActivity;
import nl.telvodex.planner.PlannerActivity;

/**
 * A dialog button handler. kind fixes the type of target: 0 AdviezenActivity, 1
 * HuidigeTreinActivity, 2 OnderwegFetchTask, 3 PlannerActivity, otherwise PlannerFetchTask.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

	// decides which type target holds, see onClick
	public final int kind;
	public final Object target;

	public DialogClickListener(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		switch (this.kind) {
			case 0x0: {
				AdviezenActivity adviezen = (AdviezenActivity) target;
				// The negative button (-2) makes the send anonymous and the positive button (-1)
				// makes it personal. Any other which value leaves anoniem as the click listener
				// set it.
				if (which != -2) {
					if (which == -1) {
						adviezen.anoniem = false;
					}
				}
				else {
					adviezen.anoniem = true;
				}
				if (!HttpFetcher.isNetworkAvailable(adviezen)) {
					StyledToast.makeToast(Toast.LENGTH_SHORT, adviezen, adviezen.getResources().getString(2131755154)).show();
				}
				else {
					OnderwegResultTask resultTask = new OnderwegResultTask(adviezen, 0);
					resultTask.setup(adviezen.taakWachtrij, adviezen.semaphore, adviezen.uiHandler);
					if (adviezen.adviesLader != null && !adviezen.adviesLader.origin.isEmpty()) {
						resultTask.dialog = adviezen.adviesLader.origin;
					}
					// Picks between the two URLs prepared by AdviezenClickListener: publiekeUrl
					// lacks the token, id and message settings that volledigeUrl adds.
					if (adviezen.anoniem) {
						resultTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adviezen.publiekeUrl);
					}
					else {
						resultTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adviezen.volledigeUrl);
					}
				}
				break;
			}
			case 0x1: {
				((HuidigeTreinActivity) target).buildUrl(which == -1);
				break;
			}
			// This kind and the default one ignore which, so any button sets the flag.
			case 0x2: {
				((OnderwegFetchTask) target).activity.laadBezig = true;
				break;
			}
			case 0x3: {
				((PlannerActivity) target).searchRoute(which == -1);
				break;
			}
			default: {
				((PlannerFetchTask) target).cancelled = true;
				break;
			}
		}
	}

}
