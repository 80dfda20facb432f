/*
 * Holds one room's saved fields and reads or writes them as a JSON object under the keys
 * Room_db_id, RoomName and filename.
 */
package DrateDex;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One room of the account, keyed by Room_db_id. SmartDeviceMap and counter2 are not saved:
 * AccountBase.arrangeRoom rebuilds them from each device's id_room.
 */
public class RoomObjBase {
	public int Room_db_id;
	public String RoomName;
	public String filename;
	public int counter2;
	public ArrayList<SmartDeviceBase> SmartDeviceMap = new ArrayList<SmartDeviceBase>();
	public SmartControlServerBase fparent;
	public AccountBase account;

	public RoomObjBase(SmartControlServerBase _parent, AccountBase _account) {
		fparent = _parent;
		account = _account;
	}

	public void setJSONObj(JSONObject json) {
		try {
			// getInt throws on a missing or non-integer Room_db_id. The name and filename are then
			// not read and keep their old values, and the failure is only logged.
			Room_db_id = json.getInt("Room_db_id");
			RoomName = Utils.jsonGetString(json, "RoomName");
			filename = Utils.jsonGetString(json, "filename");
		} catch (JSONException ex) {
			fparent.warn("RoomObjBase.setJSONObj:", ex);
		}
	}

	public JSONObject getJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("Room_db_id", Room_db_id);
			// org.json drops a key that is put with null, so a room without a name or filename
			// saves without that key.
			json.put("RoomName", RoomName);
			json.put("filename", filename);
		} catch (JSONException ex) {
			fparent.warn("RoomObjBase.getJSONObject:", ex);
		}
		return json;
	}
}
