/*
 * Tests SmartDeviceSensorBase on the account from AccountBaseTest.buildAccount, whose sensor 1 is
 * analog with divisor 100 and unit C and whose sensor 2 is on/off. It covers how scene settings
 * change and pick a timetable, the history list, display strings and images, and the connection
 * option flags parsed from text.
 */
package DrateDex;

import static org.junit.Assert.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class SmartDeviceSensorBaseTest {

	private static SceneBase addScene(AccountBase account, String name) {
		SceneBase scene = new SceneBase(account.fparent, account);
		scene.scene_db_id = account.new_scene_db_id();
		scene.scene_name = name;
		account.SceneMap.put(scene.scene_db_id, scene);
		// add_new_scene gives the sensors an entry for the new scene, with rules and schedule off
		// and no records.
		account.add_new_scene(scene);
		return scene;
	}

	@Test
	public void sceneAppliesItsTimetableOrTheDefaultScenes() {
		AccountBase account = AccountBaseTest.buildAccount();
		SmartDeviceBase sd = account.SmartDeviceMap.get(1);
		SmartDeviceSensorBase analog = sd.inputSensor.get(0);
		TimeTableBase tt = account.timetable.get(1);

		// A change bumps the device; an unchanged call refreshes the schedule instead.
		assertEquals(2, analog.updateSceneObj(account.SceneMap.get(1), -2, -2, -2, -2, -2, -2, 1));
		assertNull(analog.schObj);
		assertEquals(0, analog.updateSceneObj(account.SceneMap.get(1), -2, -2, -2, -2, -2, -2, -2));
		assertSame(tt, analog.schObj);

		SceneBase away = addScene(account, "away");
		sceneInputObj awayEntry = analog.sceneArray.get(away.scene_db_id);
		assertEquals(0, awayEntry.tis_rules_flag);
		assertEquals(0, awayEntry.tis_sch_flag);
		assertTrue(awayEntry.ffconInputRecMap.isEmpty());

		// A scene without its own schedule runs the default scene's timetable.
		account.scene_db_id = away.scene_db_id;
		analog.schObj = null;
		// The away scene is current and has no schedule of its own. The analog sensor therefore
		// takes the default scene's timetable 1 together with away's connection records, while the
		// on/off sensor has no schedule in either scene and gets none.
		sd.refresh_scene(true);
		assertSame(tt, analog.schObj);
		assertSame(awayEntry.ffconInputRecMap, analog._conInputRecMap);
		assertNull(sd.inputSensor.get(1).schObj);

		// Away's own schedule is switched on with timetable id 0, which the account does not hold.
		// schObj then stays null instead of falling back to the default scene.
		assertEquals(2, analog.updateSceneObj(away, -2, 1, -2, -2, -2, -2, 0));
		sd.refresh_scene(true);
		assertNull(analog.schObj);
	}

	@Test
	public void updateSceneObjReportsWhatChanged() {
		AccountBase account = AccountBaseTest.buildAccount();
		SmartDeviceSensorBase analog = account.SmartSensorMap.get(1);
		SceneBase scene = account.SceneMap.get(1);
		sceneInputObj sa = analog.sceneArray.get(1);
		// Each call that changes something raises the device's fversion_page by one. Three of the
		// four calls below do, so the counter ends three up.
		int page = analog.device.fversion_page;

		// The return value tells what changed: 1 for the rules flag (second argument), 2 for the
		// schedule (third, fourth or last), 4 for the default value and its timer (fifth to
		// seventh), and 0 for nothing.
		assertEquals(1, analog.updateSceneObj(scene, 0, -2, -2, -2, -2, -2, -2));
		assertEquals(0, sa.tis_rules_flag);
		assertEquals(page + 1, analog.device.fversion_page);
		assertEquals(2, analog.updateSceneObj(scene, -2, -2, 3, -2, -2, -2, -2));
		assertEquals(3, sa.tis_sch_mode);
		assertEquals(4, analog.updateSceneObj(scene, -2, -2, -2, 1, 50, 10, -2));
		assertEquals(50, sa.pin_def_value);
		assertEquals(10, sa.pin_def_value_timer);
		assertEquals(0, analog.updateSceneObj(scene, -2, -2, -2, -2, -2, -2, -2));
		assertEquals(page + 3, analog.device.fversion_page);

		// Switching the schedule off drops its timetable id.
		assertEquals(2, analog.updateSceneObj(scene, -2, 1, -2, -2, -2, -2, 1));
		// Turning the schedule off sets sch_idx to -1 even though a timetable id is passed, and
		// keeps the mode.
		assertEquals(2, analog.updateSceneObj(scene, -2, 0, -2, -2, -2, -2, 1));
		assertEquals(-1, sa.sch_idx);
		assertEquals(3, sa.tis_sch_mode);
	}

	@Test
	public void historyKeepsTheLastTenForDisplay() {
		AccountBase account = AccountBaseTest.buildAccount();
		SmartDeviceSensorBase analog = account.SmartSensorMap.get(1);
		analog.lis_display_unit = "C";
		for (int i = 0; i < 12; i++) {
			SmartDeviceSensorLog entry = new SmartDeviceSensorLog();
			entry.date = i * 60000L;
			entry.value = i * 1.5f;
			analog.log.add(entry);
		}
		JSONObject obj = new JSONObject();
		analog.ti_log_flag = 3;
		// ti_log_flag 3 gives the last ten entries as text with two decimals and the unit, without
		// dividing by lis_display_value2, so entry 2's 3.0 becomes 3.00C. Flag 1 gives all twelve
		// as numbers, and flag 0 gives none.
		analog.getJSONObjectHistory(obj);
		JSONArray log = obj.getJSONArray("log");
		assertEquals(10, log.length());
		assertEquals("3.00C", log.getJSONObject(0).getString("value"));
		assertEquals("16.50C", log.getJSONObject(9).getString("value"));

		analog.ti_log_flag = 1;
		analog.getJSONObjectHistory(obj);
		log = obj.getJSONArray("log");
		assertEquals(12, log.length());
		assertEquals(16.5, log.getJSONObject(11).getDouble("value"), 0.001);

		analog.ti_log_flag = 0;
		analog.getJSONObjectHistory(obj);
		assertEquals(0, obj.getJSONArray("log").length());

		// A scene selector names the scene each entry logged, not the current one.
		addScene(account, "away");
		analog.select_type = 10;
		analog.pin_force_value = 1;
		analog.ti_log_flag = 3;
		// Entry 11 holds 2, the away scene's id, so its text is the scene name. Entry 2 holds 3.0,
		// which names no scene and shows as 3 without the unit.
		analog.log.get(11).value = 2;
		analog.getJSONObjectHistory(obj);
		log = obj.getJSONArray("log");
		assertEquals("away", log.getJSONObject(9).getString("value"));
		assertEquals("3", log.getJSONObject(0).getString("value"));
	}

	@Test
	public void displayStringsFollowTypeAndSelection() {
		AccountBase account = AccountBaseTest.buildAccount();
		SmartDeviceSensorBase analog = account.SmartSensorMap.get(1);
		SmartDeviceSensorBase onoff = account.SmartSensorMap.get(2);
		analog.pin_force_value = 1234;
		// 1234 over divisor 100 is 12.34, and the plain display gives 12C. Likewise 345 gives 3.5C
		// and 45 gives 0.45C, so the plain display keeps more decimals as the value gets smaller.
		assertEquals("12C", analog.DisplayValueStr());
		assertEquals("12.34C", analog.DisplayValueStr2());
		analog.pin_force_value = 345;
		assertEquals("3.5C", analog.DisplayValueStr());
		analog.pin_force_value = 45;
		assertEquals("0.45C", analog.DisplayValueStr());
		assertEquals(0.45f, analog.DisplayValueFloat(), 0.0001f);
		onoff.pin_force_value = 1;
		assertEquals("on", onoff.DisplayValueStr());
		onoff.pin_force_value = 0;
		assertEquals("off", onoff.DisplayValueStr());

		// Display text back to the value: scaled, or as it is for a trigger input.
		assertEquals(1234, analog.getDisplayValue("12.34", 0));
		assertEquals(5, analog.getDisplayValue("5", 1));
		assertEquals(0, analog.getDisplayValue(null, 0));

		analog.select_type = 1;
		// The select text alternates value and label. Value 2 has no label after it, so it is
		// shown as the number.
		analog.select = "0;Off;1;On;2";
		analog.pin_force_value = 1;
		assertEquals("On", analog.DisplayValueStr());
		analog.pin_force_value = 2;
		assertEquals("2", analog.DisplayValueStr());

		analog.select_type = 10;
		analog.pin_force_value = 1;
		assertEquals("normal", analog.DisplayValueStr());
		analog.pin_force_value = 5;
		assertEquals("5", analog.DisplayValueStr());

		// A percent sign in the unit is shown as it is, and a percentage multiplies before it divides.
		analog.lis_display_unit = "%";
		analog.select_type = 0;
		analog.pin_force_value = 45;
		assertEquals("0.45%", analog.DisplayValueStr());
		analog.select_type = 3;
		assertEquals("45%", analog.DisplayValueStr());
		assertEquals("45%", analog.DisplayValueStr2());
		assertEquals(45f, analog.DisplayValueFloat(), 0.0001f);
	}

	@Test
	public void imageNamesFollowTheValueWhileOnline() {
		AccountBase account = AccountBaseTest.buildAccount();
		SmartDeviceSensorBase analog = account.SmartSensorMap.get(1);
		SmartDeviceSensorBase onoff = account.SmartSensorMap.get(2);
		assertEquals("fan.png", onoff.DisplayFileName());

		account.connected = true;
		assertEquals("fan_off.png", onoff.DisplayFileName());
		analog.select_type = 1;
		analog.select = "0;Off;1;On";
		analog.pin_force_value = 1;
		// Online, a value with a select label adds an underscore and the label before .png. Value
		// 7 has no label and keeps the plain name, and percentage 45 gives the step 40.
		assertEquals("temp_On.png", analog.DisplayFileName());
		analog.pin_force_value = 7;
		assertEquals("temp.png", analog.DisplayFileName());
		analog.select_type = 3;
		analog.pin_force_value = 45;
		assertEquals("temp_40.png", analog.DisplayFileName());
	}

	@Test
	public void connectionOptionFlagsComeFromText() {
		AccountBase account = AccountBaseTest.buildAccount();
		SmartDeviceSensorBase analog = account.SmartSensorMap.get(1);
		analog.ConnectionInputOptionFlag[5] = true;
		// Each character of the text sets the flag at its index, with 1 meaning true. Index 5 lies
		// past the four characters and keeps true. null leaves the output flags and
		// ConnectionOutputOption alone.
		analog.updateInputOutputFlag("1010", null);
		assertTrue(analog.ConnectionInputOption);
		assertFalse(analog.ConnectionInputOptionFlag[0]);
		assertTrue(analog.ConnectionInputOptionFlag[1]);
		assertFalse(analog.ConnectionInputOptionFlag[2]);
		assertTrue(analog.ConnectionInputOptionFlag[5]);
		assertFalse(analog.ConnectionOutputOption);

		analog.updateInputOutputFlag("", "11");
		assertTrue(analog.ConnectionInputOption);
		assertTrue(analog.ConnectionInputOptionFlag[1]);
		assertTrue(analog.ConnectionOutputOption);
		assertTrue(analog.ConnectionOutputOptionFlag[0]);
	}
}
