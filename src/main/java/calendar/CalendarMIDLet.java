package calendar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Holds the calendar data, keeps it in the record store "Calendar" as exactly ten one-value
 * records, and runs every command from its own listener on a separate thread.
 */
public class CalendarMIDLet extends MIDlet implements CommandListener, Runnable {

	//*** Control variables ***
	public boolean dataLoaded, alarmScheduled, storeCreated;
	private boolean eulaAccepted;
	
	//*** General variables - the calendar data ***
	public int day, month, year, periodDays, hour, minute, amPm;
	public boolean[] notifyFlags;
	//visualisation - for easing the inter-form data exchange
	private MonthCanvas monthC;
	private ModifyForm modifyF;
	//commands for the alerts
	private Command acceptEula1C, acceptEula2C, declineC;
	//commands for the exit alert
	private Command exitYesC, exitNoC, okC, pendingC;
	//status images
	public Image safeImage, unsafeImage;
	//future notification time
	public Calendar nextNotification;
	
	/**
	 * default constructor 
	 */
	public CalendarMIDLet() {
		dataLoaded = alarmScheduled = storeCreated = eulaAccepted = false;
		// First-run defaults, written to a new store and then read back. month is zero-based as in
		// Calendar.MONTH, and hour is the 12-hour Calendar.HOUR value paired with amPm.
		day = month = 1; year = Calendar.getInstance().get(Calendar.YEAR); hour = 8; minute = 0; amPm = Calendar.PM; 
		// Index 0 is "Everyday" and index 1 is "Upon status change", the order of ModifyForm's
		// notify choices.
		notifyFlags = new boolean[] {true, false};
        periodDays = 28;
		monthC = null; modifyF = null;
        acceptEula1C = new Command("Yes", Command.OK, 1);
        acceptEula2C = new Command("Yes", Command.OK, 1);
        declineC = new Command("No", Command.CANCEL, 1);
        exitYesC = new Command("Yes", Command.OK, 1);
        exitNoC = new Command("No", Command.CANCEL, 1);
        okC = new Command("Ok", Command.OK, 1);
	}
	
