/*
 * Holds one account's in-memory model: devices, sensors, rooms, scenes, timetables and connection
 * records, each kept in a concurrent map keyed by its integer db id. setJSONObj fills these maps
 * from a JSON document, and getJSONObject writes them back, optionally filtered by a user's room
 * rights, while the status methods emit per-device status only. Device creation, deletion and room
 * moves mutate the maps, call arrangeRoom to rebuild each room's device list, and then bump the
 * version counters. Link edits only bump the versions. New ids come from scanning a map for its
 * largest id and adding one, and all logging is forwarded to the parent server object.
 */
package DrateDex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountBase {
	public boolean connected =false;
	/**
	 * Incremented by updatePageVersion, and so also by every updateVersion call.
	 */
	public int account_viewVersion=0; 
	/**
	 * Incremented only by updateVersion, which also bumps account_viewVersion.
	 */
	public int account_gwVersion=0;
	public String ta_name;
	public String ta_desc;
	public int ta_account_id;
	public int counter;
	public int timezone=7;
	public String serial_no;
	public int cloud_type=0;
	public int scene_db_id;
	public String scane_name;
	public SceneBase currentScene;
	public String ta_local_ip_addr;
	public String camera_username;
	public String camera_password;
	public int    ta_disable=0;
	
	public SmartControlServerBase fparent;
	
	public ArrayList<String> command = new ArrayList<String>();
	public ConcurrentHashMap<Integer, SmartDeviceBase> SmartDeviceMap = new ConcurrentHashMap<Integer, SmartDeviceBase>();
	public ConcurrentHashMap<Integer, SmartDeviceSensorBase> SmartSensorMap=new ConcurrentHashMap<Integer, SmartDeviceSensorBase>();
	
	public ConcurrentHashMap<Integer, RoomObjBase> RoomMap=new ConcurrentHashMap<Integer, RoomObjBase>();
	
	public ConcurrentHashMap<Integer, SceneBase> SceneMap=new ConcurrentHashMap<Integer, SceneBase>();
	public ConcurrentHashMap<Integer, TimeTableBase> timetable=new ConcurrentHashMap<Integer,TimeTableBase>();
	
	public ConcurrentHashMap<Integer, ConnectionRecord> SmartConnRecMap = new ConcurrentHashMap<Integer,ConnectionRecord>();
	/**
	 * Secondary index from ti_device_group_type to that group's devices; AddReplace keeps at most
	 * one entry per device_db_id in each list.
	 */
	public ConcurrentHashMap<Integer,ArrayList<SmartDeviceBase>> SmartDeviceMapByDeviceGroup = 
			new ConcurrentHashMap<Integer,ArrayList<SmartDeviceBase>> ();
	/**
	 * Set during setJSONObj from scenes whose scene_default_flag is 1; keeps its prior value, 0 on
	 * a fresh object, when no scene has that flag.
	 */
	public int default_scene_db_id;
	/**
	 * Raised by updatePageVersion; no method here lowers it again.
	 */
	public boolean refreshFlag=false;
	
	/**
	 * Every logging helper below forwards to fparent, so the parent given to the constructor must
	 * be non-null before any of them runs.
	 */
	public void debug(String log)
	{
		fparent.debug(log);
		
	}
	
	public void info(String txt)
	{
		fparent.info(txt);
	};
	
	public void warn(String txt,Throwable exc)
	{
		fparent.warn(txt,exc);
	};
	public void warn(String txt)
	{
		fparent.warn(txt);
	};
	public void error(String txt)
	{
		fparent.error(txt);
	};
	public void error(String txt,Throwable exc)
	{
		fparent.error(txt,exc);
	};
	
	public AccountBase (SmartControlServerBase _parent)
	{
		fparent=_parent;
	}
	boolean destroyFlag=false;
	/**
	 * Only raises destroyFlag; no map, device or room is released here.
	 */
	void destroy()
	{
		destroyFlag=true;
	}
	
	/**
	 * Maps are added to and never cleared, so calling this twice merges the data, with entries of
	 * equal id replacing older ones. Any JSONException, such as a missing key or a wrong type, is
	 * logged and stops the load at that point, leaving everything parsed before it in place.
	 */
	public void setJSONObj(JSONObject json)
	{
		int i;
		try {
			camera_username = Utils.jsonGetString(json, "camera_username");
			camera_password=Utils.jsonGetString(json, "camera_password");
			ta_name = Utils.jsonGetString(json, "ta_name");
			serial_no =Utils.jsonGetString(json, "serial_no");
			ta_desc =Utils.jsonGetString(json, "ta_desc");
			ta_account_id=json.getInt("ta_account_id");
			scene_db_id=json.getInt("scene_db_id");
			
			// The local address is optional and defaults to an empty string; the earlier keys use
			// getInt and throw when absent.
			if (json.has("ta_local_ip_addr"))
			   ta_local_ip_addr = Utils.jsonGetString(json, "ta_local_ip_addr");
			else
				ta_local_ip_addr="";
			
			JSONArray list = json.getJSONArray("SceneMap");
			for (i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				SceneBase sb = new SceneBase(fparent, this);
				sb.setJSONObj(item);
				SceneMap.put(sb.scene_db_id, sb);
				// When several scenes carry the default flag, the last one reached in array order
				// wins.
				if (sb.scene_default_flag==1)
					default_scene_db_id=sb.scene_db_id;
			}
			
			list = json.getJSONArray("device");
			for (i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				int device_type = item.getInt("device_type");
				// CreateSmartDevice picks the concrete class: device_type 1000 gives
				// SmartDeviceTesting, and any other value gives SmartDeviceBase.
				SmartDeviceBase sd = CreateSmartDevice(device_type);

				sd.setJSONObj(item);
				// setJSONObj must run first, because the map key device_db_id only exists after
				// parsing.
				SmartDeviceMap.put(sd.device_db_id, sd);
				sd.addDeviceBySerialNo();
				for(SmartDeviceSensorBase inputSensor: sd.inputSensor )
					inputSensor.addSensorBySerialNo();
				addDeviceGroupType(sd);
			}
			
			list = json.getJSONArray("RoomMap");
			for (i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				RoomObjBase ro = new RoomObjBase(fparent,this);
				ro.setJSONObj(item);
				RoomMap.put(ro.Room_db_id, ro);
			}
			
			list = json.getJSONArray("Timetable");
			for (i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				TimeTableBase tt = new TimeTableBase(fparent, this);
				tt.setJSONObj(item);
				timetable.put(tt.timetable_db_id, tt);
			}
		} catch (JSONException ex) {
			warn("AccountBase.setJSONObj:",ex);
		}
	}
	
	
	public JSONObject getJSONObject()
	{
		return getJSONObject(null);
	}
	/**
	 * With a null uo, or a uo whose tu_rules is 0, every device and room is exported. Otherwise a
	 * device appears only if uo.userDetail has an entry with attribute 1 for its id_room, and a
	 * room only if that entry exists for its Room_db_id. For example, userDetail {2: attribute 1}
	 * keeps room 2 and the devices with id_room 2 but drops a device in room 3. Scenes and
	 * timetables are never filtered.
	 */
	public JSONObject getJSONObject(SmartControlUserClass uo)
	{
		JSONObject json =new JSONObject();
		try {
			json.put("camera_username",camera_username);
			json.put("camera_password",camera_password);
			json.put("serial_no",serial_no);
			json.put("ta_name", ta_name);
			json.put("ta_desc",ta_desc);
			json.put("ta_account_id",ta_account_id);
			json.put("scene_db_id",scene_db_id);
			json.put("ta_local_ip_addr", ta_local_ip_addr);
			
			JSONArray list = new JSONArray();
			// The empty array is attached first and filled afterwards; org.json keeps the array
			// reference, so the filled contents appear in the returned object.
			json.put("device", list);
			Map.Entry<Integer, SmartDeviceBase> entry ;
			for (Iterator<Map.Entry<Integer, SmartDeviceBase>> iter = SmartDeviceMap.entrySet().iterator(); iter.hasNext();) {
				entry = iter.next();
				SmartDeviceBase value = entry.getValue();
				if (uo!=null&&uo.tu_rules!=0)
				{
					SmartControlUserDetailClass res=uo.userDetail.get(value.id_room);
					if (res!=null && res.attribute ==1)
					{
						list.put(value.getJSONObject());
					}
				}
				else
				{
					list.put(value.getJSONObject());
				}
			}
			
			list = new JSONArray();
			json.put("RoomMap", list);
			for (Iterator<Map.Entry<Integer, RoomObjBase>> iter = RoomMap.entrySet().iterator(); iter.hasNext();) {
				Map.Entry<Integer, RoomObjBase> entry2 = iter.next();
				RoomObjBase value = entry2.getValue();
				if (uo!=null&&uo.tu_rules!=0)
				{
					SmartControlUserDetailClass res=uo.userDetail.get(value.Room_db_id);
					if (res!=null && res.attribute==1)
					{
						list.put(value.getJSONObject());
					}
				}else
				{
					list.put(value.getJSONObject());
				}
			}
			
			list = new JSONArray();
			json.put("SceneMap", list);
			for (Iterator<Map.Entry<Integer, SceneBase>> iter = SceneMap.entrySet().iterator(); iter.hasNext();) {
				Map.Entry<Integer, SceneBase> entry2 = iter.next();
				SceneBase value = entry2.getValue();
				list.put(value.getJSONObject());
			}
			
			list = new JSONArray();
			json.put("Timetable", list);
			for (Iterator<Map.Entry<Integer, TimeTableBase>> iter = timetable.entrySet().iterator(); iter.hasNext();) {
				Map.Entry<Integer, TimeTableBase> entry2 = iter.next();
				TimeTableBase value = entry2.getValue();
				list.put(value.getJSONObject());
			}
			
		} catch (JSONException ex) {
			warn("getJSONObject:",ex);
		}
		return json;
	}
	
	/**
	 * This method and the two after it differ only in which per-device status method they call.
	 * Each returns {"device":[...]} with one entry per device, in ConcurrentHashMap iteration
	 * order, which follows no id order.
	 */
	public JSONObject getStatusJSONObjectSummary()
	{
		JSONObject json =new JSONObject();
		try {
			JSONArray list = new JSONArray();
			json.put("device", list);
			Map.Entry<Integer, SmartDeviceBase> entry ;
			for (Iterator<Map.Entry<Integer, SmartDeviceBase>> iter = SmartDeviceMap.entrySet().iterator(); iter.hasNext();) {
				entry = iter.next();
				SmartDeviceBase value = entry.getValue();
				list.put(value.getStatusJSONObjectSummary());
			}
			
		} catch (JSONException ex) {
			warn("getJSONObject:",ex);
		}
		return json;
	}
	public JSONObject getStatusJSONObjectDisplay()
	{
		JSONObject json =new JSONObject();
		try {
			JSONArray list = new JSONArray();
			json.put("device", list);
			Map.Entry<Integer, SmartDeviceBase> entry ;
			for (Iterator<Map.Entry<Integer, SmartDeviceBase>> iter = SmartDeviceMap.entrySet().iterator(); iter.hasNext();) {
				entry = iter.next();
				SmartDeviceBase value = entry.getValue();
				list.put(value.getStatusJSONObjectDisplay());
			}
			
		} catch (JSONException ex) {
			warn("getJSONObject:",ex);
		}
		return json;
	}

	public JSONObject getStatusJSONObject()
	{
		JSONObject json =new JSONObject();
		try {
			JSONArray list = new JSONArray();
			json.put("device", list);
			Map.Entry<Integer, SmartDeviceBase> entry ;
			for (Iterator<Map.Entry<Integer, SmartDeviceBase>> iter = SmartDeviceMap.entrySet().iterator(); iter.hasNext();) {
				entry = iter.next();
				SmartDeviceBase value = entry.getValue();
				list.put(value.getStatusJSONObject());
			}
		} catch (JSONException ex) {
			warn("getJSONObject:",ex);
		}
		return json;
	}
	

	/**
	 * Every gateway version bump is also a view version bump. Calling updatePageVersion alone
	 * changes only the view version and the refresh flag. Both counters wrap to negative after the
	 * int maximum, as Java int arithmetic does.
	 */
	public void updateVersion()
	{
		account_gwVersion++;
		updatePageVersion();
	}
	public void updatePageVersion()
	{
		account_viewVersion++;
		refreshFlag=true;
	}
	
	/**
	 * The returned device is not yet registered in any map; callers add it to SmartDeviceMap and
	 * the indexes themselves.
	 */
	public  SmartDeviceBase CreateSmartDevice(int device_type)
	{

		switch (device_type)
		{
		case 1000:
			return new SmartDeviceTesting(fparent,"",this);
			
		default:
			return new SmartDeviceBase(fparent,"",this);

		}
		

	}
	
	/**
	 * When the group has no list yet, a new list is created and registered under that group type.
	 * Re-adding a device with the same device_db_id replaces the older object instead of
	 * duplicating it.
	 */
	public void addDeviceGroupType(SmartDeviceBase sd)
	{
		ArrayList<SmartDeviceBase> al = SmartDeviceMapByDeviceGroup.get(sd.ti_device_group_type);
		if (al==null)
		{
			al= new ArrayList<SmartDeviceBase>();
			AddReplace(al,sd);
			debug("[INIT]addDeviceGroupType "+sd.device_name);
			SmartDeviceMapByDeviceGroup.put(sd.ti_device_group_type, al);
		}
		else
		{
			AddReplace(al,sd);
			debug("[INIT]addDeviceGroupType "+sd.device_name);

		}
	}
	
	/**
	 * Only the first element with a matching id is removed before appending, so a replaced item
	 * moves to the end. For example, ids [4,7,9] with a new 7 become [4,9,7].
	 */
	private void AddReplace(ArrayList<SmartDeviceSensorBase> al,SmartDeviceSensorBase sd)
	{
		for(int i=0;i<al.size();i++)
		{
			if (al.get(i).sensor_db_id==sd.sensor_db_id)
			{
				al.remove(i);
				break;
			}
		}
		al.add(sd);
	}
	private void AddReplace(ArrayList<SmartDeviceBase> al,SmartDeviceBase sd)
	{
		for(int i=0;i<al.size();i++)
		{
			if (al.get(i).device_db_id==sd.device_db_id)
			{
				al.remove(i);
				break;
			}
		}
		al.add(sd);
	}
	
	/**
	 * Removes sd's entry by device_db_id from its group list. When the group had no list, an empty
	 * list is registered for that group type.
	 */
	public void removeDeviceGroupType(SmartDeviceBase sd)
	{
		ArrayList<SmartDeviceBase> al = SmartDeviceMapByDeviceGroup.get(sd.ti_device_group_type);
		if (al==null)
		{
			al= new ArrayList<SmartDeviceBase>();
			removeDGT(al,sd);
			debug("[INIT]addDeviceGroupType "+sd.device_name);
			SmartDeviceMapByDeviceGroup.put(sd.ti_device_group_type, al);
		}
		else
		{
			removeDGT(al,sd);
			debug("[INIT]addDeviceGroupType "+sd.device_name);

		}

	}
	private void removeDGT(ArrayList<SmartDeviceSensorBase> al,SmartDeviceSensorBase sd)
	{
		for(int i=0;i<al.size();i++)
		{
			if (al.get(i).sensor_db_id==sd.sensor_db_id)
			{
				al.remove(i);
				break;
			}
		}
	}

	/**
	 * Removes only the first element whose device_db_id matches; an absent id leaves the list
	 * unchanged.
	 */
	private void removeDGT(ArrayList<SmartDeviceBase> al,SmartDeviceBase sd)
	{
		for(int i=0;i<al.size();i++)
		{
			if (al.get(i).device_db_id==sd.device_db_id)
			{
				al.remove(i);
				break;
			}
		}
	}


	/**
	 * Returns the largest sensor_db_id plus one, or 1 for an empty map. For example, ids 3 and 8
	 * give 9. Freed ids below the maximum are not reused, while deleting the maximum lets it be
	 * issued again.
	 */
	public int new_sensor_db_id()
	{
		int res=0;
		Map.Entry<Integer, SmartDeviceSensorBase> entry ;
		for (Iterator<Map.Entry<Integer, SmartDeviceSensorBase>> iter = SmartSensorMap.entrySet().iterator(); iter.hasNext();) {
			entry = iter.next();
			SmartDeviceSensorBase si = entry.getValue();
			if (si.sensor_db_id>res)
				res = si.sensor_db_id;

		}
				
		return res+1;
	}
  
	
	/**
	 * Same max-plus-one scheme over RoomMap. Because res starts at 0, the result is always at
	 * least 1, and room 0 stays free for the catch-all room made by arrangeRoom.
	 */
	public int new_room_db_id()
	{
		int res=0;
		Map.Entry<Integer, RoomObjBase> entry ;
		for (Iterator<Map.Entry<Integer, RoomObjBase>> iter = RoomMap.entrySet().iterator(); iter.hasNext();) {
			entry = iter.next();
			RoomObjBase ro = entry.getValue();
			if (ro.Room_db_id>res)
				res = ro.Room_db_id;

		}
		return res+1;
	}
	
	
	public int new_device_db_id()
	{
		int res=0;
		Map.Entry<Integer, SmartDeviceBase> entry ;
		for (Iterator<Map.Entry<Integer, SmartDeviceBase>> iter = SmartDeviceMap.entrySet().iterator(); iter.hasNext();) {
			entry = iter.next();
			SmartDeviceBase sd = entry.getValue();
			if (sd.device_db_id>res)
				res = sd.device_db_id;

		}
		
		return res+1;
	}
	
	// config_file2 numbers start at 3000
	public int new_config_file2()
	{
		// Values below 3000 never raise the result. With no config_file2 above 2999 the result is
		// 3000, and with values 3000 and 3004 it is 3005.
		int res=2999;
		Map.Entry<Integer, SmartDeviceBase> entry ;
		for (Iterator<Map.Entry<Integer, SmartDeviceBase>> iter = SmartDeviceMap.entrySet().iterator(); iter.hasNext();) {
			entry = iter.next();
			SmartDeviceBase sd = entry.getValue();
			if (sd.config_file2>res)
				res = sd.config_file2;

		}
		
		return res+1;
	}
	/**
	 * Counts only records registered in SmartConnRecMap, which AddLink fills when it creates a
	 * record.
	 */
	public int new_conRecId()
	{
		int res=0;
		Map.Entry<Integer, ConnectionRecord> entry ;
		for (Iterator<Map.Entry<Integer, ConnectionRecord>> iter = SmartConnRecMap.entrySet().iterator(); iter.hasNext();) {
			entry = iter.next();
			ConnectionRecord conrec = entry.getValue();
			if (conrec.id>res)
				res = conrec.id;

		}
		return res+1;
	}
	public int new_scene_db_id()
	{
		int res=0;
		Map.Entry<Integer, SceneBase> entry ;
		for (Iterator<Map.Entry<Integer, SceneBase>> iter = SceneMap.entrySet().iterator(); iter.hasNext();) {
			entry = iter.next();
			SceneBase sb = entry.getValue();
			if (sb.scene_db_id>res)
				res = sb.scene_db_id;

		}
		return res+1;
	}
	public int new_timetable_db_id()
	{
		int res=0;
		for (Iterator<Map.Entry<Integer, TimeTableBase>> iter = timetable.entrySet().iterator(); iter.hasNext();) {
			TimeTableBase tt = iter.next().getValue();
			if (tt.timetable_db_id>res)
				res = tt.timetable_db_id;

		}
		return res+1;
	}

	/**
	 * Builds a fresh device of new_sd's type and copies the template fields from new_sd. Serial,
	 * name, description, ids, config, room and upload flag are taken from the arguments instead.
	 * The device is then registered in the same order setJSONObj uses, and rooms and versions are
	 * refreshed. The caller supplies device_db_id, for example from new_device_db_id; an id
	 * already in the map replaces that entry.
	 */
	public SmartDeviceBase CreateSmartDeviceObj(SmartDeviceBase new_sd,String fserial_no,String name,String desc,
			int device_db_id,int config_file2,String config_file, int room_id,
			int advance_configure,int uploadToCloud) {

		int td_type = new_sd.device_type;
		SmartDeviceBase sd = CreateSmartDevice(td_type);

		// Types 1000 and above start with connected 0, and lower types start with 1.
		if (td_type >=1000)
		   sd.connected=0;
		else
		   sd.connected=1;
		sd.device_name = name;
		sd.device_desc = desc;
		sd.device_type = td_type;
		sd.ping_time = new_sd.ping_time;
		sd.refresh_time = new_sd.refresh_time;
		sd.config_file2 = config_file2;
		sd.config_file = config_file;
		sd.libd_type = new_sd.libd_type;

		sd.device_db_id = device_db_id;
		sd.device_filename = new_sd.device_filename;

		sd.fdest_short_addr = new_sd.fdest_short_addr;
		sd.fversion_hard = new_sd.fversion_hard;
		sd.serial_no = fserial_no;
		sd.updateToCloud = new_sd.updateToCloud;
		
		debug("[HTTP] new serial ="+fserial_no);
		sd.ti_device_group_type=new_sd.ti_device_group_type;
		sd.id_room=room_id;
	
	    sd.td_x = new_sd.td_x;
	    sd.td_y = new_sd.td_y;
	    // Overwrites the value copied from the template earlier, so the uploadToCloud argument is
	    // what the device keeps.
	    sd.updateToCloud =uploadToCloud;
	    // initDBObj runs before the device enters any map or index.
	    sd.initDBObj(new_sd,advance_configure);
	    
		SmartDeviceMap.put(sd.device_db_id, sd);
		sd.addDeviceBySerialNo();
		
		for(SmartDeviceSensorBase inputSensor: sd.inputSensor )
			inputSensor.addSensorBySerialNo();
		addDeviceGroupType(sd);
		
		arrangeRoom();
		updateVersion();
		return sd;
		   
	}
	
	/**
	 * dev_id must be present in SmartDeviceMap; otherwise sd is null and removeDevice throws. The
	 * version bump goes to ao, not to this account.
	 */
	public boolean DeleteObj(AccountBase ao,Integer dev_id) {
			
		info("remove "+dev_id);
		SmartDeviceBase sd = SmartDeviceMap.get(dev_id);
		sd.removeDevice();
		SmartDeviceMap.remove(dev_id);

		removeDeviceGroupType(sd);
		arrangeRoom();

		info("remove object account");
		ao.updateVersion();
		return true;

	}
	
	/**
	 * Rebuilds room membership from scratch: every room's device list and counter2 are cleared,
	 * room 0 is created if missing, and each device goes to the room named by its id_room. A
	 * device whose id_room is not in RoomMap goes to room 0. For example, with rooms {0,1} and
	 * devices in rooms 1 and 5, room 1 and room 0 each end with counter2 1.
	 */
	public void arrangeRoom()
	{
		// clear roomObj
		Map.Entry<Integer, RoomObjBase> entry2;
		for (Iterator<Map.Entry<Integer, RoomObjBase>> iter2 = RoomMap.entrySet().iterator(); iter2.hasNext();) {
			entry2 = iter2.next();
			RoomObjBase value = entry2.getValue();
			value.counter2 = 0;
			value.SmartDeviceMap.clear();
		}
		// check undefine room
		RoomObjBase undefine_ro = RoomMap.get(0);
		if (undefine_ro==null)
		{
			undefine_ro= CreateRoomObj(fparent,this);
			undefine_ro.RoomName = "undefined";
			undefine_ro.filename="undefined.png";

			RoomMap.put(0, undefine_ro);	
		}
		
		Map.Entry<Integer, SmartDeviceBase> entry ;
		for (Iterator<Map.Entry<Integer, SmartDeviceBase>> iter = SmartDeviceMap.entrySet().iterator(); iter.hasNext();) {
			entry = iter.next();
			SmartDeviceBase value = entry.getValue();
			if (value!=null)
			{
			    RoomObjBase ro = RoomMap.get(value.id_room);
				if (ro==null)
					ro=undefine_ro;
				if (ro!=null)
				{
					ro.SmartDeviceMap.add(value);
					ro.counter2++;
				}
			}
		}
		
	}
	
	/**
	 * arrangeRoom calls this to create the catch-all room 0.
	 */
	public RoomObjBase CreateRoomObj(SmartControlServerBase fparent2,AccountBase ao)
	{
		return new RoomObjBase(fparent2,ao);
	}
	/**
	 * Returns false when sensor_id is not in SmartSensorMap. Otherwise the scene entry for scene
	 * is found or created on that sensor. An id of -2 creates a new ConnectionRecord, writes its
	 * fresh id into jsond, and registers it in both sio and SmartConnRecMap. After that, a non -2
	 * output condition appends a detail record to the record with that id, so one call can create
	 * a record and its first detail. For example, with record ids 1 and 4, the new record gets 5
	 * and its first detail gets tcd_id 1. Any exception is logged and false is returned.
	 */
	public  boolean AddLink(int ref_sensor_id,int sensor_id,String tii_name,int  tii_input_condition,
			int tii_output_condition,int tii_input_value,int tii_input_value2,int tii_output_value
			,int tii_output_timer,int tii_output_attr,int scene,int id,JSONObject jsond)
	{
		SmartDeviceSensorBase si=SmartSensorMap.get(sensor_id);
		if (si!=null)
		{
           sceneInputObj sio = si.sceneArray.get(scene);
           if (sio==null)
           {
        	   sio= new sceneInputObj(fparent,this);
        	   sio.init(0,scene);
        	   si.sceneArray.put(sio.scene_db_id,sio);
           }
		   try {
				if (id==-2)
				{
					
					ConnectionRecord conrec = new
							ConnectionRecord();
					id = new_conRecId();
					jsond.put("id", id);
					conrec.id=id;
					conrec.connection_input_condition=tii_input_condition;
					conrec.connection_input_value=tii_input_value;
					conrec.connection_input_value2=tii_input_value2;
					conrec.desc=tii_name;
					conrec.scene_db_id=scene;
					conrec.source_sensor_db_id=sensor_id;
					
					sio.ffconInputRecMap.add(conrec);
					SmartConnRecMap.put(id, conrec);
				}
				if(id!=-2&&tii_output_condition!=-2)
				{
					
					// When no record with this id exists under the scene, no detail is added, yet
					// the method still bumps versions and returns true.
					ConnectionRecord conrec = sio.getByID(id);
					if (conrec!=null)
					{
						connectionDetailRecord conrecdetail = new connectionDetailRecord();
						conrecdetail.tcd_id=conrec.new_tcd_id();
						conrecdetail.tcd_tii_id=id;
						conrecdetail.dest_sensor_db_id=ref_sensor_id;
						conrecdetail.connection_output_condition = tii_output_condition;
						conrecdetail.connection_output_value = tii_output_value;
						conrecdetail.connection_output_timer = tii_output_timer;
						conrecdetail.connection_output_attr =tii_output_attr;
						conrec.conDetail.add(conrecdetail);
					}
				}
				updateVersion();
				return true;
			} catch (Exception e) {
				warn("load Database\u00c2\u00b8 exception:",e);
			}


		}
		return false;
	}

	/**
	 * A tcd_id of -2 deletes the whole connection record; any other value deletes only that detail
	 * from the record. The method returns false only when the sensor or its scene entry is
	 * missing, and true even when the record or detail id is not found.
	 */
	public  boolean deleteLink(int id,int tcd_id,int size,int source_db_id,int scene_db_id)
	{
		SmartDeviceSensorBase si=SmartSensorMap.get(source_db_id);
		if (si!=null)
		{
			sceneInputObj sio = si.sceneArray.get(scene_db_id);
			if (sio!=null)
			{
				if (tcd_id==-2)
				{
					info("delete detail "+id);
					sio.deleteConnectionRecord(id);
				}
				else
				{
					ConnectionRecord conRec = sio.getByID(id);
					if (conRec!=null)
					{
						conRec.DeleteConRecDetail(tcd_id);
					}
				}
				updateVersion();
				return true;
			}
		}
		return false;
		
	}
	
	/**
	 * mode -2 updates both sides, 2 updates only the output detail crd, and 1 updates only the
	 * input record conRec. A null object skips its side. The versions are always bumped and true
	 * is returned.
	 */
	public  boolean UpdateLink(int id,int tcd_id,ConnectionRecord conRec,connectionDetailRecord crd,
			String tii_name,int tii_input_condition,
			int tii_output_condition,int tii_input_value,
			int tii_input_value2,
			int tii_output_value,int tii_output_timer,int tii_output_attr,int dev_id,
			int ref_dev_id,int mode)
	{
		if  ((mode==-2||mode==2)&&crd!=null)
			{
				crd.connection_output_condition = tii_output_condition;
				crd.connection_output_value = tii_output_value;
				crd.connection_output_timer = tii_output_timer;
				crd.connection_output_attr = tii_output_attr;
			}
			if ((mode==-2||mode==1)&& conRec!=null)
			{
				conRec.connection_input_condition=tii_input_condition;
				conRec.connection_input_value=tii_input_value;
				conRec.connection_input_value2=tii_input_value2;
				conRec.desc = tii_name;
				
			}
			updateVersion();
			return true;
	}
	/**
	 * Moves the device and sets its coordinates before rebuilding rooms. A room_db_id absent from
	 * RoomMap places the device in room 0 after arrangeRoom.
	 */
	public  boolean AddSensorToRoom(AccountBase ao,int room_db_id,
	                                        SmartDeviceBase sdi,int td_x,
	                                        int td_y)
	{
			sdi.id_room = room_db_id;
			sdi.td_x = td_x;
			sdi.td_y = td_y;
			arrangeRoom();
			ao.updateVersion();
			return true;
	}
	
	
	/**
	 * Lets every current device initialise itself for the new scene via initDB2a; the scene itself
	 * is not added to SceneMap here.
	 */
	public void add_new_scene(SceneBase sceneObj)
	{
		debug("[DB] initScene "+sceneObj.scene_db_id+" "+sceneObj.scene_db_id);
		Map.Entry<Integer, SmartDeviceBase> entry ;
		for (Iterator<Map.Entry<Integer, SmartDeviceBase>> iter = SmartDeviceMap.entrySet().iterator(); iter.hasNext();) {
			entry = iter.next();
			SmartDeviceBase value = entry.getValue();
			value.initDB2a(sceneObj);
		}
	}
}
