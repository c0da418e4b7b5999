package app.codes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

/**
 * The station lookups behind the from/via/to fields: by name, by two-letter code, by station
 * number, and the parts of the "Name (PP/NUM)" text of a suggestion.
 */
public class StationRegistryTest {
	private final StationRegistry registry = StationRegistry.getInstance();
	private final ArrayList stations = registry.stations;

	@Test
	public void findsStationByNameInAnyCase() {
		Station utrecht = StationRegistry.findByCode("utrecht centraal", stations);
		assertEquals("Ut", utrecht.prefix);
		assertSame(utrecht, StationRegistry.findByCode("UTRECHT Centraal", stations));
		assertEquals("'s-Hertogenbosch Oost", StationRegistry.findByCode("'S-HERTOGENBOSCH OOST", stations).name);
		assertNull(StationRegistry.findByCode("Utrecht", stations));
		assertNull(StationRegistry.findByCode("", stations));
	}

	@Test
	public void findsStationByCodeAndByNumber() {
		// The two-letter code is a case-sensitive key; the station number is matched upper-cased.
		assertEquals("Amsterdam Centraal", registry.byCode.get("Ae").name);
		assertEquals("Arnhem Zuid", StationRegistry.lookupCode("21", registry.byCode));
		assertEquals("\"XX\"", StationRegistry.lookupCode("XX", registry.byCode));
		assertEquals("RTD", StationRegistry.lookupName("Rt", registry.byCode));
		assertEquals("Amsterdam Centraal", StationRegistry.findByName("asd", stations).name);
		assertEquals("Ut", StationRegistry.findByName("UT", stations).prefix);
		assertNull(StationRegistry.findByName("Utrecht Centraal", stations));
		assertTrue(registry.searchKeys.contains("gvc") && registry.searchKeys.contains("gc"));
	}

	@Test
	public void suggestionTextNamesTheStationByNameCodeAndNumber() {
		Station denHaag = registry.byCode.get("GC");
		assertEquals("Den Haag Centraal (GC/GVC)", denHaag.toString());
		assertSame(denHaag, StationRegistry.findByCode(denHaag.name, stations));
		assertSame(denHaag, StationRegistry.findByName(denHaag.getStationNumber(), stations));
		assertTrue(denHaag.matchesCode("gc") && denHaag.matchesCode("gvc"));
		assertFalse(denHaag.matchesCode("Den Haag Centraal"));
		// A foreign station ('8' after the number) matches no code.
		assertFalse(registry.byCode.get("Q2").matchesCode("Q2"));
	}
}
