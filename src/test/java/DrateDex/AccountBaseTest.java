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
		scene.scene_db_id = account.new_scene_db_id();
		scene.scene_default_flag = 1;
		scene.scene_name = "normal";
		account.SceneMap.put(scene.scene_db_id, scene);
		account.scene_db_id = account.default_scene_db_id = scene.scene_db_id;

		RoomObjBase room = account.CreateRoomObj(server, account);
		room.Room_db_id = account.new_room_db_id();
		room.RoomName = "living";
		account.RoomMap.put(room.Room_db_id, room);

		SmartDeviceBase template = new SmartDeviceBase(server, "", account);
		template.device_type = 1;
		SmartDeviceSensorBase analog = new SmartDeviceSensorBase(server, account, template);
		analog.sensor_type = 1;
		analog.lis_display_value2 = 100;
		analog.lis_display_unit = "C";
		analog.sensor_name = "temperature";
		analog.fsensor_filename = "temp";
		SmartDeviceSensorBase onoff = new SmartDeviceSensorBase(server, account, template);
		onoff.sensor_name = "fan";
		onoff.fsensor_filename = "fan";
		template.inputSensor.add(analog);
		template.inputSensor.add(onoff);
		SmartDeviceBase sd = account.CreateSmartDeviceObj(template, "A1B2", "box", "", account.new_device_db_id(),
				account.new_config_file2(), "", room.Room_db_id, 0, 0);

		account.AddLink(sd.inputSensor.get(1).sensor_db_id, sd.inputSensor.get(0).sensor_db_id, "too warm", 1, 1,
				2800, 0, 1, 0, 0, scene.scene_db_id, -2, new JSONObject());

		TimeTableBase tt = new TimeTableBase(server, account);
		tt.timetable_name = "daytime";
		tt.newRecord();
		Map<String, String> params = new HashMap<String, String>();
		params.put("task_name", "day");
		params.put("start_time", "8:00");
		params.put("stop_time", "20:00");
		params.put("day_flag_", "1111111");
		params.put("time_flag_", "1");
		tt.SaveTaskSchedule(params, -2);
		return account;
	}

	@Test
	public void savedAccountLoadsBackWhole() {
		AccountBase saved = buildAccount();
		AccountBase loaded = new AccountBase(new SmartControlServerBase());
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
		assertSame(conrec, loaded.SmartConnRecMap.get(1));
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

		assertTrue(account.deleteLink(1, 1, 0, 1, 1));
		assertNull(first.getDetail(1));
		assertNotNull(first.getDetail(2));

		// Every record with the id goes, also one right behind another.
		ConnectionRecord twin = new ConnectionRecord();
		twin.id = 1;
		sio.ffconInputRecMap.add(1, twin);
		assertTrue(account.deleteLink(1, -2, 0, 1, 1));
		assertNull(sio.getByID(1));
		assertNotNull(sio.getByID(2));
		assertFalse(account.deleteLink(2, -2, 0, 99, 1));
	}
}
