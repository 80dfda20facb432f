/*
 * Static helpers shared by the package: null-tolerant parsing of text and JSON values, conversion
 * between integers and byte arrays, hexadecimal formatting and parsing, and whole-file reads and
 * writes plus a download to a file. Several report failure with a fixed value rather than an
 * exception: -2 from the one-argument ParseInt and JsonGetInt, the caller's default, an empty
 * string, 0.0, false or null. The byte copy methods put the least significant byte first, except
 * copyShortToBytesAddr.
 */
package DrateDex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	public static String LoadString(String str) {
		if (str == null) {
			return "";
		}
		return str;
	}

	/**
	 * Unsigned, low byte first: 0x34 then 0x12 give 0x1234. The 0xff mask keeps bytes of 0x80 or
	 * more from turning negative.
	 */
	public static int copyBytesToShort(byte[] buffer_record, int pos) {
		int output = (buffer_record[pos + 0] & 0xff)
				+ ((buffer_record[pos + 1] & 0xff) << 8);
		return output;
	}

	public static void copyIntToBytes(byte[] data, int i, int val) {
		data[i + 0] = (byte) ((val) & 0xff);
		data[i + 1] = (byte) ((val >> 8) & 0xff);
		data[i + 2] = (byte) ((val >> 16) & 0xff);
		data[i + 3] = (byte) ((val >> 24) & 0xff);
	}

	public static void copyLongToBytes(byte[] data, int i, long val) {
		data[i + 0] = (byte) ((val) & 0xff);
		data[i + 1] = (byte) ((val >> 8) & 0xff);
		data[i + 2] = (byte) ((val >> 16) & 0xff);
		data[i + 3] = (byte) ((val >> 24) & 0xff);
		data[i + 4] = (byte) ((val >> 32) & 0xff);
		data[i + 5] = (byte) ((val >> 40) & 0xff);
		data[i + 6] = (byte) ((val >> 48) & 0xff);
		data[i + 7] = (byte) ((val >> 56) & 0xff);
	}

	/**
	 * High byte first, the reverse of copyBytesToShort: 0x1234 puts 0x12 at data[i] and 0x34 at
	 * data[i + 1].
	 */
	public static void copyShortToBytesAddr(byte[] data, int i, int val) {
		data[i + 1] = (byte) ((val) & 0xff);
		data[i + 0] = (byte) ((val >> 8) & 0xff);
	}

	/**
	 * A byte of 0x80 or more at pos + 3 reaches the sign bit and gives a negative int.
	 */
	public static int copyBytesToInt(byte[] buffer_record, int pos) {
		int output = (buffer_record[pos + 0] & 0xff)
				+ ((buffer_record[pos + 1] & 0xff) << 8)
				+ ((buffer_record[pos + 2] & 0xff) << 16)
				+ ((buffer_record[pos + 3] & 0xff) << 24);
		return output;
	}

	/**
	 * Each byte is widened to long before shifting, because an int shift uses only the low five
	 * bits of its distance and could not reach bits 32 to 63.
	 */
	public static long copyBytesToLong(byte[] buffer_record, int pos) {
		long output = (buffer_record[pos + 0] & 0xff)
				+ ((((long) buffer_record[pos + 1]) & 0xff) << 8)
				+ ((((long) buffer_record[pos + 2]) & 0xff) << 16)
				+ ((((long) buffer_record[pos + 3]) & 0xff) << 24)
				+ ((((long) buffer_record[pos + 4]) & 0xff) << 32)
				+ ((((long) buffer_record[pos + 5]) & 0xff) << 40)
				+ ((((long) buffer_record[pos + 6]) & 0xff) << 48)
				+ ((((long) buffer_record[pos + 7]) & 0xff) << 56);
		return output;
	}

	/**
	 * The result of delete is ignored, so a file that cannot be removed goes unreported.
	 */
	public static void removeFile(String file_name) {
		try {
			File file = new File(file_name);
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces any existing file, using the default encoding, and returns true only when both the
	 * write and the close succeed.
	 */
	public static boolean saveToFile(String file_name, String text) {
		boolean res = false;
		BufferedWriter output = null;
		try {
			try {
				File file = new File(file_name);
				output = new BufferedWriter(new FileWriter(file));
				output.write(text);
				res = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					// Closing flushes the text, so a failure here means it was not saved.
					res = false;
				}
			}
		}
		return res;
	}

	/**
	 * Returns just the first line without its ending, or null for an empty file or any open or
	 * read failure.
	 */
	public static String loadfromFile(String file_name) {
		BufferedReader output = null;
		String text = null;
		try {
			try {
				File file = new File(file_name);
				output = new BufferedReader(new FileReader(file));
				text = output.readLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}
		return text;
	}

	/**
	 * Streams the body to file_name in 4096-byte chunks, replacing any existing file. IO failures
	 * are thrown, so a normal return is always true.
	 */
	public static boolean readBinaryFromUrl(String url, String file_name) throws IOException, JSONException {
		InputStream is = new URL(url).openStream();
		try {
			final byte[] buffer = new byte[4096];
			int n = -1;
			File file = new File(file_name);
			try (OutputStream output = new FileOutputStream(file)) {
				while ((n = is.read(buffer)) != -1) {
					output.write(buffer, 0, n);
				}
			}
		} finally {
			is.close();
		}
		return true;
	}

	/**
	 * Writes two lowercase hex digits per byte, e.g. 0x0A and 0xFF give "0aff".
	 */
	public static String printAddr(byte[] data) {
		String res = "";
		for (int i = 0; i < data.length; i++) {
			String hex = Integer.toHexString(data[i] & 0xff);
			if (hex.length() < 2) {
				hex = "0" + hex;
			}
			res += hex;
		}
		return res;
	}

	/**
	 * Reverses printAddr, reading from the start of serial_no and ignoring extra characters. A
	 * string shorter than len * 2 gives len zero bytes, and a non-hex pair throws
	 * NumberFormatException.
	 */
	public static byte[] GetAddr(String serial_no, int len) {
		byte res[] = new byte[len];
		if (serial_no.length() >= len * 2) {
			for (int i = 0; i < len; i++) {
				String tempS = serial_no.substring(i * 2, i * 2 + 2);
				res[i] = (byte) Integer.parseInt(tempS, 16);
			}
		} else {
			for (int i = 0; i < len; i++) {
				res[i] = 0;
			}
		}
		return res;
	}

	/**
	 * Pads to at least four lowercase hex digits, e.g. 0x1A gives "001a"; longer values are not
	 * cut.
	 */
	public static String printAddr(int val) {
		String res = Integer.toHexString(val);
		while (res.length() < 4) {
			res = "0" + res;
		}
		return res;
	}

	/**
	 * Left-pads with zeros to len characters, e.g. 7 with len 3 gives "007".
	 */
	public static String IntToFixedStr(int i, int len) {
		String res = Integer.toString(i);
		while (res.length() < len) {
			res = "0" + res;
		}
		return res;
	}

	public static String IntToFixedHexStr(int i, int len) {
		String res = Integer.toHexString(i);
		while (res.length() < len) {
			res = "0" + res;
		}
		return res;
	}

	/**
	 * Returns -2 for null or for text Integer.parseInt rejects, such as "" or "12a".
	 */
	public static int ParseInt(String parameter) {
		try {
			int res = 0;
			if (parameter == null) {
				res = -2;
			} else {
				res = Integer.parseInt(parameter);
			}
			return res;
		} catch (Exception e) {
			return -2;
		}
	}

	/**
	 * Integer.parseInt does not trim, so " 5" falls back to def, just like null or "abc".
	 */
	public static int ParseInt(String parameter, int def) {
		try {
			int res = 0;
			if (parameter == null) {
				res = def;
			} else {
				res = Integer.parseInt(parameter);
			}
			return res;
		} catch (Exception e) {
			return def;
		}
	}

	public static String jsonGetString(JSONObject json, String key) throws JSONException {
		if (json.has(key)) {
			return json.getString(key);
		}
		return "";
	}

	/**
	 * File.length reports 0 for a missing file, so a missing or empty file yields an empty array,
	 * not null. The length is cast to int, and the whole file is held in one array.
	 */
	public static byte[] read(String aInputFileName) {
		File file = new File(aInputFileName);
		byte[] result = null;
		try {
			result = new byte[(int) file.length()];
			if (result.length > 0) {
				InputStream input = null;
				try {
					int totalBytesRead = 0;
					input = new BufferedInputStream(new FileInputStream(file));
					// This loop ends once the file's full length has been read. If the file
					// shrinks while being read, read returns -1 and the result is null.
					while (totalBytesRead < result.length) {
						int bytesRemaining = result.length - totalBytesRead;
						//input.read() returns -1, 0, or more :
						int bytesRead = input.read(result, totalBytesRead, bytesRemaining);
						if (bytesRead > 0) {
							totalBytesRead = totalBytesRead + bytesRead;
						} else if (bytesRead < 0) {
							return null;
						}
					}
				} finally {
					if (input != null) {
						input.close();
					}
				}
			}
		} catch (FileNotFoundException ex) {
			return null;
		} catch (IOException ex) {
			return null;
		}
		return result;
	}

	public static boolean write(byte[] aInput, String aOutputFileName) {
		try {
			OutputStream output = null;
			try {
				output = new BufferedOutputStream(new FileOutputStream(aOutputFileName));
				output.write(aInput);
			} finally {
				if (output != null) {
					output.close();
				}
			}
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * Returns -2 when the key is absent or its value cannot be read as an int;
	 * TimeTableBase.setJSONObj reads sensor_lib_db_id this way.
	 */
	public static int JsonGetInt(JSONObject json, String key) {
		if (json.has(key)) {
			try {
				return json.getInt(key);
			} catch (JSONException ex) {
				return -2;
			}
		}
		return -2;
	}

	static double jsonGetDouble(JSONObject json, String key) {
		if (json.has(key)) {
			try {
				return json.getDouble(key);
			} catch (JSONException ex) {
				return 0.0;
			}
		}
		return 0.0;
	}

	/**
	 * Takes a character code, not a digit. Anything outside 0-9, a-f and A-F maps to 0, the same
	 * as '0'.
	 */
	public static int HexToInt(int val) {
		switch (val) {
			case '0':
				return 0;
			case '1':
				return 1;
			case '2':
				return 2;
			case '3':
				return 3;
			case '4':
				return 4;
			case '5':
				return 5;
			case '6':
				return 6;
			case '7':
				return 7;
			case '8':
				return 8;
			case '9':
				return 9;
			case 'A':
			case 'a':
				return 10;
			case 'B':
			case 'b':
				return 11;
			case 'C':
			case 'c':
				return 12;
			case 'D':
			case 'd':
				return 13;
			case 'E':
			case 'e':
				return 14;
			case 'F':
			case 'f':
				return 15;
		}
		return 0;
	}

	public static int ParseHex(String parameter, int def) {
		try {
			int res = 0;
			if (parameter == null) {
				res = def;
			} else {
				int pengali = 1;
				byte[] parameterB = parameter.getBytes();
				// Reads pairs of characters, each pair one byte, low byte first: the weight grows
				// by 256 per pair, for example "0102" gives 1 + 2*256 = 513 and "0010" gives
				// 4096. A trailing odd character is ignored.
				for (int i = 1; i < parameterB.length; i += 2) {
					res += (HexToInt(parameterB[i - 1]) * 16 + HexToInt(parameterB[i])) * pengali;
					// After four pairs the int weight shifts out to 0, so any further pairs add
					// nothing.
					pengali <<= 8;
				}

			}
			return res;
		} catch (Exception e) {
			return def;
		}
	}
}
