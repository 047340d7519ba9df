/*
 * Follows the start screens: the splash, the two EULA parts, the help and the Modify form, and
 * what a declined EULA leads to. The last test uses the file record store so that the second start
 * sees what the first one left.
 */
package calendar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	@Test
	public void theSplashLeadsToTheEulaOnAFirstRun() throws Exception {
		CalendarMIDLet midlet = Phone.start("memory");
		Phone.waitFor("SplashCanvas");
		assertEquals(Phone.resource("/calendar/res/eula1.txt"), Phone.text(Phone.waitFor("EULA 1 - Standard")));
		// a splash whose image cannot be read still goes on
		Phone.display().getDisplay().setCurrent(new SplashCanvas(midlet, "/calendar/res/none.png", 500));
		Phone.waitFor("SplashCanvas");
		Phone.waitFor("EULA 1 - Standard");
	}

	@Test
	public void acceptingBothEulaPartsShowsTheHelpThenTheModifyForm() throws Exception {
		Phone.start("memory");
		Phone.waitFor("EULA 1 - Standard");
		Phone.press("Yes");
		assertEquals(Phone.resource("/calendar/res/eula2.txt"), Phone.text(Phone.waitFor("EULA 2 - Release of liability")));
		Phone.press("Yes");
		assertEquals(Phone.resource("/calendar/res/help.txt"), Phone.text(Phone.waitFor("Help")));
		Phone.press("OK");
		Phone.waitFor("Modify data");
	}

	@Test
	public void declinedEulaLeadsToTheExitFormAndIsShownAgainOnTheNextStart() throws Exception {
		Phone.start("file");
		Phone.waitFor("EULA 1 - Standard");
		Phone.press("Yes");
		Phone.waitFor("EULA 2 - Release of liability");
		// No on the second part leads to the exit form instead of the help.
		Phone.press("No");
		Phone.waitFor("Next notification");
		Phone.exit();
		Phone.start("file");
		Phone.waitFor("EULA 1 - Standard");
	}
}
