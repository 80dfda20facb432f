/*
 * Sensor class that CreateSmartDeviceSensor builds for sub type 1000; it adds nothing to the base.
 */
package DrateDex;

public class SmartDeviceSensorTesting extends SmartDeviceSensorBase {

	public SmartDeviceSensorTesting(
			SmartControlServerBase _parent, AccountBase _account,
			SmartDeviceBase device) {
		super(_parent, _account, device);
	}

}
