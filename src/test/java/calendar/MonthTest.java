/*
 * Paints the month screen through Phone.paint and compares the drawn texts and status images with
 * a model of a 28-day period that starts on the first of this month. It then checks paging between
 * months and the Help and About screens.
 */
package calendar;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class MonthTest {
	private final Calendar today = Calendar.getInstance();

	/** Accepts the EULA and stores the first of this month as the start, with the period of 28. */
	private MonthCanvas monthScreen() throws InterruptedException {
		Phone.acceptEula("memory");
		Form form = (Form) Phone.display().getCurrent();
		((ChoiceGroup) form.get(2)).setSelectedIndex(today.get(Calendar.MONTH), true);
		Phone.press("Ok");
		return (MonthCanvas) Phone.waitFor("MonthCanvas");
	}

	/** What the month screen draws for a day: 1 and 29 start a period, 11 to 16 are unsafe. */
	private static String day(int day) {
		// Day 29 gives 28 % 28 + 1 = 1, a period start; day 11 gives 11, which is unsafe; day 17
		// gives 17, which is safe again.
		int inPeriod = (day - 1) % 28 + 1;
		return inPeriod == 1 ? "[safe]|" + day + " red|" : (inPeriod > 10 && inPeriod <= 16 ? "[unsafe]|" : "[safe]|") + day + "|";
	}

	@Test
	public void theMonthShowsEachDaysStatusAndTodays() throws Exception {
		MonthCanvas canvas = monthScreen();
		String month = CalendarUtil.monthNames[today.get(Calendar.MONTH)];
		String todays = day(today.get(Calendar.DAY_OF_MONTH));
		// The header holds today's short date and only the image of today's entry, cut at its
		// first '|', followed by the month title and the weekday names.
		StringBuffer expected = new StringBuffer("Today " + month.substring(0, 3) + ", " + today.get(Calendar.DAY_OF_MONTH) + ": |"
				+ todays.substring(0, todays.indexOf('|') + 1) + month + " " + today.get(Calendar.YEAR) + "|Su|Mo|Tu|We|Th|Fr|Sa|");
		for (int day = 1; day <= today.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			expected.append(day(day));
		}
		assertEquals(expected.toString(), Phone.paint(canvas));
	}

	@Test
	public void rightAndLeftMoveOneMonthAcrossTheYearsEnd() throws Exception {
		MonthCanvas canvas = monthScreen();
		// There is one press for each month left in the year, ending on January: from October (9)
		// it takes three presses.
		for (int month = today.get(Calendar.MONTH); month < 12; month++) {
			Phone.key(Canvas.RIGHT);
		}
		// Field 2 of the split output is the month title, after the date text and today's image.
		assertEquals("January " + (today.get(Calendar.YEAR) + 1), Phone.paint(canvas).split("\\|")[2]);
		Phone.key(Canvas.LEFT);
		assertEquals("December " + today.get(Calendar.YEAR), Phone.paint(canvas).split("\\|")[2]);
	}

	@Test
	public void helpAndAboutShowTheirTextsAndReturnToTheMonth() throws Exception {
		monthScreen();
		Phone.press("Help");
		assertEquals(Phone.resource("/calendar/res/help.txt"), Phone.text(Phone.waitFor("Help")));
		Phone.press("OK");
		Phone.waitFor("MonthCanvas");
		Phone.press("About");
		assertEquals(Phone.resource("/calendar/res/about.txt"), Phone.text(Phone.waitFor("About")));
		Phone.press("OK");
		Phone.waitFor("MonthCanvas");
	}
}
