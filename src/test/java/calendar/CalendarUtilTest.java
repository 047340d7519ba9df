/*
 * Checks CalendarUtil.getDayStatus against day offsets from a fixed start: 2 on each period's
 * first day, 0 from the eleventh to the sixteenth day of a 28-day period, and 1 otherwise.
 */
package calendar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CalendarUtilTest {
	private static final long DAY = 86400000L, START = 20000 * DAY;

	/** The status of the day that lies the given number of days after the start. */
	private static int status(int days, int period) {
		return CalendarUtil.getDayStatus(START, START + days * DAY, period);
	}

	@Test
	public void firstDayThenTheUnsafeWindowFromTheEleventhToTheSixteenthDay() {
		assertEquals(2, status(0, 28));
		assertEquals(1, status(9, 28));
		assertEquals(0, status(10, 28));
		assertEquals(0, status(15, 28));
		assertEquals(1, status(16, 28));
		assertEquals(2, status(28, 28));
	}

	@Test
	public void theUnsafeWindowMovesWithThePeriod() {
		// With a period of 30 the window moves two days later, to offsets 12 through 17.
		assertEquals(1, status(11, 30));
		assertEquals(0, status(12, 30));
		assertEquals(0, status(17, 30));
		assertEquals(1, status(18, 30));
	}

	@Test
	public void daysBeforeTheStartBelongToTheCycleBefore() {
		assertEquals(2, status(-28, 28));
		assertEquals(1, status(-1, 28));
		// Offset -18 is offset 10 of the cycle that starts at -28, so it is unsafe.
		assertEquals(0, status(-18, 28));
	}
}
