package calendar;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {
	private CalendarMIDLet owner;
	private Image img;
	private int delay;
	//set once painted; the first key press or the timeout continues to the start screen
	private boolean halt;
	
	public SplashCanvas(CalendarMIDLet owner, String imageFile, int delay) {
		this.owner = owner;
		this.delay = delay;
		//load the image
		try {
			// If the image fails to load, the constructor returns early: img stays null and
			// full-screen mode is not set.
			img = Image.createImage(imageFile);
		} catch (IOException ioe) {
			return;
		}
		this.setFullScreenMode(true);
	}
	
	public final void paint(Graphics g) {
		//set the background
		g.setColor(0xffffff);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		//draw the image, if it could be loaded
		if (this.img != null) g.drawImage(this.img, getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
		// Every paint starts another timer thread. Until the first paint, keys are ignored. halt
		// makes only the first key press or timeout go on to the start screen.
		halt = true;
		new Thread(this).start();
	}
	
	protected final void keyPressed(int keyCode) {
		if (halt) {
			halt = false;
			owner.showStartScreen();
		}
	}

	/**
	 * waits the delay, then continues as if a key was pressed
	 */
	public final void run() {
		//wait the specified time
		try {
            // After the delay, this takes the same path as a key press.
            Thread.currentThread().sleep(delay);
        } catch(InterruptedException ie) {
        	//do nothing
        }
        //show the Start screen
        keyPressed(0);
	}
}
