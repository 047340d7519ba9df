package calendar;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Month grid. Row 0 holds the weekday headers and rows 1-6 the weeks, with Sunday in column 0. Two
 * text lines sit above the grid.
 */
public final class MonthCanvas extends Canvas implements CommandListener {
	//integrating control
	private CalendarMIDLet owner;
	//Commands
	private Command exitC, modifyC, helpC, aboutC;
	//Images
	private Image safeImage, unsafeImage;
	
	//General variables
	private int cellWidth, cellHeight, gridX, gridY;
	private boolean notifyToday;
	private static Font font;
	private int todayDay, todayMonth;
	/**
	 * The displayed month. It starts at today and is moved by the left and right keys.
	 */
	private Calendar cal = Calendar.getInstance();
	private String[][] cellText;
	private byte[][] cellStatus;
	
	/**
	 * constructor 
	 * @param owner
	 */
	public MonthCanvas(CalendarMIDLet owner) {
		this.owner = owner;
		//bind the form to the listener
		this.setCommandListener(this);
		//create the commands; added commands parts are handled in the commandAction
		this.exitC = new Command("Exit", Command.EXIT, 1);
		this.modifyC = new Command("Modify data", Command.ITEM, 2);
		this.helpC = new Command("Help", Command.HELP, 3);
		this.aboutC = new Command("About", Command.ITEM, 4);
		//add the commands
		addCommand(this.exitC);
		addCommand(this.modifyC);
		addCommand(this.helpC);
		addCommand(this.aboutC);
		
		//today's date
		todayDay = cal.get(Calendar.DAY_OF_MONTH);
		todayMonth = cal.get(Calendar.MONTH);
		
		//take the images
		this.safeImage = owner.safeImage;
		this.unsafeImage = owner.unsafeImage;
	}
	
	/**
	 * builds the month matrix and calculates some dimensions
	 */
	public final void showNotify() {
		// Runs when the canvas is shown, and also from paint and keyPressed. The grid, font and
		// scaled images are rebuilt every time.
		this.buildMonth();
		this.cellWidth = this.cellHeight = this.gridX = this.gridY = 0;
		boolean exit;
		
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		exit = false;
		// Tries large, then medium, then small font. A font fits when 7 cells fit the width and
		// 7+2 rows fit the height. For example, "We" 20 px wide gives 30 px cells and 210 px for
		// the grid.
		for (int i=0; i<3; i++){
			this.cellWidth = 3*font.stringWidth("We")/2;
			this.cellHeight = 3*font.getHeight()/2;	
			if (this.cellWidth*this.cellText[0].length<=getWidth() && this.cellHeight*(this.cellText.length+2)<=getHeight()) {
				exit = true;
				break;
			}
			if (i==0) font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			else if (i==1) font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		}
		//if the above doesn't work, simply divide the screen to the number of rows and columns
		if (!exit) {
			// If no font fits, the screen is split evenly: 176 px wide gives 25 px columns.
			this.cellWidth = getWidth()/this.cellText[0].length;
			this.cellHeight = getHeight()/(this.cellText.length+2);
		}
			
		//get x/y of the upper left cell
		this.gridX = ((getWidth()-this.cellWidth*this.cellText[0].length)/2) + 3*this.cellWidth/4;
		this.gridY = ((getHeight()-this.cellHeight*(this.cellText.length+2))/2) + 2*this.cellHeight;
		
		//adjust the images to fit the cell
		this.safeImage = CalendarUtil.scaleImage(owner.safeImage, this.cellWidth-2, this.cellHeight-2);
		this.unsafeImage = CalendarUtil.scaleImage(owner.unsafeImage, this.cellWidth-2, this.cellHeight-2);
	}
	
	/**
	 * builds the matrix of the month and find when to notify today
	 */
	private void buildMonth() {
        Calendar beginC;
        long begin;

        //create a calendar for the beginning
        beginC = Calendar.getInstance();
        // Period start from the stored fields. The month is zero-based, and the time of day is the
        // current time.
        beginC.set(Calendar.YEAR, owner.year);
        beginC.set(Calendar.MONTH, owner.month);
        beginC.set(Calendar.DAY_OF_MONTH, owner.day);
        begin = beginC.getTime().getTime(); 
        
        //decide if there has to be a notification for the current day
        notifyToday = (CalendarUtil.getDayStatus(begin, System.currentTimeMillis(), owner.periodDays) != 0);
        
        //set the calendar to the first day of the month
		cal.set(Calendar.DAY_OF_MONTH, 1);

		//initialise the cellText matrixes
		cellText = new String[7][7];
		// k is the week row and starts at 1. A 31-day month starting on Saturday fills rows 1-6,
		// which the 7 rows of the array allow.
		int k = 1, month = cal.get(Calendar.MONTH);
		cellText[0][0] = "Su";
		cellText[0][1] = "Mo";
		cellText[0][2] = "Tu";
		cellText[0][3] = "We";
		cellText[0][4] = "Th";
		cellText[0][5] = "Fr";
		cellText[0][6] = "Sa";
		cellStatus = new byte[7][7];
		
		while (cal.get(Calendar.MONTH)==month) {
			cellText[k][cal.get(Calendar.DAY_OF_WEEK)-1] = cal.get(Calendar.DAY_OF_MONTH)+"";
			cellStatus[k][cal.get(Calendar.DAY_OF_WEEK)-1] = CalendarUtil.getDayStatus(begin, cal.getTime().getTime(), owner.periodDays);
			
			//add one day; a new row starts on Sunday
			CalendarUtil.addDays(cal, 1);
			// A new row starts when the next day is Sunday. After the loop cal is one day into the
			// next month, so it is moved back to stay in the displayed month.
			if (cal.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY) k++;
		}
		//substract the one day added to go to the next month
		CalendarUtil.addDays(cal, -1);
	}

