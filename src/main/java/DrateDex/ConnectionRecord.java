/*
 * Holds one input-side link: a source sensor, a scene, an input condition with two values, and an
 * ordered list of output detail records, with JSON reading and writing. Loading also splits the
 * condition word into triggerMode and connection_data. Detail ids come from a max-plus-one scan
 * over conDetail.
 */
package DrateDex;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionRecord {
	public int scene_db_id;
	public int source_sensor_db_id;
	public int id;
	public int connection_input_condition=-1;
	public int connection_input_value=-1;
	public int connection_input_value2=-1;
	public String desc="";
	public ArrayList<connectionDetailRecord> conDetail=new ArrayList<connectionDetailRecord>();
	public int inheritedFlag;
	public boolean destroyFlag=false;
	public int triggerMode;
	public int connection_data;
	void destroy()
	{
		destroyFlag=true;
	}
	/**
	 * The JSON keys differ from the field names: connection_option fills the condition, and
	 * connection_input_option and connection_input_option2 fill the two values. A JSONException is
	 * swallowed silently, keeping whatever was parsed before it.
	 */
	public void setJSONObj(JSONObject json)
	{
		try {
			source_sensor_db_id=json.getInt("source_sensor_db_id");
			desc=json.getString("desc");
			id=json.getInt("id");
			connection_input_condition=json.getInt("connection_option");
			
			// triggerMode is the low two bits, and connection_data is bits 6 to 8. For example,
			// 453 (binary 111000101) gives triggerMode 1 and connection_data 7.
			triggerMode = connection_input_condition&3;
			connection_data = (connection_input_condition>>6)&7;

			connection_input_value=json.getInt("connection_input_option");
			connection_input_value2=json.getInt("connection_input_option2");
			JSONArray list = json.getJSONArray("conDetail");
			for (int i = 0; i < list.length(); i++) {

				JSONObject item = list.getJSONObject(i);
				connectionDetailRecord cdr = new connectionDetailRecord();
				cdr.setJSONObj(item);
				conDetail.add(cdr);
			}
			
		} catch (JSONException ex) {
		}
	}
	
	/**
	 * Writes into the caller's object using the keys setJSONObj reads. triggerMode and
	 * connection_data are not written, because they are derived from the condition again on load.
	 */
	public void getJSONObject(JSONObject json)
	{
		

		try {
			json.put("desc",desc);
			json.put("id",id);
			json.put("source_sensor_db_id",source_sensor_db_id);
			json.put("connection_option",connection_input_condition);
			json.put("connection_input_option",connection_input_value);
			json.put("connection_input_option2",connection_input_value2);
			JSONArray list = new JSONArray();
			json.put("conDetail", list);
			for (int i = 0; i < conDetail.size(); i++) {
				JSONObject detail=new JSONObject();

				conDetail.get(i).getJSONObject(detail);
				
				list.put(detail);
			}
		} catch (JSONException e) {
			
		}
	}
	public connectionDetailRecord getDetail(int tcd_id)
	{
		for(int i=0;i<conDetail.size();i++)
		{
			if (conDetail.get(i).tcd_id==tcd_id)
			{
				return conDetail.get(i);
			}
		}
		return null;
	}
    /**
     * Removes only the first detail with a matching tcd_id; an unknown id changes nothing.
     */
    public void DeleteConRecDetail(int tcd_id) {

		for(int i=0;i<conDetail.size();i++)
		{
			if (conDetail.get(i).tcd_id==tcd_id)
			{
				conDetail.remove(i);
				break;
			}
		}
	}
	
	/**
	 * An empty list gives 1, and tcd ids 2 and 5 give 6.
	 */
	public int new_tcd_id()
	{
		int res=0;
		for(int i=0;i<conDetail.size();i++)
		{
			connectionDetailRecord cdr = conDetail.get(i);
			if (cdr.tcd_id>res)
				res=cdr.tcd_id;
		}
		return res+1;
	}
}
