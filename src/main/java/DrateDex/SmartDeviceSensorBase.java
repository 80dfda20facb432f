/*
 * Holds one sensor's configuration, its current value and its per-scene settings, and turns them
 * to and from JSON for storage and for display. setJSONObj fills the fields and builds sceneArray;
 * getJSONObject writes them back under the same keys plus a set of keys fixed at 0. updateSceneObj
 * and refresh_schedule keep the per-scene entries and the active timetable (schObj) in step with
 * the account's current and default scenes. The Display* and getDisplayValue methods convert
 * between the raw pin_force_value and user-facing text, numbers and image file names, using
 * sensor_type, select_type, lis_display_value2 and the select string. sceneArray stays null until
 * setJSONObj runs, so the scene, schedule, serialization and removal methods depend on that call
 * coming first.
 */
package DrateDex;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartDeviceSensorBase
{
	/**
	 * Value history used by getJSONObjectHistory; the list is read in order, with the newest
	 * entries at the end.
	 */
	public ArrayList<SmartDeviceSensorLog> log = new ArrayList<SmartDeviceSensorLog>();
	public ArrayList<SmartDeviceSensorLog> log_detail = new ArrayList<SmartDeviceSensorLog>();
	public SmartControlServerBase fparent;
	public SmartDeviceBase device;
	public AccountBase account;
	public int sensor_mode, sensor_db_id;
	public int sensor_direction, sensor_type, sensor_sub_type, sensor_sub_type2 = 0, lis_parent_id;
	public short sensor_sub_type2_param[] = new short[] { 0, 0, 0 };
	public String sensor_lib_name, sensor_name, sensor_serial, sensor_desc, fsensor_filename, direction_str;
	/**
	 * pin_force_value is the raw current value that the display, status and file-name methods all
	 * read; -1 until setJSONObj loads pin_last_value.
	 */
	public int ti_edit_flag, ti_log_flag, ti_display_flag, ti_log_resolution, pin_force_value = -1;
	public int select_type;
	public String select;
	public int lis_display_value,lis_display_value2;
	public String lis_display_unit;

	public long last_receive;

	public int last_sch_mode = -1;
	public TimeTableBase schObj;

	public boolean ConnectionInputOption = false;
	/**
	 * Nine flags; updateInputOutputFlag can set at most this many from the characters after the
	 * first one.
	 */
	public boolean ConnectionInputOptionFlag[] = new boolean[] { true, false, false, false, false, false, false, false, false };

	public boolean ConnectionOutputOption = false;
	/**
	 * Seven flags, filled the same way as the input flags but from the output flag string.
	 */
	public boolean ConnectionOutputOptionFlag[] = new boolean[] { true, false, false, false, false, false, false };

	/**
	 * Per-scene settings keyed by scene_db_id; null until setJSONObj builds it.
	 */
	public HashMap<Integer, sceneInputObj> sceneArray = null;

	public ArrayList<ConnectionRecord> _conInputRecMap;
	

	//--init ----------------
	public SmartDeviceSensorBase(SmartControlServerBase _parent, AccountBase _account, SmartDeviceBase sd) {
		super();
		fparent = _parent;
		device = sd;
		account = _account;
	}

	public boolean destroyFlag = false;
	/**
	 * Only raises destroyFlag; nothing else is released here.
	 */
	void destroy(){
		destroyFlag = true;
	}
	
	/**
	 * Any missing or mistyped key throws JSONException, which is logged and stops the method, so
	 * fields after the failing key keep their old values and sceneArray may not be rebuilt.
	 */
	public void setJSONObj(JSONObject obj) {
		try {
			int idx0;
			JSONArray arr;
			sensor_serial = Utils.jsonGetString(obj, "sensor_serial");
			// A four-character serial gets "02" in front, so "A1B2" is stored as "02A1B2"; serials
			// of other lengths are kept as given.
			if (sensor_serial.length() == 4)
				sensor_serial = "02" + sensor_serial;
			sensor_db_id = obj.getInt("sensor_db_id");
			sensor_direction = obj.getInt("sensor_direction");
			sensor_type = obj.getInt("sensor_type");
			ti_log_flag = obj.getInt("log_flag");
			ti_log_resolution = obj.getInt("log_resolution");
			ti_display_flag = obj.getInt("display_flag");
			lis_display_value = obj.getInt("lis_display_value");
			lis_display_value2 = obj.getInt("lis_display_value2");
			lis_display_unit = Utils.jsonGetString(obj, "lis_display_unit");
			sensor_mode = Utils.JsonGetInt(obj, "sensor_mode");
			sensor_sub_type = obj.getInt("sensor_sub_type");
			sensor_sub_type2 = obj.getInt("sensor_sub_type2");

			arr = obj.getJSONArray("sensor_sub_type2_param");
			// The loop stops at the shorter of the array and the JSON list: extra JSON elements
			// are ignored, and slots with no matching element keep their earlier values.
			for (idx0 = 0; idx0 < sensor_sub_type2_param.length && idx0 < arr.length(); idx0++)
				sensor_sub_type2_param[idx0] = (short) arr.getInt(idx0);

			lis_parent_id = Utils.JsonGetInt(obj, "lis_parent_id");
			select_type = obj.getInt("select_type");
			select = Utils.jsonGetString(obj, "select");
			sensor_name = Utils.jsonGetString(obj, "sensor_name");
			sensor_lib_name = Utils.jsonGetString(obj, "sensor_lib_name");
			sensor_desc = Utils.jsonGetString(obj, "sensor_desc");
			fsensor_filename = Utils.jsonGetString(obj, "sensor_filename");
			pin_force_value = obj.getInt("pin_last_value");

			// scene handling
			ConnectionInputOption = obj.getBoolean("ConnectionInputOption");
			arr = obj.getJSONArray("ConnectionInputOptionFlag");
			for (idx0 = 0; idx0 < ConnectionInputOptionFlag.length && idx0 < arr.length(); idx0++)
				ConnectionInputOptionFlag[idx0] = arr.getBoolean(idx0);

			ConnectionOutputOption = obj.getBoolean("ConnectionOutputOption");
			arr = obj.getJSONArray("ConnectionOutputOptionFlag");
			for (idx0 = 0; idx0 < ConnectionOutputOptionFlag.length && idx0 < arr.length(); idx0++)
				ConnectionOutputOptionFlag[idx0] = arr.getBoolean(idx0);

			arr = obj.getJSONArray("sceneArray");
			int size0 = arr.length();
			// A fresh map replaces the old one, so scene entries absent from the JSON are dropped;
			// if two entries share a scene_db_id, the later one wins.
			sceneArray = new HashMap<Integer, sceneInputObj>();
			for (idx0 = 0; idx0 < size0; idx0++) {
				sceneInputObj tobj = new sceneInputObj(fparent, account);
				tobj.setJSONObject(arr.getJSONObject(idx0));
				sceneArray.put(tobj.scene_db_id, tobj);
			}
		} catch (JSONException e) {
			account.warn("SmartDeviceSensorBase.setJSONObj:", e);
		}
	}

	/**
	 * Writes into the caller's object rather than making a new one; sceneArray must already exist,
	 * since it is iterated without a null check.
	 */
	public void getJSONObject(JSONObject obj) {
		try {
			obj.put("lis_display_unit", lis_display_unit);
			obj.put("lis_display_value", lis_display_value);
			obj.put("lis_display_value2", lis_display_value2);
			obj.put("sensor_serial", sensor_serial);
			obj.put("ti_extra_param", 0);
			obj.put("sensor_db_id", sensor_db_id);
			obj.put("sensor_direction", sensor_direction);
			obj.put("sensor_type", sensor_type);
			obj.put("sensor_sub_type", sensor_sub_type);
			obj.put("sensor_sub_type2", sensor_sub_type2);
			obj.put("log_flag", ti_log_flag);
			obj.put("sensor_mode", sensor_mode);

			obj.put("display_flag", ti_display_flag);
			obj.put("log_resolution", ti_log_resolution);
			obj.put("device_group_type", 0);

			JSONArray arr1 = new JSONArray();
			obj.put("sensor_sub_type2_param", arr1);
			for (int idx0 = 0; idx0 < sensor_sub_type2_param.length; idx0++)
				arr1.put(sensor_sub_type2_param[idx0]);

			obj.put("sensor_name", sensor_name);
			obj.put("sensor_lib_name", sensor_lib_name);
			obj.put("sensor_desc", sensor_desc);
			obj.put("sensor_filename", fsensor_filename);
			obj.put("id_room", 0);

			obj.put("pin_port", 0);
			// Reads through the getter, so a subclass that overrides get_pin_force_value changes
			// what is stored here.
			obj.put("pin_last_value", get_pin_force_value());
			obj.put("pin_last_value_attr", 0);
			obj.put("pin_last_value_sch", 0);
			obj.put("pin_value", 0);
			obj.put("pin_trigger_value", 0);
			obj.put("pin_trigger_value_attr", 0);
			obj.put("pin_trigger_value_sch", 0);
			obj.put("pin_def_value", 0);
			obj.put("pin_def_value_attr", 0);
			obj.put("pin_def_value_sch", 0);
			obj.put("select_type", select_type);
			obj.put("lis_parent_id", lis_parent_id);
			obj.put("select", select);

			// scene handling
			obj.put("ConnectionInputOption", ConnectionInputOption);
			JSONArray arr1b = new JSONArray();
			obj.put("ConnectionInputOptionFlag", arr1b);
			for (int idx0 = 0; idx0 < ConnectionInputOptionFlag.length; idx0++)
				arr1b.put(ConnectionInputOptionFlag[idx0]);

			obj.put("ConnectionOutputOption", ConnectionOutputOption);
			JSONArray arr1a = new JSONArray();
			obj.put("ConnectionOutputOptionFlag", arr1a);
			for (int idx0 = 0; idx0 < ConnectionOutputOptionFlag.length; idx0++)
				arr1a.put(ConnectionOutputOptionFlag[idx0]);

			JSONArray arr2 = new JSONArray();
			obj.put("sceneArray", arr2);
			for (Map.Entry<Integer, sceneInputObj> entry : sceneArray.entrySet()) {
				sceneInputObj o = entry.getValue();
				arr2.put(o.getJSONObject());
			}
		} catch (JSONException e) {
			account.warn("getJSONObject:", e);
		}
	}

	public byte getPHYPin() {
		if (sensor_type == 0)
			return 0;
		return 0; // please override
	}

	public void start() {
	}

	public int get_pin_force_value() {
		return pin_force_value;
	}

	/**
	 * An id of 0 clears the timetable; for any other id the lookup result is used, and a timetable
	 * that is found gets last_datetime reset to 0.
	 */
	public void setSchId(int sch_id) {
		if(sch_id == 0)
			this.schObj = null;
		else
			this.schObj = account.timetable.get(sch_id);
		
		if(this.schObj != null)
			schObj.last_datetime = 0;
	}
	/**
	 * The first character sets the option and each following character sets one flag, '1' meaning
	 * true; "1010" gives option true and flags false, true, false. Strings longer than the flag
	 * array plus one overrun it, so input strings may hold at most 10 characters and output
	 * strings at most 8.
	 */
	public void updateInputOutputFlag(String inputflag, String outputflag) {
		if (inputflag != null) {
			byte[] tempb = inputflag.getBytes();
			if (tempb.length > 0) {
				ConnectionInputOption = tempb[0] == '1';
				for (int idx0 = 1; idx0 < tempb.length; idx0++)
					ConnectionInputOptionFlag[idx0 - 1] = tempb[idx0] == '1';
			}
		}
		if (outputflag != null) {
			byte[] tempb = outputflag.getBytes();
			if (tempb.length > 0) {
				ConnectionOutputOption = tempb[0] == '1';
				for (int idx0 = 1; idx0 < tempb.length; idx0++)
					ConnectionOutputOptionFlag[idx0 - 1] = tempb[idx0] == '1';
			}
		}
	}
	/**
	 * Copies the options and flags element by element, so the two sensors do not share arrays
	 * afterwards.
	 */
	void updateInputOutputFlagObj(SmartDeviceSensorBase new_inputSensor) {
		ConnectionInputOption = new_inputSensor.ConnectionInputOption;
		for (int idx0 = 0; idx0 < ConnectionInputOptionFlag.length; idx0++)
			ConnectionInputOptionFlag[idx0] = new_inputSensor.ConnectionInputOptionFlag[idx0];

		ConnectionOutputOption = new_inputSensor.ConnectionOutputOption;
		for (int idx0 = 0; idx0 < ConnectionOutputOptionFlag.length; idx0++)
			ConnectionOutputOptionFlag[idx0] = new_inputSensor.ConnectionOutputOptionFlag[idx0];
	}

	// a value of -2 keeps the current setting of the scene entry
	public int updateSceneObj(SceneBase sceneObj, int rules, int schedule_flag, int schedule_mode, int force_value_flag,
			int force_value, int force_value_timer, int sch_id) {
		// The result is a bit mask of what changed: 1 rules, 2 schedule flag, mode or id, 4 any
		// forced-value setting. Changing the rules and the timer gives 5.
		int res = 0;
		boolean processFlag = false;
		sceneInputObj sa = sceneArray.get(sceneObj.scene_db_id);
		// A scene with no entry yet gets a new one, stored before the comparisons, so even a call
		// that changes nothing leaves the entry in the map.
		if (sa == null) {
			sa = new sceneInputObj(fparent, account);
			sa.init(0, sceneObj.scene_db_id);
			sceneArray.put(sa.scene_db_id, sa);
		}
		if (rules == -2)
			rules = sa.tis_rules_flag;
		if (schedule_flag == -2)
			schedule_flag = sa.tis_sch_flag;
		if (schedule_mode == -2)
			schedule_mode = sa.tis_sch_mode;
		if (sch_id == -2)
			sch_id = sa.sch_idx;
		if (force_value_flag == -2)
			force_value_flag = sa.pin_def_value_attrb;
		if (force_value == -2)
			force_value = sa.pin_def_value;
		if (force_value_timer == -2)
			force_value_timer = sa.pin_def_value_timer;

		if (sa.tis_rules_flag != rules) {
			res |= 1;
			processFlag = true;
			sa.tis_rules_flag = rules;
		}
		if (sa.tis_sch_flag != schedule_flag) {
			res |= 2;
			processFlag = true;
			sa.tis_sch_flag = schedule_flag;
		}
		if (sa.tis_sch_mode != schedule_mode) {
			res |= 2;
			processFlag = true;
			sa.tis_sch_mode = schedule_mode;
		}
		// The schedule id only counts when the schedule flag is 1; otherwise sch_idx is set to -1
		// without adding a bit to the result.
		if (schedule_flag == 1) {
			if (sa.sch_idx != sch_id) {
				res |= 2;
				processFlag = true;
				sa.sch_idx = sch_id;
			}
		} else {
			sa.sch_idx = -1;
		}
		if (sa.pin_def_value_attrb != force_value_flag) {
			res |= 4;
			processFlag = true;
			sa.pin_def_value_attrb = force_value_flag;
		}
		if (sa.pin_def_value != force_value) {
			res |= 4;
			processFlag = true;
			sa.pin_def_value = force_value;
		}
		if (sa.pin_def_value_timer != force_value_timer) {
			res |= 4;
			processFlag = true;
			sa.pin_def_value_timer = force_value_timer;
		}
		// If nothing changed, the schedule is refreshed instead of bumping the device version.
		if (!processFlag) {
			// The query text is only logged at debug level here.
			String query = "update tbl_input_scene set tis_rules_flag=" + rules + ",tis_sch_flag=" + schedule_flag
					+ ",tis_sch_mode=" + schedule_mode + ",tis_pin_def_value_attr=" + force_value_flag
					+ ",tis_pin_def_value_timer=" + force_value_timer + ",tis_pin_def_value=" + force_value
					+ ",tis_schedule=" + sch_id + " where tis_input_id=" + sensor_db_id + " and tis_scene="
					+ sceneObj.scene_db_id;
			account.debug("unchanged : " + query);
			refresh_schedule();
		} else {
			// Any change makes the owning device update its version instead of refreshing the
			// schedule.
			device.updateVersion(true);
		}
		return res;
	}

	public void print_info(StringBuffer buf) {
		// override
	}

	public boolean fUpdate_def_value(int def_value, int def_value_attrb, int def_value_timer, boolean scenecheck, boolean changeCurrentValue) {
		return false;
	}

	public void addSensorBySerialNo(){}	
	public void forceChangeCurrentValue(int new_value){}
	/**
	 * Uses the active scene's schedule when its flag is 1; otherwise it falls back to the default
	 * scene's sch_idx whatever that entry's flag. If the active scene has no entry, the id stays
	 * 0. setSchId is called only when the result differs from the current timetable, or when there
	 * is no timetable and the id is not 0.
	 */
	public void refresh_schedule(){
		sceneInputObj sobj = sceneArray.get(account.scene_db_id);
		int current_tis_sch_id = 0;
		if(sobj != null){
			if(sobj.tis_sch_flag == 1)
				current_tis_sch_id = sobj.sch_idx;
			else {
				sobj = sceneArray.get(account.default_scene_db_id);
				if(sobj != null)
					current_tis_sch_id = sobj.sch_idx;
			}
		}
		
		if(this.schObj != null){
			if (this.schObj.timetable_db_id != current_tis_sch_id)
				setSchId(current_tis_sch_id);
		} else {
			if(current_tis_sch_id != 0)
				setSchId(current_tis_sch_id);
		}
	}

	/**
	 * Reads back only sensor_db_id, the one key written by getJSONObject2 that this object stores.
	 */
	public void setJSONObj2(JSONObject obj) {
		try {
			sensor_db_id = obj.getInt("sensor_db_id");
		} catch (JSONException e) {
			account.warn("SmartDeviceSensorBase.setJSONObj:", e);
		}
	}

	public JSONObject getJSONObject2() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("sensor_db_id", sensor_db_id);
			obj.put("id_device", device.device_db_id);
		} catch (JSONException e) {
			account.warn("getJSONObject:", e);
		}
		return obj;
	}

	public JSONObject getJSONStatusObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("db_id", sensor_db_id);
			obj.put("id_device", device.device_db_id);
			obj.put("pin_last_value", pin_force_value);
		} catch (JSONException e) {
			account.warn("getJSONObject:", e);
		}
		return obj;
	}

	/**
	 * The display variant adds json_type 1, the formatted value and the image name;
	 * getJSONStatusObjectDisplay2 differs only in leaving out json_type and using the fixed
	 * two-decimal format.
	 */
	public JSONObject getJSONStatusObjectDisplay() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("json_type", 1);
			obj.put("db_id", sensor_db_id);
			obj.put("id_device", device.device_db_id);
			obj.put("pin_last_value", pin_force_value);
			obj.put("display_value_str", DisplayValueStr());
			obj.put("sensor_type", sensor_type);
			obj.put("sensor_filename", DisplayFileName());
		} catch (JSONException e) {
			account.warn("getJSONObject:", e);
		}
		return obj;
	}
	
	public JSONObject getJSONStatusObjectDisplay2() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("db_id", sensor_db_id);
			obj.put("id_device", device.device_db_id);
			obj.put("pin_last_value", pin_force_value);
			obj.put("display_value_str", DisplayValueStr2());
			obj.put("sensor_type", sensor_type);
			obj.put("sensor_filename", DisplayFileName());		
		} catch (JSONException e) {
			account.warn("getJSONObject:", e);
		}
		return obj;
	}
	/**
	 * Walks every sensor of the account, this one included, and in scenes whose rules flag is 1
	 * drops each connection detail that targets this sensor. The sensor leaves SmartSensorMap only
	 * after the loop, so the map is not changed while it is being iterated.
	 */
	public void removeSensor(){
		{
			Map<Integer, SmartDeviceSensorBase> map = account.SmartSensorMap;
			for (Map.Entry<Integer, SmartDeviceSensorBase> entry : map.entrySet()) {
				SmartDeviceSensorBase so = entry.getValue();
				for (Map.Entry<Integer, sceneInputObj> entry2 : so.sceneArray.entrySet()) {
					sceneInputObj sa = entry2.getValue();
					if (sa.tis_rules_flag == 1) {
						for (int idx0 = 0; idx0 < sa.ffconInputRecMap.size(); idx0++) {
							ConnectionRecord conrec = sa.ffconInputRecMap.get(idx0);
							// Counts down so that removing the element at idx1 - 1 does not shift
							// the elements still to be checked.
							for (int idx1 = conrec.conDetail.size(); idx1 > 0; idx1--) {
								connectionDetailRecord condetail = conrec.conDetail.get(idx1 - 1);
								if (condetail != null && condetail.dest_sensor_db_id == sensor_db_id) // delete all records connected to the removed sensor
									{
										conrec.conDetail.remove(idx1 - 1);
									}
							}
						}
					}
				}
			}			
		}
		//---->now remove the sensor db_id!
		account.SmartSensorMap.remove(sensor_db_id);
	}

	/**
	 * Raw value to text for the UI, in the default locale's number format. For select types 0 and
	 * 2 the value is divided by lis_display_value2, and larger numbers get fewer decimals:
	 * 2345/100 gives "23", 150/100 gives "1.5", 5/100 gives "0.05", each followed by the unit.
	 */
	public String DisplayValueStr() {
		String value = "??";
		if (sensor_type == 1) {
			if (select_type == 0) {
				float val = pin_force_value;
				val = val / lis_display_value2;
				if (val >= 10)
					value = String.format("%.0f", val)+lis_display_unit;
				else if (val >= 1)
					value = String.format("%.1f", val)+lis_display_unit;
				else
					value = String.format("%.2f", val)+lis_display_unit;
			} else if (select_type == 2) {
				float val = pin_force_value;
				val = val / lis_display_value2;
				if (val >= 10)
					value = String.format("%.0f", val)+lis_display_unit;
				else if (val >= 1)
					value = String.format("%.1f", val)+lis_display_unit;
				else
					value = String.format("%.2f", val)+lis_display_unit;
			} else if (select_type == 3) {
				// Percent form using integer division: 50*100/200 gives "25". lis_display_value2
				// must not be 0 here, because integer division by zero throws ArithmeticException.
				value = Integer.toString(pin_force_value*100/lis_display_value2)+lis_display_unit;
			} else if (select_type == 10) {
				value = Integer.toString(pin_force_value);
				// Select type 10 shows the name of the scene whose id equals the value, or the
				// number itself if no scene has that id.
				for (Map.Entry<Integer, SceneBase> entry : account.SceneMap.entrySet()) {
					SceneBase so = entry.getValue();
					if(so.scene_db_id == pin_force_value){
						value = so.scene_name;
					}
				}
		
			} else {
				value = Integer.toString(pin_force_value);
				// The select string holds key;label pairs such as "0;Off;1;On"; a trailing key
				// with no label is skipped by the str.length - 1 bound.
				String str[] = select.split(";");
				for (int idx0 = 0; idx0 < str.length - 1; idx0 += 2) {
					if (str[idx0].equals(value))
						value = str[idx0 + 1];
				}
			}
		} else if (sensor_type == 0) {
			// Switch-type sensors show "on" for any positive value and "off" for zero or a
			// negative value; sensor types other than 0 and 1 give "??".
			if (pin_force_value > 0)
				value = "on";
			else
				value = "off";
		}
		return value;
	}
	
	/**
	 * Like DisplayValueStr but always shows two decimals for scaled types and never maps select
	 * labels or scene names, so other select types show the raw integer.
	 */
	public String DisplayValueStr2() {
		String value = "??";
		if (sensor_type == 1) {
			if (select_type == 0) {
				float val = pin_force_value;
				val = val / lis_display_value2;
				value = String.format("%.2f", val)+lis_display_unit;
			} else if (select_type == 2) {
				float val = pin_force_value;
				val = val / lis_display_value2;
				value = String.format("%.2f", val)+lis_display_unit;
			} else if (select_type == 3) {
				value = Integer.toString(pin_force_value*100/lis_display_value2)+lis_display_unit;
			} else {
				value = Integer.toString(pin_force_value);
			}
		} else if (sensor_type == 0) {
			if (pin_force_value > 0)
				value = "on";
			else
				value = "off";
		}
		return value;
	}
	/**
	 * Numeric form of the display value. Select type 3 divides in float, so 1*100/3 gives 33.33
	 * rather than 33.
	 */
	public Float DisplayValueFloat() {
		float val = 0;
		if (sensor_type == 1) {
			if (select_type == 0) {
				val = pin_force_value;
				val = val / lis_display_value2;
			} else if (select_type == 2) {
				val = pin_force_value;
				val = val / lis_display_value2;
			} else if (select_type == 3) {
				val = pin_force_value*100f/lis_display_value2;
			} else {
				val = pin_force_value;
			}
		} else if (sensor_type == 0) {
			val = pin_force_value;
		}
		return val;
	}
	
	/**
	 * Same conversion as DisplayValueFloat() but applied to the given value instead of
	 * pin_force_value.
	 */
	public Float DisplayValueFloat(int last_value) {
		float val = 0;
		if (sensor_type == 1) {
			if (select_type == 0) {
				 val = last_value;
				val = val / lis_display_value2;
			} else if (select_type == 2) {
				 val = last_value;
				val = val / lis_display_value2;
			} else if (select_type == 3) {
				val = last_value*100f/lis_display_value2;
			} else {
				val = last_value;
			}
		} else if (sensor_type == 0) {
			val = last_value;
		}
		return val;
	}
	
	/**
	 * Inverse of the display conversion. For select types 0 and 2, "23.45" times 100 gives 2345;
	 * other types just round the parsed number, so a select type 3 percentage is returned
	 * unscaled. A null string or an unknown sensor type gives 0, and text that is not a number
	 * throws NumberFormatException.
	 */
	public int getDisplayValue(String valStr, int input_trigger) {// convert display string to actual LIS value
		float val = 0;
		if(valStr != null){
			// A trigger value (input_trigger 1) on a sensor with direction 0 is taken as raw,
			// skipping the scaling.
			if (input_trigger == 1 && sensor_direction == 0) {
				val = Float.parseFloat(valStr);
				return Math.round(val);	
			} else if (sensor_type == 1) {
				if (select_type == 0) {
					val = Float.parseFloat(valStr);
					val = val * lis_display_value2;
					return Math.round(val);	
				} else if (select_type == 2) {
					val = Float.parseFloat(valStr);
					val = val * lis_display_value2;
					return Math.round(val);	
				} else if (select_type == 3) {
					val = Float.parseFloat(valStr);
					
					return Math.round(val);	
				} else {
					val = Float.parseFloat(valStr);
					return Math.round(val);	
				}
			} else if (sensor_type == 0) {
				val = Float.parseFloat(valStr);
				return Math.round(val);	
			}
		}

		return 0;
	}
	
	public String DisplayFileName() {
		String res="";
		// While the account or the device is not connected, the plain base image is used whatever
		// the value.
		if (account.connected == false || device.connected != 1) {
			res = fsensor_filename + ".png";
			return res;
		} 
		if (sensor_type == 0) {
			if (pin_force_value > 0) {
				res = fsensor_filename + "_on.png";
			} else {
				res = fsensor_filename + "_off.png";
			}
		} else {
			// Picks the image named after the label of the matching select key, such as "_On.png";
			// with no match the plain base image stays.
			if (select_type == 1) {
				String value = Integer.toString(pin_force_value);
				String str[] = select.split(";");
				res = fsensor_filename + ".png";
				for (int idx0 = 0; idx0 < str.length - 1; idx0 += 2) {
					if (str[idx0].equals(value)) {
						value = str[idx0 + 1];
						res = fsensor_filename + "_" + value + ".png";
						break;
					}
				}
			} else if (select_type == 3) {
				// Rounds down to a tens step: a value of 57 with lis_display_value2 100 gives
				// 570/100 = 5, times 10 = 50, so "_50.png".
				int val=(pin_force_value* 10 / lis_display_value2) * 10 ;
				res = fsensor_filename + "_"+Integer.toString(val)+".png";
			} else {
				res = fsensor_filename + "_on.png";
			}
		}
		
		return res;
	}

	/**
	 * Formats an already converted value. Keys are matched against the value printed with no
	 * decimals, so 1.0 matches key "1".
	 */
	public String DisplayValueStr2(float val) {
		String value = "??";
		if (sensor_type == 1) {
			if (select_type == 0) {
				value = String.format("%.2f", val)+lis_display_unit;
			} else if (select_type == 2) {
				value = String.format("%.2f", val)+lis_display_unit;
			} else if (select_type == 3) {
				value = String.format("%.0f", val)+lis_display_unit;
				
				
			} else if (select_type == 10) {
				value = String.format("%.0f", val);
				for (Map.Entry<Integer, SceneBase> entry : account.SceneMap.entrySet()) {
					SceneBase so = entry.getValue();
					// The int scene id is widened to float for the comparison with val.
					if(so.scene_db_id == val){
						value = so.scene_name;
					}
				}
		
			} else {
				value = String.format("%.0f", val);
				String str[] = select.split(";");
				for (int idx0 = 0; idx0 < str.length - 1; idx0 += 2) {
					if (str[idx0].equals(value))
						value = str[idx0 + 1];
				}
			}
		} else if (sensor_type == 0) {
			if (val > 0)
				value = "on";
			else
				value = "off";
		}
		return value;
	}
	
	/**
	 * The log flag chooses the output: 3 gives the last ten entries formatted as display text, any
	 * other positive value gives every entry with its raw value, and zero or a negative value
	 * gives an empty "log" array.
	 */
	public void getJSONObjectHistory(JSONObject obj) {// get json Array
		try {
			JSONArray arr1 = new JSONArray();
			obj.put("log", arr1);
			if(this.ti_log_flag == 3){// display only latest 10 entries
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				int startpos = 0;
				// With 25 entries, startpos is 15, so entries 15 to 24 are written.
				if(log.size()>10)
					startpos = log.size()-10;
				
				for (int idx0 = startpos; idx0 < log.size(); idx0++) {
					SmartDeviceSensorLog val = log.get(idx0);
					JSONObject jv = new JSONObject();
					jv.put("date", sdf.format(val.date));
					jv.put("value", DisplayValueStr2(val.value));
					arr1.put(jv);
				} 				
				
			} else if(this.ti_log_flag > 0) {// all history
				// Dates are written as 14-digit local timestamps, year first, the same as in the
				// branch above.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				for (int idx0 = 0; idx0 < log.size(); idx0++) {
					SmartDeviceSensorLog val = log.get(idx0);
					JSONObject jv = new JSONObject();
					jv.put("date", sdf.format(val.date));
					jv.put("value", val.value);
					arr1.put(jv);
				} 
			}
		} catch (JSONException e) {
			account.warn("getJSONObjectHistory:", e);
		}
	}


}