	/**
	 * loads the data for the first use and also loads some other resources like the graphics
	 */
	public final void loadData() {
		int[] tmpInt;
        boolean[] tmpBool;
		ByteArrayInputStream bais;
		DataInputStream dis;
		RecordStore rs = null;
                
        //try to open the record store
		try {
            // Opening without create throws if the store does not exist, which leads into the
            // create branch below. A store with any record count other than 10 is deleted, so the
            // reopen below throws too and the store is rebuilt from the current field values.
            rs = RecordStore.openRecordStore("Calendar", false);
            //check if there is the required number of stored records
            if (rs.getNumRecords() != 10) {
                //reset the record store
            	rs.closeRecordStore();
            	RecordStore.deleteRecordStore("Calendar");
            	rs = RecordStore.openRecordStore("Calendar", false);
            }

        } 
		//if an exception is thrown, create a new record store
		catch (RecordStoreException ex) {
            //this is the first run, set the flag
        	storeCreated = true;
        	try {
	            //create record store
	            rs = RecordStore.openRecordStore("Calendar", true); 
	            
	        	//copy the variables in arrays for easy access
	        	tmpInt = new int[] {this.day, this.month, this.year, this.periodDays, this.hour, this.minute, this.amPm};
	        	// This order fixes the record ids that loadData and saveData use: day=1, month=2,
	        	// year=3, periodDays=4, hour=5, minute=6, amPm=7, the two notify flags=8 and 9,
	        	// eulaAccepted=10. addRecord in a fresh store hands out ids 1 to 10 in the order
	        	// of the calls.
	        	tmpBool = new boolean[] {notifyFlags[0], notifyFlags[1], eulaAccepted};
        
        		//***Data save begin***
        		byte[] b;
        		// One stream is reused, and reset before each write, so each record holds a single
        		// value: 4 bytes for an int, 1 byte for a boolean.
        		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        		DataOutputStream dos = new DataOutputStream(baos);
        		//save the integer data
				for (int i=0; i<tmpInt.length; i++) {
					//clear the byte array
					baos.reset();
					//write the integer to the byte array
					dos.writeInt(tmpInt[i]);
					//retrieve the byte array
					b = baos.toByteArray(); 
					//save the number to its position (record id starts from 1)
					rs.addRecord(b, 0, b.length); 
				}
				//save the boolean data
				for (int i=0; i<tmpBool.length; i++) {
					//clear the byte array
					baos.reset();
					//write the boolean to the byte array
					dos.writeBoolean(tmpBool[i]);
					//retrieve the byte array
					b = baos.toByteArray(); 
					//save the number to its position (record id starts from 1)
					rs.addRecord(b, 0, b.length); 
				}
				dos.close();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        
        //after the exception has been throughn and handled, load the data
        try { 
			//*** Data load begin ***
			//load the data from the store
			// Records are read in id order, and one exception ends the whole load. That field and
			// every later one keep the values they had.
			bais = new ByteArrayInputStream(rs.getRecord(1));
			dis = new DataInputStream(bais);
			this.day = dis.readInt(); //day
			dis.close();
			
			bais = new ByteArrayInputStream(rs.getRecord(2));
			dis = new DataInputStream(bais);
			this.month = dis.readInt(); //month
			dis.close();
			
			bais = new ByteArrayInputStream(rs.getRecord(3));
			dis = new DataInputStream(bais);
			this.year = dis.readInt(); //year
			dis.close();
			
			bais = new ByteArrayInputStream(rs.getRecord(4));
			dis = new DataInputStream(bais);
			this.periodDays = dis.readInt(); //period days
			dis.close();
			
           	bais = new ByteArrayInputStream(rs.getRecord(5));
           	dis = new DataInputStream(bais);
            this.hour = dis.readInt(); //hour
            dis.close();
            
           	bais = new ByteArrayInputStream(rs.getRecord(6));
           	dis = new DataInputStream(bais);
            this.minute = dis.readInt(); //minute
            dis.close();
            
            bais = new ByteArrayInputStream(rs.getRecord(7));
            dis = new DataInputStream(bais);
            this.amPm = dis.readInt(); //AM/PM
            dis.close();
            
           	bais = new ByteArrayInputStream(rs.getRecord(8));
           	dis = new DataInputStream(bais);
            this.notifyFlags[0] = dis.readBoolean(); //when to notify 1
            dis.close();

           	bais = new ByteArrayInputStream(rs.getRecord(9));
           	dis = new DataInputStream(bais);
            this.notifyFlags[1] = dis.readBoolean(); //when to notify 2
            dis.close();

            bais = new ByteArrayInputStream(rs.getRecord(10));
            dis = new DataInputStream(bais);
            this.eulaAccepted = dis.readBoolean(); //is EULA accepted
            dis.close();
            
            rs.closeRecordStore();
			//*** Data load end ***
        } catch (Exception e) {
        	e.printStackTrace();
        }
                 
        //load the images
        try {
        	// If the first image fails, neither image is set.
        	safeImage = Image.createImage("/calendar/res/safe.png");
        	unsafeImage = Image.createImage("/calendar/res/unsafe.png");
        } catch (IOException ioe) {
        	//do nothing;
        }
        
        // Both screens are built only after the fields are loaded, because ModifyForm's
        // constructor reads them and MonthCanvas copies the images. dataLoaded is set after this,
        // so showStartScreen never sees screens that are not there.
        this.modifyF = new ModifyForm(this);
        this.monthC = new MonthCanvas(this);
        
        //set the data loaded flag
        dataLoaded = true;
	}
	
	/**
	 * saves all the data in the record store 
	 */
	public final void saveData() {
		int[] tmpInt;
        boolean[] tmpBool;
        RecordStore rs = null;
        
		// The first open throws when the store is missing, so saving never creates the store. The
		// second open only gets a handle.
		try {
			//fails if the record store does not exist yet; else closed again at once
            RecordStore.openRecordStore("Calendar", false).closeRecordStore(); 
            //open the record store
            rs = RecordStore.openRecordStore("Calendar", true); 
            
        	//copy the variables in arrays for easy access
        	tmpInt = new int[] {this.day, this.month, this.year, this.periodDays, this.hour, this.minute, this.amPm};
        	// Same layout as in loadData: setRecord writes the ints to ids 1-7 and the booleans to
        	// ids 8-10. These records must already exist, which loadData's count check ensures.
        	tmpBool = new boolean[] {notifyFlags[0], notifyFlags[1], this.eulaAccepted};

        	//***Data save begin***
    		byte[] b;
    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    		DataOutputStream dos = new DataOutputStream(baos);
    		
    		//save the integer data
			for (int i=0; i<tmpInt.length; i++) {
				//clear the byte array
				baos.reset();
				//write the integer to the byte array
				dos.writeInt(tmpInt[i]);
				//retrieve the byte array
				b = baos.toByteArray(); 
				//save the number to its position (record id starts from 1)
				rs.setRecord(i+1, b, 0, b.length); 
			}
			//save the boolean data
			for (int i=0; i<tmpBool.length; i++) {
				//clear the byte array
				baos.reset();
				//write the boolean to the byte array
				dos.writeBoolean(tmpBool[i]);
				//retrieve the byte array
				b = baos.toByteArray(); 
				//save the number to its position (record id starts from 1)
				rs.setRecord(i+tmpInt.length+1, b, 0, b.length); 
			}
			
			rs.closeRecordStore();
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * shows the start screen or the EULA form for the first load 
	 */
	public final void showStartScreen() {
		//if the data has not been loaded yet, wait until it is loaded
		while (!dataLoaded) {
			// startApp shows the splash before it loads the data, so the splash can call this
			// first. Poll every 500 ms until loadData has finished.
			try {
                Thread.currentThread().sleep(500);
            } catch(InterruptedException ie) {
            	//do nothing
            }
		}
		
		//show the EULA on the first run or while it has not been accepted
		if (storeCreated || !eulaAccepted) {
			// The EULA is shown on every start until its second part has been accepted.
			showEula(1);
		} else {
			showMonthScreen();
		}
	}
	
	/**
	 * returns the contents of the resource file as one string
	 * @param filename
	 * @return
	 */
	public final String readResource(String filename) {
		// Each byte becomes its own String in the platform default encoding, so only single-byte
		// text comes out right. A missing resource or a read error returns what was read so far,
		// which can be an empty string.
		StringBuffer buffer = new StringBuffer("");
		DataInputStream dis;
		byte[] b = new byte[1];
		int v;
		
		try {
			dis = new DataInputStream((this.getClass()).getResourceAsStream(filename)); 
			while ((v = dis.read()) != -1) {
				//read one byte and append it as a string
				b[0] = (byte)v;
				buffer.append(new String(b));
			}
			dis.close();
		} catch (Exception e) {
			//do nothing
		}
		
		return buffer.toString();
	}
	
	/**
	 * shows the month screen 
	 */
	public final void showMonthScreen() {
		Display.getDisplay(this).setCurrent(monthC);
	}
	
	/**
	 * shows the modify screen 
	 */
	public final void showModifyScreen() {
		Display.getDisplay(this).setCurrent(modifyF);
	}

	/**
	 * shows an alert with enabled scrolling and customisable callback 
	 * @param title
	 * @param fileName
	 * @param nextScreen
	 */
	public final void showAlert(String title, String fileName, Displayable nextScreen) {
		Alert alert;
		
		alert = new Alert(title, readResource(fileName), null, AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(this).setCurrent(alert, nextScreen);
	}

	/**
	 * shows the specified part of the EULA 
	 * @param part
	 */
	public final void showEula(int part) {
		Alert alert = null;
		
		//decide what to read based on the part number
		if (part == 1) {
			alert = new Alert("EULA 1 - Standard", readResource("/calendar/res/eula1.txt"), null, AlertType.INFO);
			alert.addCommand(acceptEula1C);
		} else { //part 2
			alert = new Alert("EULA 2 - Release of liability", readResource("/calendar/res/eula2.txt"), null, AlertType.INFO);
			alert.addCommand(acceptEula2C);
		}
		
		//set the common commands
		alert.addCommand(declineC);
		alert.setCommandListener(this);
		alert.setTimeout(Alert.FOREVER);
		// With Alert.FOREVER and the alert's own commands, the alert stays up until run() handles
		// Yes or No.
		Display.getDisplay(this).setCurrent(alert, monthC);
	}

	/**
	 * called by midlet dhen the app is paused; does nothing 
	 */
	protected final void pauseApp() {
		//do nothing here - not needed
	}

	/**
	 * MIDLet's main method 
	 */
	protected final void startApp() {
		Displayable current;
		
	    // On resume the current screen is kept, and the splash appears only on the first start.
	    // loadData runs on the first start only, so a resume keeps the data in memory.
	    if ((current = Display.getDisplay(this).getCurrent()) == null) {
	    	SplashCanvas splash = new SplashCanvas(this, "/calendar/res/splash.png", 2000);
	    	Display.getDisplay(this).setCurrent(splash);
	    } else {
	    	Display.getDisplay(this).setCurrent(current);
	    }
	    
		//load the program data
		if (!dataLoaded) loadData();
	}

	/**
	 * called when MIDLet is ended 
	 */
	protected final void destroyApp(boolean unconditional) {
		// The app does not end here. Data is saved and a confirmation form is shown, and only its
		// Yes command reaches notifyDestroyed in run().
		Form exitForm;
		
		//save the data to the record store
		saveData();

		//calculate the future notification time 
		this.nextNotification = computeNextNotification();
		
		//ask if the user wants to quit
		exitForm = new Form("Next notification");
		// Hour and minute are padded to two digits: hour 8, minute 5, PM gives "08:05 PM". The
		// month is a zero-based index into monthNames.
		exitForm.append("You will be notify in "
				+ CalendarUtil.monthNames[nextNotification.get(Calendar.MONTH)] + ", " 
				+ nextNotification.get(Calendar.DAY_OF_MONTH) + " at "
				+ (this.hour<10 ? "0"+this.hour : ""+this.hour) + ":"  
				+ (this.minute<10 ? "0"+this.minute : ""+this.minute) + " " 
				+ (this.amPm==Calendar.AM ? "AM" : "PM")
				+ ". Do you realy want to exit?");
		exitForm.addCommand(exitYesC);
		exitForm.addCommand(exitNoC);
		exitForm.setCommandListener(this);
		Display.getDisplay(this).setCurrent(exitForm);
	}
	
	/**
	 * computes and returns the next notification time
	 * @return
	 */
	private Calendar computeNextNotification() {
		// Returns the earlier of two candidate times. With neither notify flag set, time2 becomes
		// 0, so the result is time 0.
		Calendar notify1;
		long time1 = System.currentTimeMillis() + 1000L*60*60*24*732;
		long time2 = System.currentTimeMillis() + 1000L*60*60*24*732;
		Calendar begin;
		boolean isSafe;
		int skippedDays = 0;
		
		//current time
		notify1 = Calendar.getInstance();
		//create the notify time based on today's date
		notify1.set(Calendar.HOUR, hour);
		notify1.set(Calendar.MINUTE, minute);
		notify1.set(Calendar.AM_PM, amPm);
		notify1.set(Calendar.SECOND, 0);
		notify1.set(Calendar.MILLISECOND, 0);
		//today's notify time is not ahead of the current time, push it by one day
		if (notify1.getTime().getTime() <= System.currentTimeMillis())
			CalendarUtil.addDays(notify1, 1);
		
		//if notify everyday selected
		if (notifyFlags[0] == true) {
			// time2 keeps the far-future value, so the minimum below picks time1.
			time1 = notify1.getTime().getTime();
		} else if (notifyFlags[1] == true) {
			//set the calendar to the beginning of the remembered period
			begin = Calendar.getInstance();
			// Start of the stored period at the notify time. month is zero-based.
			begin.set(Calendar.YEAR, year);
			begin.set(Calendar.MONTH, month);
			begin.set(Calendar.DAY_OF_MONTH, day);
			begin.set(Calendar.HOUR, hour);
			begin.set(Calendar.MINUTE, minute);
			begin.set(Calendar.AM_PM, amPm);
			begin.set(Calendar.SECOND, 0);
			begin.set(Calendar.MILLISECOND, 0);
			
			//calculate the earliest valid time for notification
			//from which days we can skip: control variable
			isSafe = (CalendarUtil.getDayStatus(begin.getTime().getTime(), notify1.getTime().getTime(), periodDays) != 0); 
			//skip all the days of the same type
			//within one period, as a period of 12 days or less has no unsafe day
			do {
				//go to the next day
				CalendarUtil.addDays(notify1, 1);
			} while (isSafe == (CalendarUtil.getDayStatus(begin.getTime().getTime(), notify1.getTime().getTime(), periodDays) != 0) && ++skippedDays < periodDays);
			
			//we have found the first day with a changed status, or the same day of the next period
			time2 = notify1.getTime().getTime(); 
		} else {
			//no notification option selected
			time2 = 0L;
		}
		
		//set the next notification time
		notify1.setTime(new Date(time2 < time1 ? time2 : time1));
		
		return notify1;
	}
	
	/**
	 * schedules an alarm for the next start of the app
	 */
	private void scheduleAlarm() {
		//create the alarm and the exit flag 
		try {
			// Registers this MIDlet class to be launched at nextNotification, which destroyApp
			// sets before the exit form offers Yes. Any failure here shows the error form instead.
			PushRegistry.registerAlarm(this.getClass().getName(), nextNotification.getTime().getTime());
			this.alarmScheduled = true;
		} catch (Exception ex) {
			//inform the user that no alarm will be set
			Form f = new Form("Cannot schedule the next start");
			f.append("Error: \n" + ex.getMessage() + ".\n The application will not start automaticaly next time!");
			f.addCommand(okC);
			f.setCommandListener(this);
			Display.getDisplay(this).setCurrent(f);
		}
	}

	/**
	 * the method handles all the events on the forms 
	 */
	public final void commandAction(Command clicked, Displayable disp) {
		// The command is stored, and the work runs on a new thread so this listener returns at
		// once. run() acts on whichever command was stored last.
		this.pendingC = clicked;
		new Thread(this).start();
	}

	public final void run() {
		//EULA screens
		if (pendingC == declineC) { //declined EULA
			//quit the application
			destroyApp(true);
		} else if (pendingC == acceptEula1C) { //first stage of EULA accepted
			//ask for more confirmation
			showEula(2);
		} else if (pendingC == acceptEula2C) { //EULA accepted
			//accept the EULA
			eulaAccepted = true;
			//show the help, followed by the modify screen
			showAlert("Help", "/calendar/res/help.txt", modifyF);
		}
		//Exit screen
		else if (pendingC == exitNoC) { //the user has clicked no
			//return to the month screen
			showMonthScreen();
		} else if (pendingC == exitYesC) { //the user has clicked yes
			//set the alarm for the next notification
			scheduleAlarm();
			//notify the application destruction, after the error form's Ok if the alarm failed
			if (alarmScheduled) notifyDestroyed();
		} else if (pendingC == okC) {
			// Confirms the form shown when the alarm could not be scheduled, and ends the app.
			this.alarmScheduled = true;
			notifyDestroyed();
		}
	}
}
