package DrateDex;

/**
 * One logged sensor reading: value and the time in milliseconds it was recorded.
 */
public class SmartDeviceSensorLog {
	public long date; 	//timemillis when record
	public float value;
};
