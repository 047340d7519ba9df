package calendar;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Edits the owner's fields, which are written only on Ok with a valid date. Cancel restores the
 * fields from the owner's values.
 */
public final class ModifyForm extends Form implements CommandListener {

	private CalendarMIDLet owner;
	private Command okC, cancelC;
	private ChoiceGroup dayChoice;
	private ChoiceGroup monthChoice;
	private ChoiceGroup yearChoice;
	private DateField timeField;
	private TextField periodField;
	private StringItem infoText;
	private ChoiceGroup notifyChoice;

	private final static String[] frequencyOptions = new String[] {"Everyday", "Upon status change"};
	
	/**
	 * Constructor of the Modification form 
	 * @param owner
	 */
	public ModifyForm(CalendarMIDLet owner) {
		//call the constructor of form
		super("Modify data");
		
		//set auxiliary variables
		this.owner = owner;
		this.okC = new Command("Ok", Command.OK, 1);
		this.cancelC = new Command("Cancel", Command.CANCEL, 1);
		this.dayChoice = new ChoiceGroup("Day:  ", Choice.POPUP, CalendarUtil.dayNames, null);
		this.monthChoice = new ChoiceGroup("Month:  ", Choice.POPUP, CalendarUtil.monthNames, null);
		this.yearChoice = new ChoiceGroup("Year:  ", Choice.POPUP, CalendarUtil.yearNames, null);
		// At most two digits, so 0-99. Ok takes no empty field and no period under one day.
		this.periodField = new TextField("Period:  ", "", 2, TextField.NUMERIC);
		this.timeField = new DateField("Set the time to notify: ", DateField.TIME, TimeZone.getTimeZone("GMT"));
		this.infoText = new StringItem(null, "Please enter the required data:", StringItem.PLAIN);
		this.notifyChoice = new ChoiceGroup("Select when to notify you:", ChoiceGroup.MULTIPLE, ModifyForm.frequencyOptions, null);
		
		setCommandListener(this);
		addCommand(okC);
		addCommand(cancelC);
		
		// The indices set below are day-1, month and year-baseYear. A stored year outside baseYear
		// to baseYear+9 gives an index out of range.
		//set appropriate values to the day selection
		dayChoice.setSelectedIndex(owner.day-1, true);
		//set appropriate values to the month selection
		monthChoice.setSelectedIndex(owner.month, true);
		//set appropriate values to the year selection
		yearChoice.setSelectedIndex(owner.year-CalendarUtil.baseYear, true);
		//set appropriate values to the period field
		periodField.setString(""+owner.periodDays);
		//set appropriate values to when to notify
		notifyChoice.setSelectedFlags(owner.notifyFlags);
		//set appropriate values to the time
		Date d = new Date(((owner.amPm==Calendar.AM ? 0 : 12) + owner.hour)*60*60*1000 + owner.minute*60*1000);
		// Time of day built from the 12-hour fields: 8 PM and 0 minutes gives (12+8)*3600000 =
		// 72,000,000 ms.
		timeField.setDate(d);
		
		//add the fields to the form
		append(infoText);
		append(dayChoice);
		append(monthChoice);
		append(yearChoice);
		append(periodField);
		append(notifyChoice);
		append(timeField);
	}

	/**
	 * event handler for the modifyForm commands 
	 */
	public final void commandAction(Command clicked, Displayable disp) {
		//if ok is clicked save the values and return to the calendar form
		if (clicked == okC) {
			//date
			int year, month, day;
			boolean valid, validPeriod; //for checking valid days and the period
			Calendar cal;
			
			//get values for the selected date
			//the year is a base +counter
			year = yearChoice.getSelectedIndex()+CalendarUtil.baseYear;
			month = monthChoice.getSelectedIndex();
			day = dayChoice.getSelectedIndex()+1;
			valid = true;
			
			//check invalid dates
			if ((month==Calendar.APRIL || month==Calendar.JUNE || month==Calendar.SEPTEMBER || month==Calendar.NOVEMBER) && day>30) valid = false;
			// Every year divisible by 4 counts as a leap year.
			if (month==Calendar.FEBRUARY && day>29) valid = false;
			//check invalid dates for non leap years
			else if (month==Calendar.FEBRUARY && year%4 != 0 && day>28) valid = false;
			//an empty field or a period under one day is no period
			validPeriod = periodField.getString().length() > 0 && Integer.parseInt(periodField.getString()) > 0;

			//if invalid, dispay error
			if (!valid || !validPeriod) {
				// The message is appended again on each invalid attempt.
				infoText.setText(infoText.getText() + (valid ? "\nPlease enter a valid period." : "\nPlease enter a valid date."));
				Display.getDisplay(owner).vibrate(1000);
				return;
			}

			//set the variables if the above conditions are satisfied
			owner.day = day;
			owner.month = month;
			owner.year = year;
			//set the period
			owner.periodDays = Integer.parseInt(periodField.getString());

			// HOUR (0-11) and AM_PM are read back in the same encoding that was used to fill the
			// field.
			cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			cal.setTime(timeField.getDate());
			owner.hour = cal.get(Calendar.HOUR);
			owner.minute = cal.get(Calendar.MINUTE);
			owner.amPm = cal.get(Calendar.AM_PM);

			//read the selected values
			notifyChoice.getSelectedFlags(owner.notifyFlags);
			//return to the MIDlets form
			owner.showMonthScreen();
		} else if (clicked == cancelC) {
			//set appropriate values to the day selection
			dayChoice.setSelectedIndex(owner.day-1, true);
			//set appropriate values to the month selection
			monthChoice.setSelectedIndex(owner.month, true);
			//set appropriate values to the year selection
			yearChoice.setSelectedIndex(owner.year-CalendarUtil.baseYear, true);
			//set appropriate values to the period field
			periodField.setString(""+owner.periodDays);
			//set appropriate values to when to notify
			notifyChoice.setSelectedFlags(owner.notifyFlags);
			//set appropriate values to the time
			Date curTime = new Date(((owner.amPm==Calendar.AM ? 0 : 12) + owner.hour)*60*60*1000 + owner.minute*60*1000);
			// Edits are thrown away, and the fields show the owner's current values again.
			timeField.setDate(curTime);
			//return to the MIDlets form
			owner.showMonthScreen();
		}
	}
}
