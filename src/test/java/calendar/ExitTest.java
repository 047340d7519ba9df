/*
 * Drives the exit form from the month screen and checks the date and time it announces for the
 * next notification, with the notify time and start date set straight on the MIDlet's fields.
 * Answering No returns to the month screen, so one test can check several settings in turn.
 * Answering Yes ends the MIDlet and leaves its alarm with the PhoneAlarms stub.
 */
package calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import java.util.Calendar;

import javax.microedition.io.PushRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ExitTest {
	private final Calendar today = Calendar.getInstance();
	private CalendarMIDLet midlet;

	/** Reaches the month screen with the notify time set to 11:59 PM, still ahead today. */
	@Before
	public void monthScreen() throws InterruptedException {
		// The test is skipped at 23:59 itself, when 11:59 PM no longer lies ahead today.
		assumeTrue(today.get(Calendar.HOUR_OF_DAY) * 60 + today.get(Calendar.MINUTE) < 23 * 60 + 59);
		midlet = Phone.acceptEula("memory");
		Phone.press("Ok");
		Phone.waitFor("MonthCanvas");
		midlet.hour = 11;
		midlet.minute = 59;
		midlet.amPm = Calendar.PM;
	}

	/** A period that keeps the exit from ending would also stop the next test's start. */
	@After
	public void usualPeriod() {
		if (midlet != null) midlet.periodDays = 28;
	}

	/** What the exit form says for a notification the given number of days from today. */
	private String notice(int days, String time) {
		Calendar due = (Calendar) today.clone();
		due.add(Calendar.DAY_OF_MONTH, days);
		// monthNames is indexed by Calendar.MONTH, which counts from 0.
		return "You will be notify in " + CalendarUtil.monthNames[due.get(Calendar.MONTH)] + ", " + due.get(Calendar.DAY_OF_MONTH)
				+ " at " + time + ". Do you realy want to exit?";
	}

	private static String exitForm() throws InterruptedException {
		Phone.press("Exit");
		String text = Phone.text(Phone.waitFor("Next notification"));
		// No returns to the month screen, where the next call must find the Exit button.
		Phone.press("No");
		Phone.waitFor("MonthCanvas");
		return text;
	}

	@Test
	public void exitNamesTheNextNotificationAndYesRegistersItsAlarm() throws Exception {
		assertEquals(notice(0, "11:59 PM"), exitForm());
		Phone.press("Exit");
		Phone.waitFor("Next notification");
		Phone.exit();
		Calendar due = (Calendar) today.clone();
		due.set(Calendar.HOUR_OF_DAY, 23);
		due.set(Calendar.MINUTE, 59);
		due.set(Calendar.SECOND, 0);
		due.set(Calendar.MILLISECOND, 0);
		// The stub's registerAlarm returns the time it held before, so registering 0 reads back
		// the alarm set on exit: today at 23:59:00.000.
		assertEquals(due.getTime().getTime(), PushRegistry.registerAlarm("calendar.CalendarMIDLet", 0));
	}

	@Test(timeout = 30000)
	public void theNextNotificationForEachChoice() throws Exception {
		// Midnight has already passed today, so the notification moves to tomorrow.
		midlet.hour = midlet.minute = 0;
		midlet.amPm = Calendar.AM;
		assertEquals("a time already past today is tomorrow's", notice(1, "00:00 AM"), exitForm());
		midlet.hour = 11;
		midlet.minute = 59;
		midlet.amPm = Calendar.PM;
		// With the period starting today, day offsets count from today.
		midlet.day = today.get(Calendar.DAY_OF_MONTH);
		midlet.month = today.get(Calendar.MONTH);
		midlet.year = today.get(Calendar.YEAR);
		midlet.notifyFlags = new boolean[] {false, true};
		assertEquals("upon status change: the eleventh day of the period is the first unsafe", notice(10, "11:59 PM"), exitForm());
		midlet.periodDays = 12;
		assertEquals("a period with no unsafe day: the next period's first day", notice(12, "11:59 PM"), exitForm());
		midlet.notifyFlags = new boolean[] {false, false};
		assertEquals("You will be notify in January, 1 at 11:59 PM. Do you realy want to exit?", exitForm());
	}
}
