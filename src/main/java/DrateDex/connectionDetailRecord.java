/*
 * Holds one connection's output settings (condition, value, timer and its flag) and copies them to
 * and from a JSON object. The JSON keys differ from the field names, so setJSONObj and
 * getJSONObject must keep the same key for each field.
 */
package DrateDex;

import org.json.JSONException;
import org.json.JSONObject;

public class connectionDetailRecord {

	public int tcd_id;
	public int tcd_tii_id;
	public int dest_sensor_db_id;

	
	public int connection_output_condition =-1;	//condition type
	public int connection_output_timer;			//how long the state stays
	public int connection_output_attr;	      	//init att
	public int connection_output_value = -1;

	 /**
	  * Reads the keys in order and stops at the first one that is missing or not an int, since the
	  * exception is swallowed. Fields after that point keep their earlier values, such as the -1
	  * defaults.
	  */
	 public void setJSONObj(JSONObject json) {
	     try {		
	    	tcd_id = json.getInt("tcd_id");
	    	tcd_tii_id = json.getInt("tcd_tii_id");
	    	
	    	connection_output_condition = json.getInt("connection_output_condition");	    	
	    	dest_sensor_db_id = json.getInt("dest_sensor_db_id");
	    	connection_output_value = json.getInt("connection_output_option");	    	
	 		connection_output_timer = json.getInt("timer_value");
	 		connection_output_attr = json.getInt("timer_flag");
	     } catch (JSONException ex) {
	     }
	   }
	
	/**
	 * Writes into the caller's object under the same keys setJSONObj reads, so the output can be
	 * read back.
	 */
	public void getJSONObject(JSONObject json) {	 
	     try {		
	    	json.put("tcd_id",tcd_id );
	    	json.put("tcd_tii_id", tcd_tii_id);
	    	json.put("dest_sensor_db_id", dest_sensor_db_id);
	    	json.put("connection_output_condition", connection_output_condition);
	    	json.put("connection_output_option", connection_output_value);
	    	json.put("timer_value", connection_output_timer);
	    	json.put("timer_flag", connection_output_attr);
	     } catch (JSONException ex) {
	     }
	   }
	

}
