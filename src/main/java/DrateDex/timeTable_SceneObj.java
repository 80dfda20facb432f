package DrateDex;

import java.util.HashMap;

	//Esta solo sera para el override filter
	//Esta vista sera hasta con el time table, AQUI NO INTERESA LOS RULES

public class timeTable_SceneObj {

	//todos las escenas conectadas a un timetable
	public HashMap<Integer, SmartDeviceSensorBase> fSmartDeviceSensorMap = new HashMap<Integer, SmartDeviceSensorBase>();
	
}
