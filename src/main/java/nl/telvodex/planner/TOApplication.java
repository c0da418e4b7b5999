package nl.telvodex.planner;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import app.codes.DateTime;
import app.codes.DutchDate;
import app.codes.Station;
import app.codes.StationRegistry;
import app.codes.Time;

import app.store.StringUtils;


/**
 * Application-wide state: a duration cache with expiry moments, a queue taken from the end, and a
 * device id that is renewed periodically.
 */
public class TOApplication extends Application
{
	public static final int MODUS = 0;

	// Cache: sleutel -> "verloopmoment@duur".
	public HashMap<String,String> cache = null;
	/**
	 * 0 means the cache has never been filled. cacheEntry sets it to 1, a moment already past, so
	 * the first lookup purges stale entries and sets a real deadline.
	 */
	public long cacheVerloopt = 0;

	// Beveiligt het uitnemen uit de wachtrij.
	public final Semaphore semaphore = new Semaphore(1);

	public ArrayList<String> wachtrij;
	public ArrayList<String> regel;


	/**
	 * Bouwt een sleutel "van.naar.speling.abonnement."; stations die niet twee tekens lang zijn
	 * worden zo mogelijk vervangen door de code van het gevonden station.
	 * */
	public static String buildKey(String station1, String station2, int speling, String abonnement)
	{
		// Two-character names are kept as codes. Longer ones become the prefix of the found
		// station, or stay unchanged when none is found. Example: ("AB", "CD", 2, "") gives
		// "AB.CD.2..".
		if (station1.length() != 2 || station2.length() != 2)
		{
			ArrayList<Station> stations = StationRegistry.getInstance().stations;

			if (station1.length() != 2)
			{
				Station toStation = StationRegistry.findByCode(station1,stations);
				if (toStation != null)
					station1 = toStation.prefix;
			}

			if (station2.length() != 2)
			{
				Station toStation = StationRegistry.findByCode(station2,stations);
				if (toStation != null)
					station2 = toStation.prefix;
			}
		}
		return station1 + "."
			+ station2 + "."
			+ speling + "."
			+ abonnement + ".";
	}

	/**
	 * @return de huidige datum en tijd als tekst.
	 * */
	public static String getCurrentTimeCode()
	{
		DutchDate datum = new DutchDate();
		Time tijd = new Time();
		return datum.toCode() + " " + tijd.formatCompact();
	}

