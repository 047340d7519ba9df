/*
 * Stand-in for the phone's alarm scheduler, which MicroEmulator lacks (its push registry refuses
 * every alarm). Loaded with the emulator's option --impl PhoneAlarms. It keeps the alarm time of
 * each MIDlet class and prints when that MIDlet is due; it starts nothing itself.
 */
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.Implementation;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.PushRegistryDelegate;

public class PhoneAlarms implements ImplementationInitialization, PushRegistryDelegate, Implementation {
	private final Hashtable alarms = new Hashtable();

	public void registerImplementation(Map parameters) {
		ImplFactory.register(PushRegistryDelegate.class, this);
	}

	public long registerAlarm(String midlet, long time) {
		Long before = (Long) alarms.put(midlet, new Long(time));
		System.out.println("Alarm: " + midlet + " is due at " + new Date(time));
		return before == null ? 0 : before.longValue();
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}

	public void registerConnection(String connection, String midlet, String filter) {
	}

	public boolean unregisterConnection(String connection) {
		return false;
	}

	public String[] listConnections(boolean available) {
		return new String[0];
	}

	public String getMIDlet(String connection) {
		return null;
	}

	public String getFilter(String connection) {
		return null;
	}
}
