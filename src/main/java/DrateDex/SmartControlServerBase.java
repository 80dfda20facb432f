package DrateDex;

/**
 * The parent every object logs through. This base prints each call as one line with its level:
 * debug and info to standard output, warn and error to standard error. A controller program hands
 * in this class or a subclass of it.
 */
public class SmartControlServerBase {

	public SmartControlServerBase() {
	}

	public void debug(String log) {
		System.out.println("DEBUG " + log);
	}

	public void info(String txt) {
		System.out.println("INFO " + txt);
	}

	public void warn(String txt) {
		System.err.println("WARN " + txt);
	}

	/**
	 * The throwable is printed through its toString, so no stack trace appears.
	 */
	public void warn(String txt, Throwable exc) {
		System.err.println("WARN " + txt + " " + exc);
	}

	public void error(String txt) {
		System.err.println("ERROR " + txt);
	}

	public void error(String txt, Throwable exc) {
		System.err.println("ERROR " + txt + " " + exc);
	}
}
