/*
 * Tests AccountBase on a small account from buildAccount: a save and reload through JSON text,
 * placing devices in rooms, adding, updating and deleting links, per-user export, status reports,
 * copying devices from a template, removing devices, and handing out ids and version counters.
 * Each test builds its own account, so ids start from 1 every time and the expected numbers follow
 * from the fixed build order.
 */
package DrateDex;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class AccountBaseTest {

	/**
	 * An account built as a controller builds one: a default scene, a room, a device made by
	 * CreateSmartDeviceObj from a template with an analog and an on/off sensor, a link from the
	 * first sensor to the second and a timetable with one task.
	 */
	static AccountBase buildAccount() {
		SmartControlServerBase server = new SmartControlServerBase();
		AccountBase account = new AccountBase(server);
		SceneBase scene = new SceneBase(server, account);
		// On the empty account this yields 1. The room, device and timetable ids below also start
		// at 1.
		scene.scene_db_id = account.new_scene_db_id();
		scene.scene_default_flag = 1;
		scene.scene_name = "normal";
		account.SceneMap.put(scene.scene_db_id, scene);
		account.scene_db_id = account.default_scene_db_id = scene.scene_db_id;

		RoomObjBase room = account.CreateRoomObj(server, account);
		room.Room_db_id = account.new_room_db_id();
		room.RoomName = "living";
		account.RoomMap.put(room.Room_db_id, room);

		// The template and its two sensors stay outside the account's maps. CreateSmartDeviceObj
		// gives the new device copies with fresh sensor ids: 1 for the analog sensor and 2 for the
		// on/off one.
		SmartDeviceBase template = new SmartDeviceBase(server, "", account);
		template.device_type = 1;
		SmartDeviceSensorBase analog = new SmartDeviceSensorBase(server, account, template);
		analog.sensor_type = 1;
		// With a divisor of 100, a raw value of 2345 shows as 23.45C in the two-decimal display.
		analog.lis_display_value2 = 100;
		analog.lis_display_unit = "C";
		analog.sensor_name = "temperature";
		analog.fsensor_filename = "temp";
		SmartDeviceSensorBase onoff = new SmartDeviceSensorBase(server, account, template);
		onoff.sensor_name = "fan";
		onoff.fsensor_filename = "fan";
		template.inputSensor.add(analog);
		template.inputSensor.add(onoff);
		// Device id 1 and config_file2 3000, the first value handed out on an account without
		// devices, placed in room 1.
		SmartDeviceBase sd = account.CreateSmartDeviceObj(template, "A1B2", "box", "", account.new_device_db_id(),
				account.new_config_file2(), "", room.Room_db_id, 0, 0);

		// Creates connection record 1 on the analog sensor's scene 1 entry, with input value 2800
		// and one detail aimed at sensor 2, the first argument. The -2 asks for a new record
		// rather than adding to an existing one.
		account.AddLink(sd.inputSensor.get(1).sensor_db_id, sd.inputSensor.get(0).sensor_db_id, "too warm", 1, 1,
				2800, 0, 1, 0, 0, scene.scene_db_id, -2, new JSONObject());

		TimeTableBase tt = new TimeTableBase(server, account);
		tt.timetable_name = "daytime";
		// newRecord registers the timetable in the account under the next free id, here 1.
		tt.newRecord();
		Map<String, String> params = new HashMap<String, String>();
		params.put("task_name", "day");
		params.put("start_time", "8:00");
		params.put("stop_time", "20:00");
		params.put("day_flag_", "1111111");
		// Between 8:00 and 20:00 on all seven days, the timetable returns action 1, the digit in
		// time_flag_.
		params.put("time_flag_", "1");
		// -2 appends the task, while an index overwrites the task at that index, as
		// TimeTableBaseTest shows.
		tt.SaveTaskSchedule(params, -2);
		return account;
	}

	@Test
	public void savedAccountLoadsBackWhole() {
		AccountBase saved = buildAccount();
		AccountBase loaded = new AccountBase(new SmartControlServerBase());
		// Going through the JSON text means the loaded account shares no objects with the saved
		// one.
		loaded.setJSONObj(new JSONObject(saved.getJSONObject().toString()));

		assertEquals(1, loaded.SmartDeviceMap.size());
		SmartDeviceBase sd = loaded.SmartDeviceMap.get(1);
		assertEquals("box", sd.device_name);
		assertEquals(2, sd.inputSensor.size());
		assertEquals(2, loaded.SmartSensorMap.size());
		SmartDeviceSensorBase analog = loaded.SmartSensorMap.get(1);
		assertEquals(100, analog.lis_display_value2);
		assertEquals("C", analog.lis_display_unit);
		sceneInputObj sio = analog.sceneArray.get(1);
		assertEquals(1, sio.tis_rules_flag);
		ConnectionRecord conrec = sio.getByID(1);
		assertEquals(2800, conrec.connection_input_value);
		assertEquals(2, conrec.conDetail.get(0).dest_sensor_db_id);
		// The account-wide map holds the same record object as the sensor's scene entry, not a
		// copy.
		assertSame(conrec, loaded.SmartConnRecMap.get(1));
		// The on/off sensor also gets an entry for the one scene even though it has no links.
		assertEquals(1, loaded.SmartSensorMap.get(2).sceneArray.size());

		assertEquals("living", loaded.RoomMap.get(1).RoomName);
		assertEquals("normal", loaded.SceneMap.get(1).scene_name);
		assertEquals(1, loaded.default_scene_db_id);
		TimeTableTaskBase task = loaded.timetable.get(1).timertask.get(0);
		assertEquals("daytime", loaded.timetable.get(1).timetable_name);
		assertEquals(8, task.startHour);
		assertEquals(20, task.stopHour);
		assertEquals("1111111", task.Selected_day);
	}

	@Test
	public void deviceIsPlacedInARoom() {
		AccountBase account = buildAccount();
		SmartDeviceBase sd = account.SmartDeviceMap.get(1);
		RoomObjBase kitchen = account.CreateRoomObj(account.fparent, account);
		kitchen.Room_db_id = account.new_room_db_id();
		account.RoomMap.put(kitchen.Room_db_id, kitchen);
		// Keeps the version so the check can confirm the move raises it by exactly one.
		int version = account.account_gwVersion;

		assertTrue(account.AddSensorToRoom(account, kitchen.Room_db_id, sd, 5, 6));
		assertEquals(kitchen.Room_db_id, sd.id_room);
		assertEquals(5, sd.td_x);
		assertEquals(6, sd.td_y);
		assertEquals(version + 1, account.account_gwVersion);
		assertEquals(1, kitchen.counter2);
		assertSame(sd, kitchen.SmartDeviceMap.get(0));
		assertTrue(account.RoomMap.get(1).SmartDeviceMap.isEmpty());

		// A room that does not exist leaves the device in room 0.
		assertTrue(account.AddSensorToRoom(account, 99, sd, 0, 0));
		RoomObjBase undefined = account.RoomMap.get(0);
		assertEquals("undefined", undefined.RoomName);
		assertSame(sd, undefined.SmartDeviceMap.get(0));
		assertTrue(kitchen.SmartDeviceMap.isEmpty());
	}

	@Test
	public void linksAreAddedAndDeleted() {
		AccountBase account = buildAccount();
		sceneInputObj sio = account.SmartSensorMap.get(1).sceneArray.get(1);
		ConnectionRecord first = sio.getByID(1);
		// The twelfth argument 1 names the existing record 1. The call therefore adds a second
		// detail to it, with tcd_id 2 (one above the largest) and output timer 5 from the ninth
		// argument.
		assertTrue(account.AddLink(2, 1, "", 0, 3, 0, 0, 0, 5, 0, 1, 1, null));
		assertEquals(2, first.conDetail.size());
		assertEquals(2, first.conDetail.get(1).tcd_id);
		assertEquals(5, first.conDetail.get(1).connection_output_timer);

		// A new record with output condition -2 gets no detail.
		JSONObject jsond = new JSONObject();
		assertTrue(account.AddLink(2, 1, "night", 2, -2, 0, 0, 0, 0, 0, 1, -2, jsond));
		assertEquals(2, jsond.getInt("id"));
		assertTrue(sio.getByID(2).conDetail.isEmpty());
		assertSame(sio.getByID(2), account.SmartConnRecMap.get(2));
		assertFalse(account.AddLink(2, 99, "", 0, 3, 0, 0, 0, 0, 0, 1, -2, new JSONObject()));

		// A second argument of 1 deletes only detail 1 of record 1 on sensor 1, so detail 2 stays.
		assertTrue(account.deleteLink(1, 1, 0, 1, 1));
		assertNull(first.getDetail(1));
		assertNotNull(first.getDetail(2));

		// Every record with the id goes, also one right behind another.
		ConnectionRecord twin = new ConnectionRecord();
		twin.id = 1;
		// Inserted at index 1, the duplicate sits directly after the original, so the deletion has
		// to catch two consecutive matches.
		sio.ffconInputRecMap.add(1, twin);
		// -2 as the second argument deletes whole records with id 1, not one detail.
		assertTrue(account.deleteLink(1, -2, 0, 1, 1));
		assertNull(sio.getByID(1));
		assertNotNull(sio.getByID(2));
		assertFalse(account.deleteLink(2, -2, 0, 99, 1));
	}

	/**
	 * Copies device 1 as a new device with the next device id and config_file2, the image
	 * lamp.png, and the given room and advance_configure value.
	 */
	private static SmartDeviceBase copyDevice(AccountBase account, int room_id, int advance_configure) {
		return account.CreateSmartDeviceObj(account.SmartDeviceMap.get(1), "C3D4", "copy", "", account.new_device_db_id(),
				account.new_config_file2(), "lamp.png", room_id, advance_configure, 0);
	}

	@Test
	public void exportForOneUserKeepsHisRooms() {
		AccountBase account = buildAccount();
		copyDevice(account, 0, 0);
		SmartControlUserClass user = new SmartControlUserClass();
		// With tu_rules set, room 1 is allowed with attribute 1. Room 0 holds the copy, but its
		// entry keeps attribute 0, so the copy and room 0 are left out. Scenes and timetables are
		// still exported.
		user.tu_rules = 1;
		SmartControlUserDetailClass allowed = new SmartControlUserDetailClass();
		allowed.attribute = 1;
		user.userDetail.put(1, allowed);
		user.userDetail.put(0, new SmartControlUserDetailClass());

		JSONObject json = account.getJSONObject(user);
		assertEquals(1, json.getJSONArray("device").length());
		assertEquals(1, json.getJSONArray("device").getJSONObject(0).getInt("device_db_id"));
		assertEquals(1, json.getJSONArray("RoomMap").length());
		assertEquals(1, json.getJSONArray("RoomMap").getJSONObject(0).getInt("Room_db_id"));
		assertEquals(1, json.getJSONArray("SceneMap").length());
		assertEquals(1, json.getJSONArray("Timetable").length());

		// tu_rules 0 turns the room filter off, so both devices and both rooms, 0 and 1, appear.
		user.tu_rules = 0;
		json = account.getJSONObject(user);
		assertEquals(2, json.getJSONArray("device").length());
		assertEquals(2, json.getJSONArray("RoomMap").length());
	}

	@Test
	public void statusReportsShowValuesAndConnection() {
		AccountBase account = buildAccount();
		// The raw value 2345 with divisor 100 is 23.45. The plain display shows it as 23C, and the
		// two-decimal display shows 23.45C.
		account.SmartSensorMap.get(1).pin_force_value = 2345;
		account.SmartSensorMap.get(2).pin_force_value = 1;

		JSONObject device = account.getStatusJSONObject().getJSONArray("device").getJSONObject(0);
		assertEquals(1, device.getInt("connected"));
		assertEquals(2345, device.getJSONArray("inputSensor").getJSONObject(0).getInt("pin_last_value"));

		// An offline account shows its devices as not connected and plain images.
		device = account.getStatusJSONObjectDisplay().getJSONArray("device").getJSONObject(0);
		assertEquals(0, device.getInt("connected"));
		JSONObject sensor = device.getJSONArray("inputSensor").getJSONObject(0);
		assertEquals("23C", sensor.getString("display_value_str"));
		assertEquals("temp.png", sensor.getString("sensor_filename"));

		// Once the account is online, the on/off sensor's value 1 picks the "on" text and the _on
		// image.
		account.connected = true;
		device = account.getStatusJSONObjectDisplay().getJSONArray("device").getJSONObject(0);
		assertEquals(1, device.getInt("connected"));
		assertEquals("on", device.getJSONArray("inputSensor").getJSONObject(1).getString("display_value_str"));
		assertEquals("fan_on.png", device.getJSONArray("inputSensor").getJSONObject(1).getString("sensor_filename"));

		device = account.SmartDeviceMap.get(1).getStatusJSONObjectDisplay2();
		assertEquals("23.45C", device.getJSONArray("inputSensor").getJSONObject(0).getString("display_value_str"));

		device = account.getStatusJSONObjectSummary().getJSONArray("device").getJSONObject(0);
		assertEquals(0, device.getInt("json_type"));
		assertEquals(1, device.getInt("device_db_id"));
		assertEquals(1, device.getInt("connected"));
	}

	@Test
	public void deviceMadeFromTemplateGetsItsOwnSensors() {
		AccountBase account = buildAccount();
		// The away scene is added before the copy, so the copy's sensors get entries for both
		// scenes.
		SceneBase away = new SceneBase(account.fparent, account);
		away.scene_db_id = account.new_scene_db_id();
		account.SceneMap.put(away.scene_db_id, away);
		int version = account.account_gwVersion;

		// With advance_configure 1, the copy takes the template's per-scene rules flags (1 for
		// scene 1, 0 for away) but none of its connection records. The image name gains the
		// /images/ prefix.
		SmartDeviceBase sd = copyDevice(account, 1, 1);
		assertEquals(2, sd.device_db_id);
		// The second config_file2 is 3001, one above the first device's 3000.
		assertEquals(3001, sd.config_file2);
		assertEquals(1, sd.connected);
		assertEquals(version + 1, account.account_gwVersion);
		SmartDeviceSensorBase analog = sd.inputSensor.get(0);
		assertEquals(3, analog.sensor_db_id);
		assertEquals(4, sd.inputSensor.get(1).sensor_db_id);
		assertSame(analog, account.SmartSensorMap.get(3));
		assertEquals(100, analog.lis_display_value2);
		assertEquals("/images/lamp.png", analog.fsensor_filename);
		assertEquals(2, analog.sceneArray.size());
		assertEquals(1, analog.sceneArray.get(1).tis_rules_flag);
		assertEquals(0, analog.sceneArray.get(away.scene_db_id).tis_rules_flag);
		assertTrue(analog.sceneArray.get(1).ffconInputRecMap.isEmpty());
		assertTrue(account.RoomMap.get(1).SmartDeviceMap.contains(sd));
		assertEquals(2, account.SmartDeviceMapByDeviceGroup.get(0).size());

		// Types from 1000 on are the testing kind and start offline.
		SmartDeviceBase template = new SmartDeviceBase(account.fparent, "", account);
		template.device_type = 1000;
		SmartDeviceBase testing = account.CreateSmartDeviceObj(template, "", "t", "", 3, 3002, "", 1, 0, 0);
		assertTrue(testing instanceof SmartDeviceTesting);
		assertEquals(0, testing.connected);
	}

	@Test
	public void removedDeviceTakesItsSensorsAndTheLinksToThem() {
		AccountBase account = buildAccount();
		// The copy's analog sensor, id 3, gets record 2 with a detail aimed at sensor 2 of device
		// 1. A second detail, aimed at its own on/off sensor 4, is then added to record 2.
		SmartDeviceBase other = copyDevice(account, 1, 0);
		int sensor = other.inputSensor.get(0).sensor_db_id;
		account.AddLink(2, sensor, "", 0, 1, 0, 0, 1, 0, 0, 1, -2, new JSONObject());
		account.AddLink(other.inputSensor.get(1).sensor_db_id, sensor, "", 0, 1, 0, 0, 1, 0, 0, 1, 2, null);
		ConnectionRecord rec = other.inputSensor.get(0).sceneArray.get(1).getByID(2);
		assertEquals(2, rec.conDetail.size());
		int version = account.account_gwVersion;

		// Deleting device 1 removes sensors 1 and 2 and the detail aimed at sensor 2. It keeps the
		// detail aimed at sensor 4 and drops the device from room 1 and from its group.
		assertTrue(account.DeleteObj(account, 1));
		assertNull(account.SmartDeviceMap.get(1));
		assertNull(account.SmartSensorMap.get(1));
		assertNull(account.SmartSensorMap.get(2));
		assertEquals(1, rec.conDetail.size());
		assertEquals(other.inputSensor.get(1).sensor_db_id, rec.conDetail.get(0).dest_sensor_db_id);
		assertEquals(1, account.RoomMap.get(1).SmartDeviceMap.size());
		assertSame(other, account.SmartDeviceMapByDeviceGroup.get(0).get(0));
		assertEquals(version + 1, account.account_gwVersion);

		// A scene whose rules are off keeps its details.
		other.inputSensor.get(0).sceneArray.get(1).tis_rules_flag = 0;
		other.inputSensor.get(1).removeSensor();
		assertEquals(1, rec.conDetail.size());
	}

	@Test
	public void updateLinkModesChooseDetailRecordOrBoth() {
		AccountBase account = buildAccount();
		ConnectionRecord rec = account.SmartSensorMap.get(1).sceneArray.get(1).getByID(1);
		connectionDetailRecord detail = rec.getDetail(1);

		// The last argument 2 updates only the detail: output condition, value and timer come from
		// the seventh, tenth and eleventh arguments. The record's input value stays 2800.
		assertTrue(account.UpdateLink(1, 1, rec, detail, "hot", 4, 7, 3000, 1, 8, 9, 1, 1, 1, 2));
		assertEquals(7, detail.connection_output_condition);
		assertEquals(8, detail.connection_output_value);
		assertEquals(9, detail.connection_output_timer);
		assertEquals(2800, rec.connection_input_value);

		// Mode 1 updates only the record: its description and input value change, while the
		// detail's condition stays 7.
		account.UpdateLink(1, 1, rec, detail, "hotter", 5, 6, 3100, 2, 0, 0, 0, 1, 1, 1);
		assertEquals(3100, rec.connection_input_value);
		assertEquals("hotter", rec.desc);
		assertEquals(7, detail.connection_output_condition);

		// Mode -2 updates the record and the detail together.
		account.UpdateLink(1, 1, rec, detail, "both", 2, 3, 3200, 0, 0, 0, 0, 1, 1, -2);
		assertEquals(3200, rec.connection_input_value);
		assertEquals(3, detail.connection_output_condition);
	}

	@Test
	public void newIdsFollowTheLargestAndVersionsCount() {
		AccountBase account = buildAccount();
		// Each new id is one above the largest in use. Sensors 1 and 2 give 3, and a single
		// connection detail 1 gives tcd_id 2.
		assertEquals(3, account.new_sensor_db_id());
		assertEquals(2, account.new_device_db_id());
		assertEquals(2, account.new_room_db_id());
		assertEquals(3001, account.new_config_file2());
		assertEquals(2, account.new_conRecId());
		assertEquals(2, account.new_scene_db_id());
		assertEquals(2, account.new_timetable_db_id());
		assertEquals(2, account.SmartConnRecMap.get(1).new_tcd_id());

		// Gaps are not filled: only the largest id counts.
		account.SmartSensorMap.put(7, account.SmartSensorMap.remove(1));
		// Sensor 1 moves to id 7 in both the map key and its field, leaving ids 2 and 7.
		account.SmartSensorMap.get(7).sensor_db_id = 7;
		assertEquals(8, account.new_sensor_db_id());
		AccountBase empty = new AccountBase(account.fparent);
		assertEquals(1, empty.new_sensor_db_id());
		assertEquals(3000, empty.new_config_file2());
		assertEquals(1, new ConnectionRecord().new_tcd_id());

		int gw = account.account_gwVersion;
		int view = account.account_viewVersion;
		account.refreshFlag = false;
		// updatePageVersion raises only the view version and sets refreshFlag. updateVersion then
		// raises both, leaving gw one up and view two up.
		account.updatePageVersion();
		assertEquals(gw, account.account_gwVersion);
		assertEquals(view + 1, account.account_viewVersion);
		assertTrue(account.refreshFlag);
		account.updateVersion();
		assertEquals(gw + 1, account.account_gwVersion);
		assertEquals(view + 2, account.account_viewVersion);
	}
}