	/**
	 * Returns the stored id. A new UUID replaces it once the stored expiry has passed or when none
	 * is stored. An expiry in any form other than the three below throws NullPointerException.
	 * Not named getDeviceId: Context has an int getDeviceId() from API 34.
	 */
	public final String geefDeviceId()
	{
		SharedPreferences instellingen = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String deviceIdVerloopdatumNaam = "deviceIdVerloopdatum";

		DutchDate deviceIdDatum;
		Time deviceIdTijd;
		String deviceIdVerloopdatum = instellingen.getString(deviceIdVerloopdatumNaam, "");
		if (deviceIdVerloopdatum != null && !deviceIdVerloopdatum.isEmpty())
		{
			// Vorm "jjjj-mm-dd uu:mm:ss".
			if (deviceIdVerloopdatum.length() == 19 && deviceIdVerloopdatum.startsWith("-", 4)
				&& deviceIdVerloopdatum.startsWith("-", 7) && deviceIdVerloopdatum.startsWith(" ", 10)
				&& deviceIdVerloopdatum.startsWith(":", 13) && deviceIdVerloopdatum.startsWith(":", 16))
			{
				String[] nieuwTijdstip = deviceIdVerloopdatum.split("\\s");
				deviceIdDatum = new DutchDate(nieuwTijdstip[0]);
				deviceIdTijd = new Time(nieuwTijdstip[1]);
			}
			else
			// Vorm "jjjj-mm-ddTuu:mm:ss".
			if (deviceIdVerloopdatum.length() == 19 && deviceIdVerloopdatum.startsWith("-", 4)
				&& deviceIdVerloopdatum.startsWith("-", 7) && deviceIdVerloopdatum.startsWith("T", 10)
				&& deviceIdVerloopdatum.startsWith(":", 13) && deviceIdVerloopdatum.startsWith(":", 16))
			{
				String[] nieuwTijdstip = StringUtils.split('T', deviceIdVerloopdatum);
				deviceIdDatum = new DutchDate(nieuwTijdstip[0]);
				deviceIdTijd = new Time(nieuwTijdstip[1]);
			}
			else
			// Korte vorm: tien tekens, spatie op positie 5, tijd als uumm.
			if (deviceIdVerloopdatum.length() == 10 && deviceIdVerloopdatum.startsWith(" ", 5))
			{
				String[] nieuwTijdstip = deviceIdVerloopdatum.split("\\s");
				deviceIdDatum = new DutchDate(nieuwTijdstip[0]);
				int uurMinuut = StringUtils.parseInt(nieuwTijdstip[1]);
				// The short form stores the time as uumm: "0930" gives 930, then Time(9, 30).
				deviceIdTijd = new Time(uurMinuut / 100, uurMinuut % 100);
			}
			else
				throw new NullPointerException("Geen geldige DatumTijd: " + deviceIdVerloopdatum);
		}
		else
		{
			deviceIdDatum = new DutchDate();
			deviceIdTijd = new Time();
		}

		String deviceIdNaam = "deviceId";
		String deviceIdOud = instellingen.getString(deviceIdNaam, "");

		DutchDate datum = new DutchDate();
		Calendar kalender = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));
		int uur = kalender.get(Calendar.HOUR_OF_DAY);
		int minuut = kalender.get(Calendar.MINUTE);
		kalender.get(Calendar.SECOND);

		// The id is renewed when the expiry date is before today, or when its date is not after
		// today and its toMinutesOfDay value is at most uur*100+minuut, or when no id is stored.
		if (deviceIdDatum.toInteger() < datum.toInteger()
			|| (deviceIdDatum.toInteger() <= datum.toInteger() && deviceIdTijd.toMinutesOfDay() <= uur * 100 + minuut)
			|| deviceIdOud == null || deviceIdOud.equals(""))
		{
			// Nieuwe DeviceID opslaan.
			deviceIdOud = UUID.randomUUID().toString();

			// Nieuwe verloopdatum voor de komende DeviceID.
			String datumCode = datum.toCode();
			// Adding 100 and dropping the first digit zero-pads: 7 becomes "107", then "07".
			String tijdCode = String.valueOf(uur + 100).substring(1) + String.valueOf(minuut + 100).substring(1);
			String nieuwTijdstip = (datumCode + " " + tijdCode).substring(0, 6) + "0400";

			DutchDate verloopDatum;
			Time verloopTijd;
			if (nieuwTijdstip != null && !nieuwTijdstip.isEmpty())
			{
				if (nieuwTijdstip.length() == 19 && nieuwTijdstip.startsWith("-", 4)
					&& nieuwTijdstip.startsWith("-", 7) && nieuwTijdstip.startsWith(" ", 10)
					&& nieuwTijdstip.startsWith(":", 13) && nieuwTijdstip.startsWith(":", 16))
				{
					String[] delen = nieuwTijdstip.split("\\s");
					verloopDatum = new DutchDate(delen[0]);
					verloopTijd = new Time(delen[1]);
				}
				else
				if (nieuwTijdstip.length() == 19 && nieuwTijdstip.startsWith("-", 4)
					&& nieuwTijdstip.startsWith("-", 7) && nieuwTijdstip.startsWith("T", 10)
					&& nieuwTijdstip.startsWith(":", 13) && nieuwTijdstip.startsWith(":", 16))
				{
					String[] delen = StringUtils.split('T', nieuwTijdstip);
					verloopDatum = new DutchDate(delen[0]);
					verloopTijd = new Time(delen[1]);
				}
				else
				if (nieuwTijdstip.length() == 10 && nieuwTijdstip.startsWith(" ", 5))
				{
					String[] delen = nieuwTijdstip.split("\\s");
					verloopDatum = new DutchDate(delen[0]);
					int uurMinuut = StringUtils.parseInt(delen[1]);
					verloopTijd = new Time(uurMinuut / 100, uurMinuut % 100);
				}
				else
					throw new NullPointerException("Geen geldige DatumTijd: " + nieuwTijdstip);
			}
			else
			{
				verloopDatum = new DutchDate();
				verloopTijd = new Time();
			}
			// The stored expiry lies one day after the parsed moment.
			verloopDatum.addDays(1);

			SharedPreferences.Editor editor = instellingen.edit();
			// The stored text must match one of the forms accepted above, or the next call throws.
			editor.putString(deviceIdVerloopdatumNaam, verloopDatum.toCode() + " " + verloopTijd.formatCompact());
			editor.putString(deviceIdNaam, deviceIdOud);
			editor.apply();
		}

		return deviceIdOud;
	}

	/**
	 * @return de duur uit de cache voor deze sleutel, of 0.
	 * */
	public final int superBepaalDuur(String sleutel)
	{
		if (cache == null)
		    return 0;
		if (cacheVerloopt == 0)
			return 0;
		else
		if (cacheVerloopt < System.currentTimeMillis())
		{
			String huidigeTijd = getCurrentTimeCode();
			// Verlopen items verwijderen.
			for (Iterator<Map.Entry<String,String>> it = cache.entrySet().iterator(); it.hasNext();)
				if (StringUtils.split('@', it.next().getValue())[0].compareTo(huidigeTijd) < 0)
					it.remove();
			// The next purge is at most once per 2 hours: 2*60*60*1000 = 7,200,000 ms.
			cacheVerloopt = System.currentTimeMillis() + 2 *60 *60 *1000;
		}

		String waarde = cache.get(sleutel);
		if (waarde == null)
			return 0;
		else
			return StringUtils.parseInt(StringUtils.split('@', waarde)[1]);
	}

	/**
	 * Neemt het laatste element uit de wachtrij.
	 * @return het element, of null als de wachtrij leeg of afwezig is.
	 * */
	public final String pollAdviesProces()
	{
		String advies = null;
		if (wachtrij != null)
		{
			// Taken from the end, so the most recently added element comes out first.
			int wachtrijPositie = wachtrij.size() - 1;
			if (wachtrijPositie >= 0)
			{
				boolean verkregen = false;
				try
				{
					// The index is read again under the semaphore, before the get and remove.
					semaphore.acquire();
					verkregen = true;
					wachtrijPositie = wachtrij.size() - 1;
					if (wachtrijPositie >= 0)
					{
						advies = wachtrij.get(wachtrijPositie);
						wachtrij.remove(wachtrijPositie);
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (verkregen)
						semaphore.release();
				}
			}
		}
		return advies;
	}

	/**
	 * Zet een duur in de cache; het verloopmoment ligt twee uur na het opgegeven tijdstip.
	 */
	public final void cacheEntry(int duur, String sleutel, String tijdstip)
	{
		if (cache == null)
		{
			cache = new HashMap<>();
			// 1 is nonzero and already past, so the next superBepaalDuur purges first.
			cacheVerloopt = 1;
		}
		DateTime verloopMoment = new DateTime(tijdstip);
		// The expiry is two hours after the given moment, stored as "datecode time@duur".
		verloopMoment.addHours(+2);
		String verloopTekst = verloopMoment.date.toCode() + " " + verloopMoment.time.formatCompact();
		cache.put(sleutel, verloopTekst + "@" + duur);
	}
}
