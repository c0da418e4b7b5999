package app.state;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import nl.telvodex.planner.view.onderweg.SpelingView;

/**
 *  A {@link Runnable} driving the timers of a {@link SpelingView}:
 *  mode 0 counts down the seconds, any other mode rotates.
 */
public final class SpelingTask
	implements Runnable
{
	public final int mode;

	public final SpelingView view;

	public SpelingTask (final SpelingView view, final int what)
	{
		this.mode = what;
		this.view = view;
	}

	@Override
	public final void run()
	{
		switch (mode)
		{
			case 0:
			{
				// Ticks only while wachtTijd or incheckTijd is 1; otherwise the handler is dropped
				// and no tick is posted again from here.
				if ((view.wachtTijd == 1) || (view.incheckTijd == 1))
				{
					final Calendar gregorianCalendarDay = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));
					gregorianCalendarDay.get(Calendar.HOUR_OF_DAY);
					gregorianCalendarDay.get(Calendar.MINUTE);
					final int second = gregorianCalendarDay.get(Calendar.SECOND);
					// Count down the seconds left in the current minute
					if (second > 0)
					{
						// At second 15 this shows 44 and schedules the next tick in one second. At
						// second 0 it shows 0 and drops the handler.
						view.secondsRemaining = 59 - second;
						view.tickHandler.postDelayed(view.tickRunnable, 1000L);
					}
					else
					{
						view.secondsRemaining = 0;
						view.tickHandler = null;
					}
					view.invalidate();
				}
				else
				{
					view.tickHandler = null;
				}

				break;
			}

			default:
			{
				final float speed = view.targetAngle;
				if (speed == 0.0f)
				{
					// A speed of 0 stops the rotation and resets the angle.
					view.animHandler = null;
					view.animAngle = 0.0f;
				}
				else
				{
					// Adds speed/50 degrees every 20 ms, which is speed degrees per second. Java's
					// % keeps the sign, so negative speeds give angles in (-360, 0].
					view.animAngle = (speed / 50.0f + view.animAngle) % 360.0f;

					view.animHandler.postDelayed(view.sweepRunnable, 20L);
					view.invalidate();
				}

				break;
			}
		}
	}
}
/* EOF */
