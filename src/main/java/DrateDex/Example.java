/*
 * Reads the account file named by the first argument, parses it as UTF-8 JSON into an AccountBase,
 * and prints its display status as JSON indented by two spaces, followed by one line per
 * timetable. Usage errors exit with status 2. A file that cannot be read or parsed exits with
 * status 1.
 */
package DrateDex;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads an account JSON file, applies the current scene and prints the status of its devices and
 * what each timetable asks for now.
 */
public class Example {

	public static void main(String[] args) {
		if (args.length < 1) {
			System.err.println("usage: Example <account.json>");
			System.exit(2);
		}
		byte[] data = Utils.read(args[0]);
		if (data == null || data.length == 0) {
			System.err.println("cannot read " + args[0]);
			System.exit(1);
		}
		AccountBase account = new AccountBase(new SmartControlServerBase());
		try {
			account.setJSONObj(new JSONObject(new String(data, StandardCharsets.UTF_8)));
		} catch (JSONException ex) {
			System.err.println("not an account JSON file: " + args[0] + ": " + ex.getMessage());
			System.exit(1);
		}
		// Fills the rooms from each device's id_room before scenes are applied and the status is
		// printed.
		account.arrangeRoom();
		for (SmartDeviceBase sd : account.SmartDeviceMap.values())
			sd.refresh_scene(true);

		System.out.println(account.getStatusJSONObjectDisplay().toString(2));
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (TimeTableBase tt : account.timetable.values()) {
			// The second argument is the action returned when no task covers the time. The call
			// also sets last_datetime to when the returned action ends.
			int action = tt.updateLast_dateTime(System.currentTimeMillis(), 0);
			System.out.println("timetable " + tt.timetable_name + ": action " + action + " until " + df.format(tt.last_datetime));
		}
	}
}
