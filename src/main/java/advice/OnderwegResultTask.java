/*
 * Shows a non-cancelable progress dialog while a fetch runs, and once it ends, dismisses the
 * dialog and routes the reply. Mode 0 works on an AdviezenActivity and either opens
 * OnderwegActivity with the reply or hands the reply back as the activity result. Other modes work
 * on a PlannerActivity and open HuidigeTreinActivity with the reply. Errors only show a toast, and
 * a destroyed activity is left untouched.
 */
package advice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import app.board.layout.FetchTask;
import app.board.layout.StyledToast;
import nl.telvodex.planner.AdviezenActivity;
import nl.telvodex.planner.HuidigeTreinActivity;
import nl.telvodex.planner.OnderwegActivity;
import nl.telvodex.planner.PlannerActivity;
import nl.telvodex.planner.R;

public final class OnderwegResultTask extends FetchTask
{
	/**
	 * A mode of 0 requires an AdviezenActivity, and any other value requires a PlannerActivity; a
	 * mismatch fails at the casts.
	 */
	public final int mode;
	public final Activity activity;
	/**
	 * In mode 0, onPreExecute leaves this unset, and any value here is read as a String and passed
	 * on as via. In other modes, onPreExecute stores the ProgressDialog here.
	 */
	public Object dialog;

	public OnderwegResultTask(Activity activity, int mode)
	{
		this.mode = mode;
		this.activity = activity;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public final void onPreExecute()
	{
		switch (mode)
		{
			case 0:
				super.onPreExecute();

				final AdviezenActivity adviezen = (AdviezenActivity)activity;

				adviezen.voortgangDialoog = new ProgressDialog(adviezen);
				adviezen.voortgangDialoog.setMessage(adviezen.getString(R.string.alertMessageBezig));
				adviezen.voortgangDialoog.setCancelable(false);
				adviezen.voortgangDialoog.show();
				break;
			default:
				super.onPreExecute();

				final PlannerActivity plan = (PlannerActivity)activity;

				dialog = new ProgressDialog(plan);

				((ProgressDialog)dialog).setMessage(plan.getString(R.string.controleerTrein));
				((ProgressDialog)dialog).setCancelable(false);
				((ProgressDialog)dialog).show();
				break;
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public final void onPostExecute(Void helemaal)
	{
		switch (mode)
		{
			case 0:
				super.onPostExecute(helemaal);

				final AdviezenActivity adviezen = (AdviezenActivity)activity;

				// A reply that arrives after the activity is destroyed is dropped, including the
				// dialog dismissal.
				if (!adviezen.isDestroyed())
				{
					if (adviezen.voortgangDialoog.isShowing())
					{
						adviezen.voortgangDialoog.dismiss();
					}

					if (errorMessage != null)
					{
						StyledToast.makeToast(1, adviezen, adviezen.getResources().getString(
								R.string.foutmeldingAbbo)).show();
					}
					else
					{
						// Without bevestig, or when ondersteund is set, the reply opens
						// OnderwegActivity with request code 2, and eenmalig is added when
						// ondersteund is set. Otherwise the reply goes back to the caller, and the
						// screen closes.
						if (!adviezen.bevestig || adviezen.ondersteund)
						{
							final Intent adviesIntent = new Intent(adviezen, OnderwegActivity.class);

							if (adviezen.ondersteund)
							{
								adviesIntent.putExtra("eenmalig", true);
							}

							adviesIntent.putExtra("onderweg", result);

							if ((dialog != null) && !((String)dialog).isEmpty())
							{
								adviesIntent.putExtra("via", (String)dialog);
							}

							adviezen.startActivityForResult(adviesIntent, 2);
						}
						else
						{
							final Intent antwoord = new Intent();

							antwoord.putExtra("onderweg", result);

							if ((dialog != null) && !((String)dialog).isEmpty())
							{
								antwoord.putExtra("via", (String)dialog);
							}

							adviezen.setResult(Activity.RESULT_OK, antwoord);
							adviezen.finish();
						}
					}
				}
				break;

			default:
				super.onPostExecute(helemaal);

				final PlannerActivity plan = (PlannerActivity)activity;

				if (!plan.isDestroyed())
				{
					if ((dialog != null) && ((ProgressDialog)dialog).isShowing())
					{
						((ProgressDialog)dialog).dismiss();
					}

					if (errorMessage != null)
					{
						StyledToast.makeToast(1, plan, plan.getResources().getString(
								R.string.foutmeldingAbbo) + " (" + errorMessage + ")").show();
					}
					else
					{
						final Intent huidig = new Intent(plan, HuidigeTreinActivity.class);

						huidig.putExtra("treinenJSON", result);
						plan.startActivityForResult(huidig, 7);
					}
				}
				break;
		}
	}
}
