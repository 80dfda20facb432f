/*
 * Device subclass that only passes its constructor arguments on to SmartDeviceBase.
 */
package DrateDex;

public class SmartDeviceTesting extends SmartDeviceBase {
 
	
	public SmartDeviceTesting(SmartControlServerBase parent, String serial,
			AccountBase account) {
		super(parent, serial, account);
	}
 
 
	
	

}
