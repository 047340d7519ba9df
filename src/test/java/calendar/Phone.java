package calendar;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs calendar.CalendarMIDLet in MicroEmulator's headless device and works it as the device's
 * soft buttons and keys do.
 */
final class Phone {
	static {
		// each test JVM keeps the record stores that "--rms file" writes in a home of its own
		try {
			System.setProperty("user.home", java.nio.file.Files.createTempDirectory("phone").toString());
		} catch (java.io.IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** Starts the MIDlet with the record store kept in "memory" or in "file"s. */
	static CalendarMIDLet start(String rms) {
		Headless.main(new String[] {"--impl", "PhoneAlarms", "--rms", rms, "--appclassloader", "system", "calendar.CalendarMIDLet"});
		return (CalendarMIDLet) MIDletBridge.getCurrentMIDlet();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Waits until the shown screen has this title, or is of the class with this simple name. */
	static Displayable waitFor(String screen) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			// while one MIDlet ends and the next starts, there is no display
			Displayable d = MIDletBridge.getMIDletAccess() == null || display() == null ? null : display().getCurrent();
			if (d != null && (screen.equals(d.getTitle()) || screen.equals(d.getClass().getSimpleName()))) {
				return d;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("not shown: " + screen);
	}

	/** Presses the soft button with this label on the shown screen. */
	static void press(String label) {
		Displayable d = display().getCurrent();
		Vector commands = display().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command c = ((CommandUI) commands.elementAt(i)).getCommand();
			if (c.getLabel().equals(label)) {
				display().commandAction(c, d);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + d);
	}

	/** Answers "Yes" on the exit form and waits until the MIDlet has ended and the launcher shows. */
	static void exit() throws InterruptedException {
		press("Yes");
		waitFor("List");
	}

	/** Presses the key of a canvas game action, such as Canvas.RIGHT. */
	static void key(int gameAction) throws InterruptedException {
		display().keyPressed(((Canvas) display().getCurrent()).getKeyCode(gameAction));
		// the device queues the key; a call queued behind it tells when the canvas has taken it
		final Object handled = new Object();
		synchronized (handled) {
			display().getDisplay().callSerially(new Runnable() {
				public void run() {
					synchronized (handled) {
						handled.notify();
					}
				}
			});
			handled.wait(5000);
		}
	}

	/** The text that an alert or a form shows. */
	static String text(Displayable d) {
		if (d instanceof Alert) {
			return ((Alert) d).getString();
		}
		return ((StringItem) ((Form) d).get(0)).getText();
	}

	/**
	 * Paints the month screen and returns what it drew, each followed by "|": texts, with " red"
	 * behind red ones, and "[safe]" or "[unsafe]" for the images, told apart by their colour.
	 */
	static String paint(MonthCanvas canvas) {
		final StringBuffer drawn = new StringBuffer();
		// after the paints that the device has queued, which share the canvas's month
		canvas.serviceRepaints();
		canvas.paint(new Graphics() {
			private int color;

			public void setColor(int rgb) {
				color = rgb;
			}

			public void setFont(Font font) {
			}

			public void fillRect(int x, int y, int width, int height) {
			}

			public void drawString(String text, int x, int y, int anchor) {
				drawn.append(text).append(color == 0xff0000 ? " red|" : "|");
			}

			public void drawImage(Image image, int x, int y, int anchor) {
				int[] rgb = new int[1];
				image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
				drawn.append((rgb[0] & 0xffffff) == 0x00c000 ? "[safe]|" : "[unsafe]|");
			}
		});
		return drawn.toString();
	}

	/** The text of a resource that the MIDlet shows. */
	static String resource(String name) {
		return new java.util.Scanner(Phone.class.getResourceAsStream(name), "US-ASCII").useDelimiter("\\A").next();
	}

	/** Takes the MIDlet from its start through both EULA parts and the help to the Modify form. */
	static CalendarMIDLet acceptEula(String rms) throws InterruptedException {
		CalendarMIDLet midlet = start(rms);
		waitFor("EULA 1 - Standard");
		press("Yes");
		waitFor("EULA 2 - Release of liability");
		press("Yes");
		waitFor("Help");
		press("OK");
		waitFor("Modify data");
		return midlet;
	}
}
