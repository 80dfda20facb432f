/*
 * Tests TimeTableBase with one-task timetables added to an account from
 * AccountBaseTest.buildAccount. It covers which action a moment falls in and until when, duration
 * slots, windows across midnight, and adding, overwriting and deleting tasks and whole timetables.
 */
package DrateDex;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TimeTableBaseTest {

	/** A Wednesday, local time, at the given hour and minute. */
	private static long at(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// clear zeroes the milliseconds, so each call with the same hour and minute returns the
		// same instant and last_datetime can be compared exactly.
		c.clear();
		c.set(2026, Calendar.MARCH, 4, hour, minute, 0);
		return c.getTimeInMillis();
	}

	private static Map<String, String> task(String start, String stop, String days, int duration, String flags) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("task_name", start + "-" + stop);
		params.put("start_time", start);
		params.put("stop_time", stop);
		params.put("day_flag_", days);
		params.put("duration_mode", Integer.toString(duration));
		params.put("time_flag_", flags);
		return params;
	}

	private static TimeTableBase timetable(Map<String, String> params) {
		// buildAccount already holds timetable 1, so this one is registered as 2.
		TimeTableBase tt = new TimeTableBase(new SmartControlServerBase(), AccountBaseTest.buildAccount());
		tt.newRecord();
		assertTrue(tt.SaveTaskSchedule(params, -2));
		return tt;
	}

	@Test
	public void timetableTellsTheActionNowAndWhenItChanges() {
		TimeTableBase tt = timetable(task("8:00", "12:00", "1111111", 0, "1"));
		// Inside 8:00 to 12:00, the task's flag 1 holds until 12:00. Before 8:00 the result is the
		// fallback 0 until 8:00, and after 12:00 the fallback (here 5) holds until midnight.
		assertEquals(1, tt.updateLast_dateTime(at(10, 0), 0));
		assertEquals(1, tt.last_action_mode);
		assertEquals(at(12, 0), tt.last_datetime);

		assertEquals(0, tt.updateLast_dateTime(at(6, 0), 0));
		assertEquals(0, tt.last_action_mode);
		assertEquals(at(8, 0), tt.last_datetime);

		assertEquals(5, tt.updateLast_dateTime(at(13, 0), 5));
		assertEquals(at(24, 0), tt.last_datetime);

		// Wednesday is the fourth day; a day string too short to reach it selects nothing.
		TimeTableBase shortDays = timetable(task("8:00", "12:00", "111", 0, "1"));
		assertEquals(0, shortDays.updateLast_dateTime(at(10, 0), 0));
		assertEquals(at(24, 0), shortDays.last_datetime);
	}

	@Test
	public void durationSlotsAndWindowsPastMidnight() {
		TimeTableBase slots = timetable(task("8:00", "12:00", "1111111", 60, "0123"));
		// With 60-minute slots from 8:00, 9:30 falls in the second slot, so the second flag
		// character, 1, applies until 10:00.
		assertEquals(1, slots.updateLast_dateTime(at(9, 30), 0));
		assertEquals(at(10, 0), slots.last_datetime);

		TimeTableBase night = timetable(task("22:00", "6:00", "1111111", 0, "1"));
		assertTrue(night.timertask.get(0).rangeFlag);
		// A window from 22:00 to 6:00 is split at midnight: 23:00 runs until 23:59, 3:00 runs
		// until 6:00, and noon falls outside until 22:00.
		assertEquals(1, night.updateLast_dateTime(at(23, 0), 0));
		assertEquals(at(23, 59), night.last_datetime);
		assertEquals(1, night.updateLast_dateTime(at(3, 0), 0));
		assertEquals(at(6, 0), night.last_datetime);
		assertEquals(0, night.updateLast_dateTime(at(12, 0), 0));
		assertEquals(at(22, 0), night.last_datetime);
	}

	@Test
	public void tasksAreAppendedOverwrittenAndDeleted() {
		TimeTableBase tt = timetable(task("8:00", "12:00", "1111111", 0, "1"));
		AccountBase account = tt.account;
		assertEquals(2, tt.timetable_db_id);
		assertSame(tt, account.timetable.get(2));

		assertTrue(tt.SaveTaskSchedule(task("13:00", "14:00", "1111111", 0, "2"), -2));
		assertEquals(2, tt.timertask.size());
		assertEquals(1, tt.timertask.get(1).task_id);

		// Overwriting an index takes the new times, the wrap past midnight included.
		int version = account.account_gwVersion;
		// Index 0 overwrites the first task and raises the account's gw version by one.
		assertTrue(tt.SaveTaskSchedule(task("22:00", "6:00", "1111111", 0, "4"), 0));
		assertEquals(22, tt.timertask.get(0).startHour);
		assertEquals(version + 1, account.account_gwVersion);
		assertEquals(4, tt.updateLast_dateTime(at(23, 0), 0));

		// Index 5 is past the two tasks, so nothing is saved.
		assertFalse(tt.SaveTaskSchedule(task("1:00", "2:00", "1111111", 0, "9"), 5));
		assertEquals(2, tt.timertask.size());
		assertEquals("2", tt.timertask.get(1).time_flag);

		assertFalse(tt.deleteRecordIndex(2));
		assertTrue(tt.deleteRecordIndex(0));
		assertEquals("2", tt.timertask.get(0).time_flag);
	}

	@Test
	public void deletedTimetableLeavesTheAccountAndItsScenes() {
		AccountBase account = AccountBaseTest.buildAccount();
		TimeTableBase tt = account.timetable.get(1);
		SmartDeviceSensorBase analog = account.SmartSensorMap.get(1);
		// Points the analog sensor's scene 1 schedule at this timetable, so the deletion has a
		// reference to clear.
		analog.updateSceneObj(account.SceneMap.get(1), -2, 1, -2, -2, -2, -2, tt.timetable_db_id);

		// deleteRecord removes the timetable from the account and resets the scene entry that used
		// it to sch_idx -1 with the schedule flag off.
		assertTrue(tt.deleteRecord());
		assertNull(account.timetable.get(1));
		assertEquals(0, account.getJSONObject().getJSONArray("Timetable").length());
		assertEquals(-1, analog.sceneArray.get(1).sch_idx);
		assertEquals(0, analog.sceneArray.get(1).tis_sch_flag);
	}
}
