/*
 * Holds a timetable: identifiers, text fields and an ordered list of day-and-time tasks, converted
 * to and from JSON together with each task's own JSON. updateLast_dateTime checks each task
 * against one moment. It stores in last_datetime, last_action and last_action_mode which action
 * applies now and when that answer next changes. newRecord and deleteRecord add this object to or
 * remove it from account.timetable, and successful task edits through addRecordIndex and
 * deleteRecordIndex call account.updateVersion.
 */
package DrateDex;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeTableBase {

	public int timetable_flag = -1;
	public int sensor_lib_db_id;
	public int timetable_db_id;
	public String timetable_name;
	public String timetable_desc;
	public String timetable_filename = "";
	public String time_detail = "";
	/**
	 * Positions in this list are the indexes that addRecordIndex and deleteRecordIndex take.
	 */
	public ArrayList<TimeTableTaskBase> timertask = new ArrayList<TimeTableTaskBase>();
	public AccountBase account;
	public SmartControlServerBase parent;

	public TimeTableBase(SmartControlServerBase _parent, AccountBase acc) {
		account = acc;
		parent = _parent;
	}
	boolean destroyFlag = false;

	void destroy() {
		destroyFlag = true;
	}
	/**
	 * Set by updateLast_dateTime: the next change time in epoch milliseconds, the action in force,
	 * and mode 1 when a task supplies that action or 0 for def_value.
	 */
	public long last_datetime = 0;
	public int last_action = 0;
	public int last_action_mode = 0;

	/**
	 * Tasks are appended to whatever timertask already holds. Missing strings become empty and a
	 * missing sensor_lib_db_id becomes -2. A missing timetable_db_id, timetable_flag or task array
	 * throws, is logged, and leaves the later fields unset.
	 */
	void setJSONObj(JSONObject json) {
		try {
			this.sensor_lib_db_id = Utils.JsonGetInt(json, "sensor_lib_db_id");
			this.timetable_db_id = json.getInt("timetable_db_id");
			this.timetable_flag = json.getInt("timetable_flag");
			this.timetable_filename = Utils.jsonGetString(json, "timetable_filename");
			this.timetable_name = Utils.jsonGetString(json, "timetable_name");
			this.timetable_desc = Utils.jsonGetString(json, "timetable_desc");
			if (json.has("time_detail")) {
				this.time_detail = Utils.jsonGetString(json, "time_detail");
			}
			JSONArray list = json.getJSONArray("task");
			for (int i = 0; i < list.length(); i++) {
				JSONObject taskJson = list.getJSONObject(i);
				TimeTableTaskBase ttt = new TimeTableTaskBase(this, account);
				ttt.setJSONObj(taskJson);
				this.timertask.add(ttt);
			}
		} catch (JSONException ex) {
			parent.warn("TimeTableBase.setJSONObj:", ex);
		}
	}

	JSONObject getJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("sensor_lib_db_id", this.sensor_lib_db_id);
			json.put("timetable_filename", this.timetable_filename);
			json.put("timetable_db_id", this.timetable_db_id);
			json.put("timetable_name", this.timetable_name);
			json.put("timetable_desc", this.timetable_desc);
			json.put("time_detail", this.time_detail);
			json.put("timetable_flag", this.timetable_flag);
			json.put("timetable_type", 0);
			JSONArray list = new JSONArray();
			// The array is attached before it is filled; the object keeps that same array, so the
			// tasks added below still appear in the output.
			json.put("task", list);
			for (TimeTableTaskBase tt : timertask) {
				list.put(tt.getJSONObject());
			}
		} catch (JSONException ex) {
			parent.warn("TimeTableBase.getJSONObject:", ex);
		}
		return json;
	}

	/**
	 * Returns the action in force at current. Each active task (checkHour 1 or 3) offers an action
	 * and an end time, and the earliest end wins with mode 1. If none qualifies, def_value holds
	 * with mode 0 until the earliest start still to come today, or else until next midnight.
	 */
	public int updateLast_dateTime(long current, int def_value) {

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(current);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int date = c.get(Calendar.DATE);
		int hours = c.get(Calendar.HOUR_OF_DAY);
		int minutes = c.get(Calendar.MINUTE);
		int day = c.get(Calendar.DAY_OF_WEEK);

		// Next local midnight is the fallback change time; an active task replaces it only by
		// ending sooner.
		c.add(Calendar.DATE, 1);

		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
		last_datetime = c.getTimeInMillis();

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		int hour_minute = hours * 60 + minutes;

		account.debug("[SCH] def sch " + df.format(last_datetime));

		this.last_action = def_value;
		this.last_action_mode = 0;

		long default_datetime = last_datetime;
		boolean default_flag = true;

		for (TimeTableTaskBase tt : this.timertask) {
			account.debug("[SCH] check sch " + tt.task_name +" day=" + day + " " + tt.startHour + ":" + tt.startMinute + " " + tt.stopHour + ":" + tt.stopMinute);

			if (tt.checkDay(day)) {
				long new_last = 0;
				int new_last_action = 0;

				int res_ch = tt.checkHour(hour_minute);
				if (res_ch == 1 || res_ch == 3) {
					// With duration_mode 0 the whole window has one action, time_flag read as an
					// integer (0 if not numeric). It lasts until today's stop time, or until 23:59
					// in the evening part of a window that wraps past midnight.
					if (tt.duration_mode == 0) {
						account.debug("[SCH] using " + tt.task_name + " duration:0 * " + tt.time_flag);
						if (!tt.rangeFlag) {
							c.set(year, month, date, tt.stopHour, tt.stopMinute);
						} else if (res_ch == 3) {
							c.set(year, month, date, 23, 59);
						} else {
							c.set(year, month, date, tt.stopHour, tt.stopMinute);
						}
						new_last = c.getTimeInMillis();
						new_last_action = Utils.ParseInt(tt.time_flag, 0);
					} else {
						account.debug("[SCH] using " + tt.task_name + " duration:" + tt.duration_mode + " " + tt.time_flag);

						int _startHour = 0;
						int _startMinute = 0;

						int _stopHour = 0;
						int _stopMinute = 0;

						if (!tt.rangeFlag) {
							_startHour = tt.startHour;
							_startMinute = tt.startMinute;

							_stopHour = tt.stopHour;
							_stopMinute = tt.stopMinute;
						} else {
							if (res_ch == 3) {
								_startHour = tt.startHour;
								_startMinute = tt.startMinute;

								_stopHour = 23;
								_stopMinute = 59;
							} else {
								_startHour = 0;
								_startMinute = 0;

								_stopHour = tt.stopHour;
								_stopMinute = tt.stopMinute;
							}
						}

						// each character of time_flag holds the action for one slot of duration_mode minutes
						int delta = (hour_minute - (_startHour * 60 + _startMinute)) / tt.duration_mode;
						// For start 08:00, duration_mode 30 and now 09:10, delta is (550 - 480) /
						// 30 = 2. The third character gives the action, and the next change is
						// 08:00 plus 90 minutes, 09:30, unless the stop time comes first.
						if (delta >= 0 && delta < tt.time_flag.length()) {
							char ch = tt.time_flag.charAt(delta);
							new_last_action = ch - '0';

							c.set(year, month, date, _startHour, _startMinute);
							c.add(Calendar.MINUTE, (delta + 1) * tt.duration_mode);
							new_last = c.getTimeInMillis();

							c.set(year, month, date, _stopHour, _stopMinute);
							long new_last2 = c.getTimeInMillis();
							if (new_last > new_last2) {
								new_last = new_last2;
							}

						}
					}
				}
				// A task not yet begun only offers its start time today as the recheck moment, and
				// only while no active task has been chosen.
				if (res_ch == 0) {
					if (default_flag) {
						c.set(year, month, date, tt.startHour, tt.startMinute, 0);
						new_last = c.getTimeInMillis();
						account.debug("[SCH] prepare default to using " + tt.task_name);
						new_last_action = def_value;
						if (default_datetime > new_last) {
							default_datetime = new_last;
							account.debug("[SCH] prepare default to using * " + tt.task_name + " " + this.last_action);
						}
					}
					continue;
				}

				// Result 2, a window already over, and a slot beyond the end of time_flag both
				// leave new_last at 0 and change nothing.
				if (new_last != 0 && this.last_datetime > new_last) {
					default_flag = false;
					this.last_datetime = new_last;
					this.last_action = new_last_action;
					this.last_action_mode = 1;
					account.debug("[SCH] prepare to using * " + tt.task_name + " " + this.last_action);
				}
			}
		}

		// Example: at 06:00, with tasks starting at 07:00 and 09:00 and none active, last_datetime
		// becomes 07:00 today and def_value is returned.
		if (default_flag) {
			this.last_datetime = default_datetime;
			this.last_action = def_value;
			this.last_action_mode = 0;
		}
		return this.last_action;
	}

	public boolean newRecord() {
		timetable_db_id = account.new_timetable_db_id();

		timetable_flag = 3;

		account.timetable.put(timetable_db_id, this);
		return true;
	}

	public boolean deleteRecord() {
		// Scene inputs that point at this timetable are detached: sch_idx is set to -1 and the
		// flag to 0. The timetable itself leaves account.timetable, where newRecord put it.
		account.timetable.remove(timetable_db_id);
		for (Entry<Integer, SmartDeviceSensorBase> entry : this.account.SmartSensorMap.entrySet()) {
			SmartDeviceSensorBase value = entry.getValue();
			for (Entry<Integer, sceneInputObj> entry2 : value.sceneArray.entrySet()) {
				sceneInputObj sa = entry2.getValue();
				if (sa != null) {
					if (sa.sch_idx == timetable_db_id) {
						sa.sch_idx = -1;
						sa.tis_sch_flag = 0;
					}
				}
			}
		}
		return true;
	}

	public boolean updateDb() {
		return true;
	}

	/**
	 * Times arrive as "H:M". Text without exactly one colon keeps the defaults 0:00 and 24:00, and
	 * a non-numeric part becomes 0. A missing day_flag_ or time_flag_ becomes empty, which
	 * checkDay treats as no day selected. sch_db_idx -2 appends the task, and other values update
	 * an existing one.
	 */
	public boolean SaveTaskSchedule(Map<String, String> params, int sch_db_idx) {
		TimeTableTaskBase ttt = new TimeTableTaskBase(this, this.account);

		ttt.task_name = params.get("task_name");
		if (ttt.task_name == null) {
			ttt.task_name = "";
		}
		ttt.task_enable = Utils.ParseInt(params.get("task_enable"), 0);

		String start_time = params.get("start_time");
		if (start_time != null) {
			String[] tempS = start_time.split(":");
			if (tempS.length == 2) {
				ttt.startHour = Utils.ParseInt(tempS[0], 0);
				ttt.startMinute = Utils.ParseInt(tempS[1], 0);
			}
		}

		String stop_time = params.get("stop_time");
		if (stop_time != null) {
			String[] tempS = stop_time.split(":");
			if (tempS.length == 2) {
				ttt.stopHour = Utils.ParseInt(tempS[0], 0);
				ttt.stopMinute = Utils.ParseInt(tempS[1], 0);
			}
		}
		// A start later than the stop wraps past midnight, the same rule as in setJSONObj.
		ttt.rangeFlag = ttt.startHour > ttt.stopHour || (ttt.startHour == ttt.stopHour && ttt.startMinute > ttt.stopMinute);

		ttt.Selected_day = Utils.LoadString(params.get("day_flag_"));

		ttt.duration_mode = Utils.ParseInt(params.get("duration_mode"), 0);
		ttt.time_flag = Utils.LoadString(params.get("time_flag_"));

		return addRecordIndex(sch_db_idx, ttt);
	}

	/**
	 * An update copies the fields into the existing task object rather than replacing it, so
	 * anything holding that object sees the changes. An out-of-range index returns false and
	 * leaves the version alone.
	 */
	public boolean addRecordIndex(int sch_db_idx, TimeTableTaskBase ttt) {
		if (sch_db_idx == -2) {

			ttt.task_id = timertask.size();
			timertask.add(ttt);
		} else {
			if (sch_db_idx < 0 || sch_db_idx >= timertask.size()) {
				return false;
			}
			TimeTableTaskBase existing = timertask.get(sch_db_idx);

			existing.Selected_day = ttt.Selected_day;
			existing.duration_mode = ttt.duration_mode;
			existing.startHour = ttt.startHour;
			existing.startMinute = ttt.startMinute;
			existing.stopHour = ttt.stopHour;
			existing.stopMinute = ttt.stopMinute;
			existing.task_enable = ttt.task_enable;
			existing.rangeFlag = ttt.rangeFlag;
			existing.task_id = sch_db_idx;
			existing.task_name = ttt.task_name;
			existing.time_flag = ttt.time_flag;
		}

		account.updateVersion();
		return true;
	}

	/**
	 * Later tasks move down one position; their task_id values stay as they were.
	 */
	public boolean deleteRecordIndex(int idx) {
		if (idx < 0 || idx >= timertask.size()) {
			return false;
		}
		timertask.remove(idx);
		account.updateVersion();
		return true;
	}
}
