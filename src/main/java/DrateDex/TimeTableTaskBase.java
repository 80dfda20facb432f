/*
 * Describes one timetable task: a daily window from start to stop on the weekdays marked in
 * Selected_day, plus the action text time_flag. It is converted to and from JSON, and checkDay and
 * checkHour classify a weekday and a minute of the day for TimeTableBase.updateLast_dateTime.
 */
package DrateDex;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeTableTaskBase {

	public int task_id = 0;
	public int task_enable;
	public int startHour = 0;
	public int startMinute = 0;
	/**
	 * 24:00 is minute 1440, so this default stop covers the rest of the day.
	 */
	public int stopHour = 24;
	public int stopMinute = 0;
	public int duration_mode = 0;
	public String task_name;
	public String Selected_day;
	public String time_flag;
	public boolean rangeFlag = false;
	AccountBase account;
	TimeTableBase parent;

	public TimeTableTaskBase(TimeTableBase _parent, AccountBase acc) {
		account = acc;
		parent = _parent;
	}

	/**
	 * All seven integers are required; a missing one throws, is logged, and leaves the rest
	 * unread. rangeFlag is derived from the times, e.g. 22:00 to 06:00 gives true.
	 */
	void setJSONObj(JSONObject json) {
		try {
			this.task_id = json.getInt("task_id");
			this.task_enable = json.getInt("task_enable");
			this.startHour = json.getInt("startHour");
			this.startMinute = json.getInt("startMinute");
			this.stopHour = json.getInt("stopHour");
			this.stopMinute = json.getInt("stopMinute");
			this.duration_mode = json.getInt("duration_mode");

			if (this.startHour > this.stopHour) {
				this.rangeFlag = true;
			} else if (this.startHour == this.stopHour) {
				if (this.startMinute > this.stopMinute) {
					this.rangeFlag = true;
				} else {
					this.rangeFlag = false;
				}
			} else {
				this.rangeFlag = false;
			}

			this.Selected_day = Utils.jsonGetString(json, "Selected_day");
			this.time_flag = Utils.jsonGetString(json, "time_flag");
			this.task_name = Utils.jsonGetString(json, "task_name");
		} catch (JSONException ex) {
			account.warn("TimeTableTaskBase.setJSONObj:", ex);
		}
	}

	JSONObject getJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("task_id", this.task_id);
			json.put("task_name", this.task_name);
			json.put("task_enable", this.task_enable);
			json.put("startHour", this.startHour);
			json.put("startMinute", this.startMinute);
			json.put("stopHour", this.stopHour);
			json.put("stopMinute", this.stopMinute);
			json.put("Selected_day", this.Selected_day);
			json.put("duration_mode", this.duration_mode);
			json.put("time_flag", this.time_flag);
		} catch (JSONException ex) {
			account.warn("TimeTableTaskBase.getJSONObject:", ex);
		}
		return json;
	}

	public String build() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * day is Calendar.DAY_OF_WEEK, where 1 is Sunday. With "0111110", a Monday (day 2) reads index
	 * 1 and matches.
	 */
	boolean checkDay(int day) {
		if (this.Selected_day == null || day < 1 || day > this.Selected_day.length()) {
			return false;
		}
		return (this.Selected_day.charAt(day - 1) == '1');
	}
	// 0. Dibawah Field schTask
	// 1. Didalam Field, dan berada pada durasi

	int checkHour(int hour_minute) {
		// Gives 0 before the window, 1 inside it, 2 after it, and 3 in the evening part of a
		// window crossing midnight; the start is inclusive and the stop exclusive. For 08:00 to
		// 17:00, 17:00 gives 2. For 22:00 to 06:00, 23:00 gives 3, 05:00 gives 1 and 12:00 gives
		// 0.
		int start_hour_minute = startHour * 60 + startMinute;
		int stop_hour_minute = stopHour * 60 + stopMinute;

		if (rangeFlag) {
			if (start_hour_minute <= hour_minute) {
				return 3;
			} else {
				if (stop_hour_minute > hour_minute) {
					return 1;
				} else {
					return 0;
				}
			}
		} else {
			if (start_hour_minute <= hour_minute) {
				if (stop_hour_minute > hour_minute) {
					return 1;
				} else {
					return 2;
				}
			} else {
				return 0;
			}
		}
	}
}
