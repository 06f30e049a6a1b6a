/*
 * Checks the Utils formatting helpers on worked values. It covers seconds against minutes, metres
 * against kilometres, date strings, micro-degree coordinates and blank-string detection.
 */
package it.matrix.comunediroma.utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void renderTimeKeepsSecondsBelowAMinuteAndRoundsMinutes() {
		// Below 60 the value stays in seconds. From 60 it is minutes rounded half up: 89 s is
		// about 1.48 min, giving 1, and 90 s is 1.5 min, giving 2.
		assertTime(59, "sec", Utils.renderTime(59));
		assertTime(1, "min", Utils.renderTime(60));
		assertTime(1, "min", Utils.renderTime(89));
		assertTime(2, "min", Utils.renderTime(90));
	}

	private static void assertTime(int time, String unit, Utils.TimeDescriptor descriptor) {
		assertEquals(time, descriptor.time);
		assertEquals(unit, descriptor.shortUOM);
	}

	@Test
	public void renderDistanceShowsMetresUpToOneKilometreThenKilometres() {
		// Null gives an empty string. Distances up to and including 1000 m stay in metres with two
		// decimals, and 2250 m divided by 1000 gives 2.25 km.
		assertEquals("", Utils.renderDistance(null));
		assertEquals("999.50 m", Utils.renderDistance(999.5f));
		assertEquals("1000.00 m", Utils.renderDistance(1000f));
		assertEquals("2.25 km", Utils.renderDistance(2250f));
	}

	@Test
	public void datesAreCutAtTheTimeOrRewrittenDayFirst() {
		// formatDate keeps only the part before the T and returns a plain date unchanged.
		// renderDate rewrites a year-first date and time with the day first, and gives an empty
		// string for text not in that shape.
		assertEquals("2012-06-12", Utils.formatDate("2012-06-12T10:00:00"));
		assertEquals("2012-06-12", Utils.formatDate("2012-06-12"));
		assertEquals("11/06/2012 07:00:00", Utils.renderDate("2012-06-11 07:00:00"));
		assertEquals("", Utils.renderDate("11/06/2012"));
	}

	@Test
	public void coordinatesBecomeMicroDegreesAndBlankStringsAreEmpty() {
		// The degrees are multiplied by one million, so 12.5 gives 12500000 and -0.25 gives
		// -250000.
		assertEquals(12500000, Utils.getCoordinateValue6("12.5"));
		assertEquals(-250000, Utils.getCoordinateValue6("-0.25"));
		assertTrue(Utils.isEmptyString(null));
		// Text made only of whitespace counts as empty. Text with spaces around a value does not.
		assertTrue(Utils.isEmptyString(" \t"));
		assertFalse(Utils.isEmptyString(" 41.9 "));
	}
}
