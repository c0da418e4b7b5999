/*
 * Saves a settings switch as soon as it flips. The index given at construction decides which
 * boolean preference receives the new state through saveBoolean.
 */
package advice;

import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.CompoundButton;

import app.compat.PermissionCompat;
import permission.PermissionRequester;
import nl.telvodex.planner.InstellingenActivity;

public final class InstellingenCheckListener implements CompoundButton.OnCheckedChangeListener
{
	public final int index;
	public final InstellingenActivity settings;

	public InstellingenCheckListener(final InstellingenActivity i, final int x)
	{
		index    = x;
		settings = i;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public final void onCheckedChanged(final CompoundButton button, final boolean checked)
	{
		// Indexes 0 to 4 and 6 to 9 each store under their own key. Every other value, such as 10
		// or a negative one, stores berichtSpoorwijziging.
		switch (index)
		{
			case 0:
				settings.saveBoolean("berichtVertrekVertraging", checked);
				break;
			case 1:
				settings.saveBoolean("berichtAankomstVertraging", checked);
				break;
			case 2:
				settings.saveBoolean("berichtUitstappen", checked);
				break;
			case 3:
				settings.saveBoolean("controlerenNieuweVersie", checked);
				break;
			case 4:
				settings.saveBoolean("slechtTerBeen", checked);
				break;
			case 5:
				// Index 5 stores nothing. On API 33 and later, switching it on asks for
				// POST_NOTIFICATIONS if that is not yet granted, and switching it off does
				// nothing.
				if (Build.VERSION.SDK_INT >= 33)
				{
					if (PermissionCompat.checkPermissionGranted(
							settings.self,
							"android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED &&
						checked)
					{
						PermissionRequester.requestPermissions(
								settings.self,
								new String[] { "android.permission.POST_NOTIFICATIONS" });
					}
				}

				break;

			case 6:
				settings.saveBoolean("berichtNietMeerMogelijk", checked);
				break;
			case 7:
				settings.saveBoolean("berichtKanBeter", checked);
				break;
			case 8:
				settings.saveBoolean("berichtTreinWordtIngekort", checked);
				break;
			case 9:
				settings.saveBoolean("berichtAnderePlek", checked);
				break;
			default:
				settings.saveBoolean("berichtSpoorwijziging", checked);
				break;
		}
	}
}
