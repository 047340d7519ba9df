/*
 * Checks that data kept in a file record store survives an exit and a restart, and that a store
 * whose record count is off is rebuilt on the next start. The first run stores a period of 30 and
 * the second finds it and adds a record. The third start then shows the EULA again, with a fresh
 * store holding the default period.
 */
package calendar;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class KeepDataTest {

	/** Accepts the EULA and stores the period of 30 with "Ok". */
	private static CalendarMIDLet periodOf30(String rms) throws InterruptedException {
		CalendarMIDLet midlet = Phone.acceptEula(rms);
		((TextField) ((Form) Phone.display().getCurrent()).get(4)).setString("30");
		Phone.press("Ok");
		Phone.waitFor("MonthCanvas");
		return midlet;
	}

	private static void exitWithYes() throws InterruptedException {
		Phone.press("Exit");
		Phone.waitFor("Next notification");
		Phone.exit();
	}

	@Test
	public void theNextStartOpensOnTheMonthWithTheSavedDataAndRebuildsAStoreWithAnotherRecordCount() throws Exception {
		periodOf30("file");
		exitWithYes();
		CalendarMIDLet midlet = Phone.start("file");
		Phone.waitFor("MonthCanvas");
		assertEquals(30, midlet.periodDays);
		RecordStore store = RecordStore.openRecordStore("Calendar", false);
		// One extra record is enough to make the record count differ from what the MIDlet expects.
		store.addRecord(new byte[1], 0, 1);
		store.closeRecordStore();
		exitWithYes();
		midlet = Phone.start("file");
		Phone.waitFor("EULA 1 - Standard");
		store = RecordStore.openRecordStore("Calendar", false);
		assertEquals(10, store.getNumRecords());
		assertEquals(28, new java.io.DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(4))).readInt());
		assertEquals(true, midlet.storeCreated);
	}
}
