/*
 * Holds a scene's input settings (rule and schedule flags, a default pin value with its flag and
 * timer) and the ConnectionRecords tied to that scene. init or setJSONObject has to run before
 * getByID, deleteConnectionRecord or getJSONObject, because only they create the record list.
 * setJSONObject also adds each loaded record to the account's SmartConnRecMap under its id, so
 * that path needs the two-argument constructor. isItEnable reports whether rules, schedule or a
 * default pin value apply to the scene.
 */
package DrateDex;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sceneInputObj {//header  field for input   equals of input
	
    public SmartControlServerBase parent;
	private AccountBase account; 
	

	public int scene_db_id;
	public int sch_idx;		//0=alway,1=monday,2=tuesday......,7=everyday
	public int tis_sch_flag;//0=not active,1=active	
	public int tis_sch_mode;//0=by time,1=by sunset,2=by sunrise, 3= alway,4=weekdays >5=weekends >6=undefine 
	public int tis_rules_flag;//0=not active,1=active
	
	public int pin_def_value = 0;
	public int pin_def_value_attrb = 0;//0=no,1=yes
	public int pin_def_value_timer = 0;//salidas temporales
	
	/**
	 * Stays null until init or setJSONObject assigns a new list.
	 */
	public ArrayList<ConnectionRecord> ffconInputRecMap;
	
	
	/**
	 * Linear scan that returns the first record whose id matches, or null when none matches.
	 */
	public ConnectionRecord getByID(int search_id) {
		for(int i=0;i<ffconInputRecMap.size();i++) {
			ConnectionRecord conrec = ffconInputRecMap.get(i);
			
			if(conrec.id == search_id) {
				return conrec;
			}
			
		}
		
		return null;
	}
	
    /**
     * Removes every record with the matching id from this list only. The account's SmartConnRecMap
     * is left as it is.
     */
    public void deleteConnectionRecord(int search_id) {    	
			for(int i=0;i<ffconInputRecMap.size();i++) {
				ConnectionRecord conrec = ffconInputRecMap.get(i);
								
				if(conrec.id == search_id) {
					// Step back so the record shifted into slot i is checked too.
					ffconInputRecMap.remove(i--);
				}				
			}
	 }
	            
	/**
	 * Leaves parent, account and the record list null.
	 */
	sceneInputObj(){

		
	}
	 	    
    public sceneInputObj(SmartControlServerBase _parent, AccountBase _account) {
 		this.parent = _parent;
 		this.account = _account;
 	}
 	
 	/**
 	 * A flag of 1 turns both rules and schedule on; any other value turns both off. The new empty
 	 * list drops any records held before, and tis_sch_mode is not reset.
 	 */
 	public void init(int scene_default_flag ,int _scene_db_id) {		
		sch_idx = 0;
		if(scene_default_flag == 1) {
			tis_rules_flag = 1;
			tis_sch_flag = 1;
			
		}else {
			tis_rules_flag = 0;
			tis_sch_flag = 0;

		}
				
		scene_db_id = _scene_db_id;
		pin_def_value = 0;
		pin_def_value_attrb = 0;
		pin_def_value_timer = 0;
		
		ffconInputRecMap = new ArrayList<ConnectionRecord>();
	}
 	
	  public JSONObject getJSONObject() {
		     JSONObject json = new JSONObject();
	  		try {
	  			json.put("scene_db_id",scene_db_id);		
	  			json.put("sch_idx",sch_idx);						
				json.put("tis_sch_flag",tis_sch_flag);				
				json.put("tis_sch_mode",tis_sch_mode);				
				json.put("tis_rules_flag",tis_rules_flag);
				json.put("pin_def_value",pin_def_value);
				json.put("pin_def_value_attr",pin_def_value_attrb);
				json.put("pin_def_value_timer",pin_def_value_timer);
				
	  		    JSONArray list = new JSONArray();		

	  		    // The array is added while still empty and filled afterwards; org.json keeps the
	  		    // same array object, so the records still appear in the output.
	  		    json.put("conInputRecMap", list);	
	  		    for (int i = 0; i < ffconInputRecMap.size(); i++) {
						JSONObject jo = new JSONObject();
						ffconInputRecMap.get(i).getJSONObject(jo);                
	                  list.put(jo);
	  		    }		    

	  		} catch (JSONException ex) {	  		    
	            // On failure the partly filled object is still returned.
	            parent.warn("sceneInputObj.getJSONObj:", ex);
	  		}
	  		return json;
	  	}
	  
	  public void setJSONObject(JSONObject json) {
	     try {			
	    	scene_db_id = json.getInt("scene_db_id");	  	
	    	sch_idx = json.getInt("sch_idx");
			tis_sch_flag = json.getInt("tis_sch_flag");
			tis_sch_mode = json.getInt("tis_sch_mode");
			tis_rules_flag = json.getInt("tis_rules_flag");
			pin_def_value = json.getInt("pin_def_value");
			pin_def_value_attrb = json.getInt("pin_def_value_attr");
			pin_def_value_timer = json.getInt("pin_def_value_timer");
			
			// The list is replaced before the array is read, so a missing "conInputRecMap" key
			// leaves the scene with no records.
			ffconInputRecMap = new ArrayList<ConnectionRecord>();
				 
	  	  	JSONArray list = json.getJSONArray("conInputRecMap");              
	      	for (int i = 0; i < list.length(); i++) {
	      		ConnectionRecord cor = new ConnectionRecord();  		
	      	  	cor.setJSONObj(list.getJSONObject(i));      	  	
	      	  	// Each record takes this scene's id, whatever value its own JSON carried.
	      	  	cor.scene_db_id = scene_db_id; 
	      	  	ffconInputRecMap.add(cor);
	      	  	account.SmartConnRecMap.put(cor.id, cor);
	      	  	
	      	}	  
	 		
	     } catch (JSONException ex) {	       
	    	 parent.warn("sceneInputObj.getJSONObj:", ex);
	     }
	   }
	
	//asi se sabe si una escena esta en uso en base al input para aplicar el override filter
	 public boolean isItEnable()
			  {
			    // Any one active source is enough. For example, rules 0, schedule 0 and
			    // pin_def_value_attrb 1 gives true.
			    return  (tis_rules_flag==1) || (tis_sch_flag==1) || (pin_def_value_attrb>0);					
			   
			  }
	
	
}