	/**
	 * repaints the displayed image
	 */
	public final void paint(Graphics g) {
		//calculate the variables and reformate the image
		showNotify();
		Image curSymbol = null;

		//set the start color
		if (this.notifyToday) curSymbol = safeImage;
		else curSymbol = unsafeImage;
		
		//clear the screen
		g.setColor(0x5090ff); 
		g.fillRect(0, 0, getWidth(), getHeight());
		//paint the current header
		g.setColor(0);
		g.setFont(font);
		// Today's date as read when the canvas was built.
		String status = "Today " + CalendarUtil.monthNames[todayMonth].substring(0, 3) + ", " + todayDay + ": ";
		g.drawString(status, gridX-3*cellWidth/4, gridY-2*cellHeight, Graphics.TOP | Graphics.LEFT);
		g.drawImage(curSymbol, gridX-3*cellWidth/4+font.stringWidth(status), gridY-2*cellHeight, Graphics.TOP | Graphics.LEFT);
		
		// The month title ends at the right edge of the last column.
		g.drawString(CalendarUtil.monthNames[cal.get(Calendar.MONTH)] + " " + cal.get(Calendar.YEAR), gridX+(cellWidth*(cellText[0].length-1)), gridY-cellHeight, Graphics.TOP | Graphics.RIGHT);
		
		//paint the contents of the matrix
		for (int i=0; i<cellText.length; i++) {
			for (int j=0; j<cellText[i].length; j++) {
				if (cellText[i][j] != null) {
					//determine what to paint in the cell
					//if not header: draw the notification
					if (cellStatus[i][j]!=0) curSymbol = safeImage;
					else curSymbol = unsafeImage;

					// The header row gets text only.
					if (i != 0) {
						//decide what image is required
						g.drawImage(curSymbol, gridX+(cellWidth*j)+2, (gridY+(cellHeight*i))-2, Graphics.TOP|Graphics.RIGHT);
					}
					
					// The first day of the period is drawn red, then the colour goes back to
					// black.
					if (cellStatus[i][j]==2) g.setColor(0xff0000);
					//paint the text
					g.drawString(cellText[i][j], gridX+(cellWidth*j), gridY+(cellHeight*i), Graphics.TOP|Graphics.RIGHT);
					if (cellStatus[i][j]==2) g.setColor(0);
				}
			}
		}
	}
	
	/**
	 * event handler for pressed keys on the calendar form 
	 */
	public final void keyPressed(int code) {
		// Going right past December moves to January of the next year, and going left past January
		// moves to December of the previous year. The day is set to 1 before the month, so 31
		// January does not roll over into March.
		int act = getGameAction(code), curMonth = cal.get(Calendar.MONTH);
		
		if (act == Canvas.RIGHT) {
			if (++curMonth == 12) {
				cal.set(Calendar.YEAR, cal.get(Calendar.YEAR)+1);
				curMonth = Calendar.JANUARY;
			}
			//go to the first day so the day of month cannot overflow into another month
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, curMonth);
			this.showNotify();
			repaint();
		}
		if (act == Canvas.LEFT) {
			if (--curMonth == -1) {
				cal.set(Calendar.YEAR, cal.get(Calendar.YEAR)-1);
				curMonth = Calendar.DECEMBER;
			}
			//go to the first day so the day of month cannot overflow into another month
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, curMonth);
			repaint();
		}
	}

	/**
	 * event handler for the commands on the calendar form 
	 */
	public final void commandAction(Command clicked, Displayable disp) {
		// Exit only brings up the owner's confirmation form.
		if (clicked == this.exitC)
			owner.destroyApp(true);
		else if (clicked == this.modifyC)
			owner.showModifyScreen();
		else if (clicked == this.helpC)
			owner.showAlert("Help", "/calendar/res/help.txt", this);
		else if (clicked == this.aboutC)
			owner.showAlert("About", "/calendar/res/about.txt", this);
	}
}
