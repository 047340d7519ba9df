package calendar;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Image;

/**
 * Static helpers and the label arrays used by ModifyForm's choice groups.
 */
public final class CalendarUtil {
	public final static String[] dayNames;
	public final static String[] monthNames = {"January","February","March","April","May","June","July","August","September","October","November","December"};
	public final static String[] yearNames;
	public static int baseYear;
	
	/**
	 * static initializer
	 */
	static {
		int i;
		dayNames = new String[31];
		for (i=0; i<dayNames.length; i++) {
			//make the integer into a string
			dayNames[i] = i+1 + "";
		}
		// Year labels cover three years before the current year through six after it (Y-3 to Y+6).
		// ModifyForm stores index plus baseYear.
		baseYear = Calendar.getInstance().get(Calendar.YEAR);
		baseYear -= 3; //have 3 preceeding years
		yearNames = new String[10]; //10 options
		for (i=0; i<yearNames.length; i++) {
			//make the integer into a string
			yearNames[i] = baseYear + i + "";
		}
	}
	
	/**
     * returns 0-unsafe, 1-safe, 2-first day of the period, depending on the period
     */
    public final static byte getDayStatus(long start, long now, int period) {
        long days;
        
        //extract a number of days by dividing by 86400000
        days = (now/86400000) - (start/86400000);
        days = days % period;
        if (days<0) days += period;
        days++;
        
        if (days>10+(period-28) && days<=16+(period-28)) return 0;
        else if (days == 1) return 2;
        return 1;
    }
    
    /**
     * adds the specified number of days to the specified calendar
     * @param cal
     * @param d
     */
    public final static void addDays(Calendar cal, int d) {
        Date dd;

        dd = cal.getTime();
        // Moves by exact multiples of 24 hours in milliseconds.
        dd.setTime(dd.getTime() + (86400000L*d));
        cal.setTime(dd);
    }
    
    /**
     * Scales the image according to the new specified dimensions
     * @param src
     * @param new_width
     * @param new_height
     * @return
     */
    public final static Image scaleImage(Image src, int new_width, int new_height) {
    	int iw = src.getWidth();
        int ih = src.getHeight();
        int[] srcPixels = new int[iw * ih];
        src.getRGB(srcPixels, 0, iw, 0, 0, iw, ih);
        int[] dstPixels = new int[new_width * new_height];
        int y, off1, off2, x;
        
        // Nearest-neighbour scaling: each target pixel takes the source pixel at the scaled
        // position, so 20 px to 10 px keeps every second pixel. Alpha is kept.
        for (y=0; y<new_height; y++) {
            off1 = y * new_width;
            off2 = (y * ih / new_height) * iw;
            for (x=0; x<new_width; x++) {
                dstPixels[off1 + x] = srcPixels[off2 + (x * iw / new_width)];
            }
        }
        
        return Image.createRGBImage(dstPixels, new_width, new_height, true);
    }
}
