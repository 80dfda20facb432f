package DrateDex;

import java.util.HashMap;

/**
 * The user AccountBase.getJSONObject(SmartControlUserClass) exports for: with tu_rules not 0,
 * only rooms whose userDetail entry has attribute 1 are exported.
 */
public class SmartControlUserClass {
	/**
	 * 0 exports every room; any other value filters rooms through userDetail.
	 */
	public int tu_rules;
	/**
	 * Keyed by Room_db_id.
	 */
	public HashMap<Integer, SmartControlUserDetailClass> userDetail = new HashMap<Integer, SmartControlUserDetailClass>();
}
