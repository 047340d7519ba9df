/*
 * Fills the Modify data form through its items, and the helpers rely on their order: day, month
 * and year choice groups at 1 to 3, the period text field at 4, a choice group at 5 and the time
 * field at 6. Ok either stores the values and shows the month screen, or keeps the form and adds a
 * line for each rejected value. Cancel puts the stored values back.
 */
package calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ModifyTest {
	static {
		// a phone two hours east of Greenwich, where the form's time must not shift
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
	}

	private static final int THIS_YEAR = Calendar.getInstance().get(Calendar.YEAR);

	private static ChoiceGroup choice(Form form, int item) {
		return (ChoiceGroup) form.get(item);
	}

	/** Chooses day, month (0 = January) and year on the form. */
	private static void setDate(Form form, int day, int month, int year) {
		choice(form, 1).setSelectedIndex(day - 1, true);
		choice(form, 2).setSelectedIndex(month, true);
		// Day choices are indexed from 1, year choices from CalendarUtil.baseYear, and months from
		// 0.
		choice(form, 3).setSelectedIndex(year - CalendarUtil.baseYear, true);
	}

	/** The form's day, month and year, and its period. */
	private static String shown(Form form) {
		return choice(form, 1).getString(choice(form, 1).getSelectedIndex()) + " "
				+ choice(form, 2).getString(choice(form, 2).getSelectedIndex()) + " "
				+ choice(form, 3).getString(choice(form, 3).getSelectedIndex()) + ", " + ((TextField) form.get(4)).getString();
	}

	@Test
	public void okStoresTheDataAndTheMonthScreenShowsIt() throws Exception {
		CalendarMIDLet midlet = Phone.acceptEula("memory");
		Form form = (Form) Phone.display().getCurrent();
		assertEquals("1 February " + THIS_YEAR + ", 28", shown(form));
		int month = Calendar.getInstance().get(Calendar.MONTH);
		setDate(form, 5, month, THIS_YEAR);
		((TextField) form.get(4)).setString("30");
		choice(form, 5).setSelectedIndex(1, true);
		((DateField) form.get(6)).setDate(new Date((7 * 60 + 15) * 60000L));
		Phone.press("Ok");
		MonthCanvas canvas = (MonthCanvas) Phone.waitFor("MonthCanvas");
		assertEquals("5 " + month + " " + THIS_YEAR + " 30 7:15 AM", midlet.day + " " + midlet.month + " " + midlet.year + " "
				+ midlet.periodDays + " " + midlet.hour + ":" + midlet.minute + " " + (midlet.amPm == Calendar.AM ? "AM" : "PM"));
		assertArrayEquals(new boolean[] {true, true}, midlet.notifyFlags);
		// The fifth starts the period, so it is drawn red beside a safe image.
		assertTrue(Phone.paint(canvas).contains("|[safe]|5 red|"));
	}

	@Test
	public void impossibleDatesAndPeriodsStayOnTheFormAndTheFirstLeapDayIsTaken() throws Exception {
		CalendarMIDLet midlet = Phone.acceptEula("memory");
		Form form = (Form) Phone.display().getCurrent();
		// This gives the next year divisible by four, counting this one: a year with remainder 1
		// adds 3, and a year with remainder 0 adds 0.
		int leapYear = THIS_YEAR + (4 - THIS_YEAR % 4) % 4, commonYear = leapYear + 1;
		// These are April 31, February 30 in a leap year and February 29 in a common year, with
		// months counted from 0.
		int[][] impossible = {{31, 3, THIS_YEAR}, {30, 1, leapYear}, {29, 1, commonYear}};
		for (int i = 0; i < impossible.length; i++) {
			setDate(form, impossible[i][0], impossible[i][1], impossible[i][2]);
			Phone.press("Ok");
			// The day stays at the stored 1, so the date was not taken.
			assertEquals(1, midlet.day);
		}
		setDate(form, 29, 1, leapYear);
		String[] noPeriod = {"", "0"};
		for (int i = 0; i < noPeriod.length; i++) {
			((TextField) form.get(4)).setString(noPeriod[i]);
			Phone.press("Ok");
			assertEquals(28, midlet.periodDays);
		}
		// Each rejected Ok appends its own line under the heading, so the five presses give five
		// lines.
		assertEquals("Please enter the required data:\nPlease enter a valid date.\nPlease enter a valid date.\nPlease enter a valid date."
				+ "\nPlease enter a valid period.\nPlease enter a valid period.", Phone.text(form));
		assertTrue(Phone.display().getCurrent() == form);
		((TextField) form.get(4)).setString("28");
		Phone.press("Ok");
		Phone.waitFor("MonthCanvas");
		assertEquals(29, midlet.day);
	}

	@Test
	public void cancelPutsTheStoredValuesBack() throws Exception {
		CalendarMIDLet midlet = Phone.acceptEula("memory");
		Form form = (Form) Phone.display().getCurrent();
		setDate(form, 12, 5, THIS_YEAR + 1);
		((TextField) form.get(4)).setString("35");
		Phone.press("Cancel");
		Phone.waitFor("MonthCanvas");
		assertEquals(28, midlet.periodDays);
		Phone.press("Modify data");
		assertEquals("1 February " + THIS_YEAR + ", 28", shown((Form) Phone.waitFor("Modify data")));
	}
}
