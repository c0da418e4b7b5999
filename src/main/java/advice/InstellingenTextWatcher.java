/*
 * Writes a number typed into a settings field to shared preferences on each onTextChanged call,
 * always parsing the whole field text. The construction index chooses the key and its fallback
 * value.
 */
package advice;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;

import nl.telvodex.planner.InstellingenActivity;

public final class InstellingenTextWatcher implements TextWatcher
{
	public final int index;
	public final InstellingenActivity settings;

	public InstellingenTextWatcher(final InstellingenActivity i, final int x)
	{
		index    = x;
		settings = i;
	}

	private void noteBeforeEdit(
	final int fromPosition, final int length, final int replaceEnd, final CharSequence replacement)
	{
		;
	}

	private void noteEdit(final int fromPosition, final int lead, final int trail, final CharSequence stuff)
	{
		;
	}

	private void noteEditRange(final int pos, final int skip, final int count, final CharSequence stuff)
	{
		;
	}

	private void noteEditCount(final int stop, final int start, final int unused, final CharSequence stuff)
	{
		;
	}

	private void clearEditable(final Editable clearMe)
	{
		;
	}

	private void resetAfterText(final Editable editable)
	{
		;
	}

	private void resetBeforeText(final Editable editable)
	{
		;
	}

	private void resetOnText(final Editable editable)
	{
		;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public final void afterTextChanged(final Editable s)
	{
		switch (index)
		{
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
	{
		switch (index)
		{
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public final void onTextChanged(final CharSequence s, final int start, final int before, final int count)
	{
		int            stap;
		SharedPreferences.Editor redacteur;

		// Each case parses the full text, not only the inserted part. An insertion of more than
		// two characters at once, or text that is empty or not a whole number, stores the fallback
		// instead. For example, typing 1 then 2 stores 1 and then 12, while pasting 123 stores 5.
		switch (index)
		{
			case 0:
				try
				{
					stap = (count > 2 ? 5 : Integer.parseInt(s.toString(), 10));
				}
				catch (final Exception ae)
				{
					stap = 5;
				}

				redacteur = settings.prefs.edit();
				redacteur.putInt("minutenVertrekVertraging", stap);
				redacteur.apply();
				break;
			case 1:
				try
				{
					stap = (count > 2 ? 5 : Integer.parseInt(s.toString(), 10));
				}
				catch (final Exception ae)
				{
					stap = 5;
				}

				redacteur = settings.prefs.edit();
				redacteur.putInt("minutenAankomstVertraging", stap);
				redacteur.apply();
				break;
			// minutenUitstappen falls back to 3.
			case 2:
				try
				{
					stap = (count > 2 ? 3 : Integer.parseInt(s.toString(), 10));
				}
				catch (final Exception ae)
				{
					stap = 3;
				}

				redacteur = settings.prefs.edit();
				redacteur.putInt("minutenUitstappen", stap);
				redacteur.apply();
				break;
			// Every other index writes speling, falling back to 0.
			default:
				try
				{
					stap = (count > 2 ? 0 : Integer.parseInt(s.toString(), 10));
				}
				catch (final Exception e)
				{
					stap = 0;
				}

				redacteur = settings.prefs.edit();
				redacteur.putInt("speling", stap);
				redacteur.apply();
				break;
		}
	}
}
