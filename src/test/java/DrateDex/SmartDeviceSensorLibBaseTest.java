/*
 * Checks that SmartDeviceSensorLibBase reads the template keys from JSON and writes back the same
 * keys with the same values.
 */
package DrateDex;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;

public class SmartDeviceSensorLibBaseTest {

	@Test
	public void templateLoadsAndSavesTheSameKeys() {
		JSONObject in = new JSONObject("{\"sensor_lib_db_id\":4,\"lis_display_name\":\"temperature\","
				+ "\"lis_display_value\":1,\"lis_display_value2\":100,\"lis_display_unit\":\"C\","
				+ "\"select_type\":0,\"select\":\"\",\"sensor_direction\":0,\"sensor_type\":1}");
		SmartDeviceSensorLibBase lib = new SmartDeviceSensorLibBase(new SmartControlServerBase());
		lib.setJSONObj(in);
		assertEquals(100, lib.lis_display_value2);
		// similar compares keys and values, so getJSONObject must add no key and drop none.
		assertTrue(in.similar(lib.getJSONObject()));

		// A missing key stops the load there; later fields keep their values.
		lib.setJSONObj(new JSONObject("{\"sensor_lib_db_id\":5,\"lis_display_value\":2}"));
		assertEquals(5, lib.sensor_lib_db_id);
		assertEquals(2, lib.lis_display_value);
		assertEquals(100, lib.lis_display_value2);
		assertEquals("C", lib.lis_display_unit);
	}
}
