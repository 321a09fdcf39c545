package app.calendar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Packs a long into bytes and reads back the int found between a prefix and a postfix of its digits.
 */

public class PackedLong {
	/**
	 * Reads a long from the bytes and returns the digits between prefix and postfix as an int, or 0 on failure.
	 */
	public static int decodeInt(byte[] bres, String prefix, String postfix)    {
		int result=0;
		if (bres == null)  return 0;

		DataInputStream  in = null;
		ByteArrayInputStream bin;
		String searchStr;
		int start;
		int end;

		try{
			bin = new ByteArrayInputStream(bres);
			in = new DataInputStream (bin);
			// Reads 8 big-endian bytes; a shorter array throws EOFException and 0 is returned.
			long lres=in.readLong();
			searchStr = String.valueOf(lres);
			// The first occurrence of postfix ends the value, and a missing postfix gives -1, so
			// substring throws and 0 is returned.
			end =  searchStr.indexOf(postfix);
			// The prefix is skipped by length only and its digits are not checked; for example,
			// 320631019930 yields "10".
			start = prefix.length();
			result = Integer.valueOf(searchStr.substring(start, end));
		} catch (Exception e){
		}   finally {
			try {
				if (in!=null) in.close();
			} catch (Exception e){}
		}
		return result;
	}


	/**
	 * Writes the long as 8 big-endian bytes; the result is null only if writing fails.
	 */
	public static byte[]  encodeLong(long value){
		byte[] bres = null;
		ByteArrayOutputStream out=null;
		DataOutputStream	  bout=null;
		try{
			out = new ByteArrayOutputStream();
			bout = new DataOutputStream (out);
			bout.writeLong(value);
			bres = out.toByteArray();
		} catch (Exception e) {
		}  finally {
			try{
				if (bout!=null) bout.close();
			} catch (Exception e) {
			}
		}
		return bres;
	}
}
