/*
 * Holds one smart device's settings and its input sensors, and moves them to and from org.json
 * objects. setJSONObj fills the fields and builds sensors from stored JSON. getJSONObject writes
 * the same keys back, and the status methods emit smaller snapshots. initDBObj rebuilds the sensor
 * list from another device used as a template, giving each copy a new id and one scene entry per
 * known scene. initDB2a later adds an entry for a new scene, and refresh_scene applies the current
 * scene's entries to each sensor; setJSONObj and initDBObj both register every sensor they create
 * in the account's SmartSensorMap.
 */
package DrateDex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartDeviceBase {
	/**
	 * Stays -1 until setJSONObj loads a stored id; initDBObj does not change it.
	 */
	public int device_db_id = -1;
	public int device_type;

	public String device_name;
	public String device_desc;

	public String device_filename;
	public String serial_no;
	/**
	 * These defaults last only until setJSONObj reads version_hard, version_page, ping_time,
	 * refresh_time and const_ack_time.
	 */
	public int fversion_hard = 9;
	public int fversion_page = 0;
	public int connected;
	public long ping_time = 60;
	public long refresh_time = 30;
	public long const_ack_time = 20;

	public boolean syntime = false;
	public boolean query_detail = true;

	public int td_x;
	public int td_y;
	public int updateToCloud = 0;

	public AccountBase account;
	public SmartControlServerBase fparent;

	/**
	 * setJSONObj appends to this list and initDBObj replaces it; both put each sensor into
	 * account.SmartSensorMap under its sensor_db_id.
	 */
	public ArrayList<SmartDeviceSensorBase> inputSensor = new ArrayList<>();
	public String fdest_short_addr = "";

	public int config_file2;
	public String config_file;
	public String config_file3;
	public int libd_type;
	public int ti_device_group_type;

	public int id_room;
	public long last_refresh;
	public long last_ping;

	public SmartDeviceBase(SmartControlServerBase _parent, String serial,
			AccountBase _account) {
		serial_no = serial;
		fparent = _parent;
		account = _account;
	}

	/**
	 * Only destroy() sets this. destroy does not touch the sensors; removeDevice handles those.
	 */
	boolean destroyFlag = false;

	void destroy() {
		destroyFlag = true;
	}

	/**
	 * Keys are read in the order below. getInt, getLong and getJSONArray throw JSONException for a
	 * missing key, so a record lacking td_x, for example, keeps the fields read before it, skips
	 * the rest and all sensors, and is only logged through account.warn.
	 */
	public void setJSONObj(JSONObject json) {
		try {
			device_db_id = json.getInt("device_db_id");
			device_type = json.getInt("device_type");
			device_name = Utils.jsonGetString(json, "device_name");
			device_desc = Utils.jsonGetString(json, "device_desc");
			device_filename = Utils.jsonGetString(json, "device_filename");
			serial_no = Utils.jsonGetString(json, "serial_no");
			fdest_short_addr = Utils.jsonGetString(json, "dest_short_addr");
			config_file2 = Utils.JsonGetInt(json, "config_file2");
			config_file = Utils.jsonGetString(json, "config_file");
			config_file3 = Utils.jsonGetString(json, "config_file3");
			libd_type = Utils.JsonGetInt(json, "libd_type");
			updateToCloud = Utils.JsonGetInt(json, "updateToCloud");

			td_x = json.getInt("td_x");
			td_y = json.getInt("td_y");
			id_room = Utils.JsonGetInt(json, "id_room");

			fversion_hard = json.getInt("version_hard");
			fversion_page = json.getInt("version_page");
			connected = json.getInt("connected");

			ping_time = json.getInt("ping_time");

			refresh_time = json.getInt("refresh_time");

			const_ack_time = json.getInt("const_ack_time");

			ti_device_group_type = json.getInt("ti_device_group_type");

			last_refresh = json.getLong("last_refresh");

			// Types below 1000 and a negative refresh_time are always shown as connected; for
			// example, device_type 500 with a stored connected of 0 ends with connected 1.
			if (device_type < 1000 || refresh_time < 0) {
				connected = 1;
			}

			// Sensors are appended to the existing list, so a second call on the same object keeps
			// the sensors from the first call as well.
			JSONArray list = json.getJSONArray("inputSensor");
			for (int i = 0; i < list.length(); i++) {
				JSONObject itemJSON = list.getJSONObject(i);

				int sensor_direction = itemJSON.getInt("sensor_direction");
				int sensor_sub_type = itemJSON.getInt("sensor_sub_type");
				// Only sensor_sub_type picks the class here; the zeros fill the recordke and
				// sensor_type arguments, which the factory's switch does not use.
				SmartDeviceSensorBase item = CreateSmartDeviceSensor(
						sensor_sub_type, sensor_direction, 0, 0);
				item.setJSONObj(itemJSON);
				inputSensor.add(item);
				// This runs after item.setJSONObj, so the map key is the loaded sensor_db_id.
				account.SmartSensorMap.put(item.sensor_db_id, item);
			}
		} catch (JSONException ex) {
			account.warn("SmartDeviceBase.setJSONObj:", ex);
		}
	}

	/**
	 * Writes the keys that setJSONObj reads (the versions as version_hard/version_page, the short
	 * address as dest_short_addr), so the result can be fed back into setJSONObj.
	 */
	public JSONObject getJSONObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("device_db_id", device_db_id);
			jsonObj.put("device_type", device_type);
			jsonObj.put("device_name", device_name);
			jsonObj.put("device_desc", device_desc);
			jsonObj.put("device_filename", device_filename);

			jsonObj.put("serial_no", serial_no);

			jsonObj.put("dest_short_addr", fdest_short_addr);

			jsonObj.put("config_file", config_file);
			jsonObj.put("config_file2", config_file2);
			jsonObj.put("config_file3", config_file3);

			jsonObj.put("last_refresh", last_refresh);

			jsonObj.put("id_room", id_room);

			jsonObj.put("td_x", td_x);
			jsonObj.put("td_y", td_y);

			jsonObj.put("updateToCloud", updateToCloud);

			jsonObj.put("libd_type", libd_type);

			jsonObj.put("version_hard", fversion_hard);
			jsonObj.put("version_page", fversion_page);
			jsonObj.put("connected", this.connected);

			jsonObj.put("ping_time", ping_time);
			jsonObj.put("refresh_time", refresh_time);
			jsonObj.put("const_ack_time", const_ack_time);

			jsonObj.put("ti_device_group_type", ti_device_group_type);
			JSONArray list = new JSONArray();
			// The array is attached before it is filled; org.json keeps the array by reference, so
			// the sensors added below still appear in jsonObj.
			jsonObj.put("inputSensor", list);
			for (int i = 0; i < inputSensor.size(); i++) {
				JSONObject itemJSON = new JSONObject();
				inputSensor.get(i).getJSONObject(itemJSON);
				list.put(itemJSON);
			}
		} catch (JSONException ex) {
			account.warn("getJSONObject:", ex);
		}
		return (jsonObj);
	}

	/**
	 * Identity only: the object holds just device_db_id.
	 */
	public JSONObject getJSONObject2() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("device_db_id", device_db_id);
		} catch (JSONException ex) {
			account.warn("getJSONObject:", ex);
		}
		return (jsonObj);
	}

	/**
	 * Status snapshot holding the id, the connection flag and each sensor's status object, in list
	 * order.
	 */
	public JSONObject getStatusJSONObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("device_db_id", device_db_id);
			jsonObj.put("connected", this.connected);
			JSONArray list = new JSONArray();
			jsonObj.put("inputSensor", list);
			for (int i = 0; i < inputSensor.size(); i++) {
				list.put(inputSensor.get(i).getJSONStatusObject());
			}
		} catch (JSONException ex) {
			account.warn("getStatusJSONObject:", ex);
		}
		return (jsonObj);
	}

	public JSONObject getStatusJSONObjectDisplay() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("device_db_id", device_db_id);
			// While the account is offline, every device is reported as connected 0, whatever its
			// own flag holds.
			if (account.connected == true) {
				jsonObj.put("connected", this.connected);
			} else {
				jsonObj.put("connected", 0);
			}
			JSONArray list = new JSONArray();
			jsonObj.put("inputSensor", list);
			for (int i = 0; i < inputSensor.size(); i++) {
				list.put(inputSensor.get(i).getJSONStatusObjectDisplay());
			}
		} catch (JSONException ex) {
			account.warn("getStatusJSONObject:", ex);
		}
		return (jsonObj);
	}

	/**
	 * Same as getStatusJSONObjectDisplay, but asks each sensor for its second display form.
	 */
	public JSONObject getStatusJSONObjectDisplay2() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("device_db_id", device_db_id);
			if (account.connected == true) {
				jsonObj.put("connected", this.connected);
			} else {
				jsonObj.put("connected", 0);
			}
			JSONArray list = new JSONArray();
			jsonObj.put("inputSensor", list);
			for (int i = 0; i < inputSensor.size(); i++) {
				list.put(inputSensor.get(i).getJSONStatusObjectDisplay2());
			}
		} catch (JSONException ex) {
			account.warn("getStatusJSONObject:", ex);
		}
		return (jsonObj);
	}

	/**
	 * Smallest status form: json_type is fixed at 0, with the id and connection flag and no
	 * sensors.
	 */
	public JSONObject getStatusJSONObjectSummary() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("json_type", 0);
			jsonObj.put("device_db_id", device_db_id);
			jsonObj.put("connected", this.connected);
		} catch (JSONException ex) {
			account.warn("getStatusJSONObject2:", ex);
		}
		return (jsonObj);
	}

	/**
	 * The base version only logs when id is not a valid index, for example id 2 with two sensors;
	 * value is not stored.
	 */
	public void updateInput(int id, int value) {
		if (inputSensor.size() <= id)
			account.debug("[DB] outputSensor " + inputSensor.size() + " " + id);
	}

	/**
	 * The base device reports a time-table size of 0.
	 */
	public int getMaxTimeTable() {
		return 0;
	}

	/**
	 * The page version is raised on every call, but the account is told only when pageflag is
	 * true.
	 */
	public void updateVersion(boolean pageflag) {
		fversion_page++;
		if (pageflag)
			account.updateVersion();
	}

	/**
	 * Unlike updateVersion, this always notifies the account.
	 */
	public void updatePageVersion() {
		fversion_page++;
		account.updatePageVersion();
	}

	/**
	 * Sub type 1000 gets a SmartDeviceSensorTesting and any other value a plain
	 * SmartDeviceSensorBase; the other arguments are not used by this switch.
	 */
	public SmartDeviceSensorBase CreateSmartDeviceSensor(int ti_type,
			int sensor_direction, int recordke, int sensor_type) {
		switch (ti_type) {
		case 1000:
			return new SmartDeviceSensorTesting(fparent, account, this);
		default:
			return new SmartDeviceSensorBase(fparent, account, this);

		}
	}

	/**
	 * For each sensor: start it, pick a schedule id from the current scene's entry, apply that
	 * entry's default values and connection records, then set the schedule id. A sensor with no
	 * entry for the current scene is still started and gets schedule 0, with its values left
	 * untouched.
	 */
	public void refresh_scene(boolean init) {
		for (int i = 0; i < inputSensor.size(); i++) {
			account.debug("[DB] refresh_scene:" + this.device_name + " " + i);
			SmartDeviceSensorBase sd = inputSensor.get(i);
			if (sd == null)
				continue;

			sd.start();
			int sch_id = 0;
			sceneInputObj sceneInput = sd.sceneArray
					.get(account.scene_db_id);
			if (sceneInput != null) {
				if (sceneInput.tis_sch_flag == 1) { // is enable
					sch_id = sceneInput.sch_idx;
				} else {
					// fall back to the default scene's schedule
					sceneInputObj defaultSceneInput = sd.sceneArray
							.get(account.default_scene_db_id);
					if (defaultSceneInput != null) {
						sch_id = defaultSceneInput.sch_idx;
					}
				}

				boolean actionflag = false;

				// The forced 0 runs after fUpdate_def_value, so it is applied last.
				if (sceneInput.tis_rules_flag == 1) {
					actionflag = true;
				}
				int pin_def_value = sceneInput.pin_def_value;
				int pin_def_value_attrb = sceneInput.pin_def_value_attrb;
				int pin_def_value_sch = sceneInput.pin_def_value_timer;
				sd.fUpdate_def_value(pin_def_value, pin_def_value_attrb,
						pin_def_value_sch, false, init);

				if (actionflag)
					sd.forceChangeCurrentValue(0);

				// Shares the scene entry's list instead of copying it, so a later change to that
				// list is seen through both references.
				sd._conInputRecMap = sceneInput.ffconInputRecMap;
			}

			// Runs even without a scene entry, which resets the schedule to 0.
			sd.setSchId(sch_id);
		}

	}

	/**
	 * Delegates to each sensor's removeSensor; this method itself leaves inputSensor unchanged.
	 */
	public void removeDevice() {
		for (int i = 0; i < inputSensor.size(); i++) {
			inputSensor.get(i).removeSensor();
		}
	}

	public void addDeviceBySerialNo() {
	}

	/**
	 * Rebuilds this device's sensors as copies of new_sd's sensors. Each copy is built by
	 * CreateSmartDeviceSensor from the template's sub type, takes the template's settings, gets a
	 * fresh id from account.new_sensor_db_id, and gets one new scene entry per scene in
	 * account.SceneMap.
	 */
	public void initDBObj(SmartDeviceBase new_sd, int advance_configure) {
		System.out.println("Loading DB..");
		long start = System.currentTimeMillis();
		long startTime;
		try {
			// Old sensors leave account.SmartSensorMap as they are dropped from the list.
			for (SmartDeviceSensorBase old : inputSensor)
				account.SmartSensorMap.remove(old.sensor_db_id);
			inputSensor = new ArrayList<>();
			startTime = System.currentTimeMillis();
			for (int recordke = 0; recordke < new_sd.inputSensor.size(); recordke++) {
				// Per-sensor try: a failure is logged and the loop moves on to the next template,
				// while a copy already added to inputSensor and the map stays there partly filled.
				try {
					account.debug("Loading DB..[device:" + device_name
							+ "] preparation (" + (System.currentTimeMillis() - start)
							+ ")");

					SmartDeviceSensorBase new_inputSensor = new_sd.inputSensor
							.get(recordke);

					int ti_direction = new_inputSensor.sensor_direction;
					int ti_type = new_inputSensor.sensor_sub_type;
					int sensor_type = new_inputSensor.sensor_type;
					SmartDeviceSensorBase finputSensor = CreateSmartDeviceSensor(
							ti_type, ti_direction, recordke, sensor_type);
					finputSensor.sensor_direction = ti_direction;
					finputSensor.sensor_sub_type = ti_type;
					finputSensor.sensor_type = sensor_type;
					finputSensor.lis_display_unit = new_inputSensor.lis_display_unit;
					finputSensor.lis_display_value = new_inputSensor.lis_display_value;
					finputSensor.lis_display_value2 = new_inputSensor.lis_display_value2;
					finputSensor.lis_parent_id = new_inputSensor .lis_parent_id;
					finputSensor.sensor_mode = new_inputSensor.sensor_mode;

					finputSensor.updateInputOutputFlagObj(new_inputSensor);
					inputSensor.add(finputSensor);

					// A new id is taken here instead of the template's sensor_db_id.
					finputSensor.sensor_db_id = account.new_sensor_db_id();
					finputSensor.sensor_sub_type = ti_type;
					// add reverse map
					account.SmartSensorMap.put(finputSensor.sensor_db_id, finputSensor);
					finputSensor.sensor_type = sensor_type;
					finputSensor.sensor_sub_type2_param[0] = new_inputSensor .sensor_sub_type2_param[0];
					finputSensor.sensor_sub_type2_param[1] = new_inputSensor .sensor_sub_type2_param[1];
					finputSensor.sensor_sub_type2_param[2] = new_inputSensor .sensor_sub_type2_param[2];
					finputSensor.sensor_name = new_inputSensor.sensor_name;
					finputSensor.sensor_lib_name = new_inputSensor .sensor_lib_name;

					finputSensor.sensor_desc = new_inputSensor.sensor_desc;
					// advance_configure 1 points each sensor at this device's config_file under
					// /images/, so config_file x.png gives /images/x.png; any other value keeps
					// the template's file name.
					if (advance_configure == 1)
						finputSensor.fsensor_filename = "/images/"
								+ config_file;
					else
						finputSensor.fsensor_filename = new_inputSensor .fsensor_filename;

					finputSensor.sensor_sub_type2 = new_inputSensor .sensor_sub_type2;
					finputSensor.select_type = new_inputSensor .select_type;
					finputSensor.select = new_inputSensor.select;
					finputSensor.sensor_serial = new_inputSensor .sensor_serial;

					finputSensor.ti_display_flag = new_inputSensor .ti_display_flag;
					finputSensor.ti_log_flag = new_inputSensor.ti_log_flag;
					finputSensor.ti_log_resolution = new_inputSensor .ti_log_resolution;
					account.debug("Loading DB..[device:" + device_name+ "] tbl_input " + finputSensor.sensor_name +" process (" + (System.currentTimeMillis() - startTime)	+ ")");

					// Restarted after each sensor's log line, so each logged time covers roughly
					// one sensor's work.
					startTime = System.currentTimeMillis();
					finputSensor.sceneArray = new HashMap<>();

					// one scene entry per known scene
					for (Map.Entry<Integer, SceneBase> entry : account.SceneMap
							.entrySet()) {
						SceneBase t = entry.getValue();
						sceneInputObj inputObj = new sceneInputObj(fparent, account);
						// Each entry starts from the scene's own default flag, unlike initDB2a,
						// which uses 0.
						inputObj.init(t.scene_default_flag, t.scene_db_id);
						finputSensor.sceneArray.put(inputObj.scene_db_id,inputObj);
					}
				} catch (Exception e) {
					account.warn("load Database(2) exception:", e);
				}
			}
		} catch (Exception e) {
			account.warn("load Database(2) exception:", e);
		}
		account.debug("Loading DB..[device:" + device_name+ "] (" + (System.currentTimeMillis() - start) + ")");
	}



	/**
	 * For the given scene, adds a fresh entry to every sensor, with default flag 0 and an empty
	 * connection record list; the put replaces any existing entry for that scene id.
	 */
	public void initDB2a(SceneBase sceneObj) {
		for (int i = 0; i < inputSensor.size(); i++) {
			SmartDeviceSensorBase new_input_sensor = inputSensor.get(i);
			sceneInputObj inputObj = new sceneInputObj(fparent, account);
			inputObj.init(0, sceneObj.scene_db_id);
			inputObj.ffconInputRecMap = new ArrayList<>();
			new_input_sensor.sceneArray.put(sceneObj.scene_db_id, inputObj);
			account.debug("[Device_" + device_name + "] clean ConnectionRecord "
					+ new_input_sensor.sensor_db_id + " " + sceneObj.scene_db_id);
		}
	}

}
