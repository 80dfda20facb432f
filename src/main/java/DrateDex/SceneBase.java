/*
 * Holds one scene's id, default flag and name, and reads or writes them as a JSON object under the
 * same three keys.
 */
package DrateDex;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One scene of the account, keyed by scene_db_id; scene_default_flag 1 marks the default scene.
 */
public class SceneBase {
	public int scene_db_id;
	public int scene_default_flag;
	public String scene_name;
	public SmartControlServerBase fparent;
	public AccountBase account;

	public SceneBase(SmartControlServerBase _parent, AccountBase _account) {
		fparent = _parent;
		account = _account;
	}

	public void setJSONObj(JSONObject json) {
		try {
			// The fields are read in order, and a missing integer key throws. A scene without
			// scene_db_id therefore keeps its old flag and name, and the error is logged, not
			// raised.
			scene_db_id = json.getInt("scene_db_id");
			scene_default_flag = json.getInt("scene_default_flag");
			scene_name = Utils.jsonGetString(json, "scene_name");
		} catch (JSONException ex) {
			fparent.warn("SceneBase.setJSONObj:", ex);
		}
	}

	public JSONObject getJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("scene_db_id", scene_db_id);
			json.put("scene_default_flag", scene_default_flag);
			json.put("scene_name", scene_name);
		} catch (JSONException ex) {
			fparent.warn("SceneBase.getJSONObject:", ex);
		}
		return json;
	}
}
