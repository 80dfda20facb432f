package DrateDex;

/**
 * A user's right on one room; attribute 1 allows it.
 */
public class SmartControlUserDetailClass {
	/**
	 * Any value other than 1, the default 0 included, denies the room.
	 */
	public int attribute;
}
