package DrateDex;

import static org.junit.Assert.*;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void hexAndNumberParsing() {
		assertEquals(513, Utils.ParseHex("0102", 0));
		assertEquals(4096, Utils.ParseHex("0010", 0));
		assertEquals(255, Utils.ParseHex("ff00", 0));
		assertEquals(171, Utils.ParseHex("AB1", 0));
		assertEquals(7, Utils.ParseHex(null, 7));
	}
}
