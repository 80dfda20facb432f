/*
 * Unit tests for Utils: hex and decimal parsing with fallback defaults, packing ints, longs and
 * shorts into byte arrays, hex address text, and file save, load, copy and remove round trips
 * inside a JUnit temporary folder.
 */
package DrateDex;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void hexAndNumberParsing() {
		// ParseHex reads digit pairs low byte first, so "0102" gives 0x0201 = 513 and "AB1" keeps
		// only the full pair 0xAB = 171.
		assertEquals(513, Utils.ParseHex("0102", 0));
		assertEquals(4096, Utils.ParseHex("0010", 0));
		assertEquals(255, Utils.ParseHex("ff00", 0));
		assertEquals(171, Utils.ParseHex("AB1", 0));
		assertEquals(7, Utils.ParseHex(null, 7));
		assertEquals(15, Utils.HexToInt('F'));
		// A non-hex character counts as 0 rather than failing.
		assertEquals(0, Utils.HexToInt('g'));
		assertEquals(12, Utils.ParseInt("12", 0));
		assertEquals(7, Utils.ParseInt("twelve", 7));
		// Without a default, unparsable text gives -2.
		assertEquals(-2, Utils.ParseInt("twelve"));
	}

	@Test
	public void bytesAndHexText() {
		byte[] data = new byte[8];
		Utils.copyIntToBytes(data, 0, -2);
		assertEquals(0xfe, data[0] & 0xff);
		assertEquals(-2, Utils.copyBytesToInt(data, 0));
		Utils.copyLongToBytes(data, 0, 0x0102030405060708L);
		// Values are stored low byte first, so 0x08 lands at index 0.
		assertEquals(8, data[0]);
		assertEquals(0x0102030405060708L, Utils.copyBytesToLong(data, 0));
		// The address form is written high byte first, the short is read low byte first.
		Utils.copyShortToBytesAddr(data, 0, 0x1234);
		assertEquals(0x3412, Utils.copyBytesToShort(data, 0));

		assertArrayEquals(new byte[] { 0x0a, (byte) 0xfb }, Utils.GetAddr("0afb", 2));
		// Text shorter than the requested length gives an all-zero array of that length.
		assertArrayEquals(new byte[2], Utils.GetAddr("0a", 2));
		assertEquals("0afb", Utils.printAddr(new byte[] { 0x0a, (byte) 0xfb }));
		assertEquals("00ab", Utils.printAddr(0xab));
		assertEquals("00042", Utils.IntToFixedStr(42, 5));
		assertEquals("00ff", Utils.IntToFixedHexStr(255, 4));
	}

	@Test
	public void filesAreWrittenReadAndRemoved() throws Exception {
		String text = new File(dir.getRoot(), "a.txt").getPath();
		Utils.saveToFile(text, "first\nsecond");
		// Only the first line comes back.
		assertEquals("first", Utils.loadfromFile(text));

		byte[] data = { 1, 2, 0, (byte) 255 };
		String bin = new File(dir.getRoot(), "b.bin").getPath();
		String copy = new File(dir.getRoot(), "c.bin").getPath();
		Utils.write(data, bin);
		assertArrayEquals(data, Utils.read(bin));
		// A file: URL copies the bytes.
		assertTrue(Utils.readBinaryFromUrl(new File(bin).toURI().toURL().toString(), copy));
		assertArrayEquals(data, Utils.read(copy));

		Utils.removeFile(bin);
		assertFalse(new File(bin).exists());
		// A missing file gives null.
		assertNull(Utils.loadfromFile(bin));
	}
}
