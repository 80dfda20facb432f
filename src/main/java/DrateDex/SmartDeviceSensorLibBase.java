/*
 * Library record for one sensor kind (display name, unit, display values, selection and
 * direction/type) that is read from and written to org.json objects by matching key names.
 */
package DrateDex;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartDeviceSensorLibBase {
	public int sensor_lib_db_id;		//primary key
	public String lis_display_name;
	public int sensor_direction;
	public int sensor_type;
	public int select_type;
	public String select;
	public String lis_display_unit;
	public int lis_display_value;
	public int lis_display_value2;
	public SmartControlServerBase fparent;
	public SmartDeviceSensorLibBase(SmartControlServerBase _parent){
	
		fparent = _parent;
	}
	/**
	 * getInt throws for a missing key, so loading stops there, keeping the fields already read;
	 * the error is logged through fparent.
	 */
	public void setJSONObj(JSONObject json){
		try {
			sensor_lib_db_id = json.getInt("sensor_lib_db_id");
			lis_display_name = Utils.jsonGetString(json, "lis_display_name");
			lis_display_value = json.getInt("lis_display_value");
			lis_display_value2 = json.getInt("lis_display_value2");
			lis_display_unit = Utils.jsonGetString(json, "lis_display_unit");
			select_type = json.getInt("select_type");
			select = Utils.jsonGetString(json, "select");
			
			sensor_direction = json.getInt("sensor_direction");
			sensor_type = json.getInt("sensor_type");

		} catch (JSONException ex) {
			fparent.warn("SmartDeviceSensorBase.setJSONObj:", ex);
		}	
	}
	
	/**
	 * Uses the same keys that setJSONObj reads, so the output can be loaded back.
	 */
	public JSONObject getJSONObject(){
		JSONObject jsonObj = new JSONObject();
		try{
			jsonObj.put("lis_display_unit", lis_display_unit);
			jsonObj.put("lis_display_value", lis_display_value);
			jsonObj.put("lis_display_value2", lis_display_value2);
			jsonObj.put("select_type", select_type);
			jsonObj.put("select", select);
			jsonObj.put("sensor_direction", sensor_direction);
			jsonObj.put("sensor_type", sensor_type);
			jsonObj.put("sensor_lib_db_id", sensor_lib_db_id);
			jsonObj.put("lis_display_name", lis_display_name);
			
		}catch (JSONException ex) {
			fparent.warn("getJSONObject:", ex);
		}
		return(jsonObj);
	}
}
