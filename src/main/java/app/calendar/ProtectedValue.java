/*
 * Holds bytes of a long whose decimal digits are a fixed prefix, an int, then a fixed suffix;
 * encodeValue builds them, while getValue and isLicensed read the int back through
 * PackedLong.decodeInt.
 */
package app.calendar;

import java.io.Serializable;

public class ProtectedValue implements Serializable {
	public byte[] data = null;
	
	public ProtectedValue(byte[] data1){
		if (data1!=null) data = data1.clone();
	}
	
	public void setBytes(byte[]data1){
		if (data1!=null) data = data1.clone();
	}
	
	public byte[] getBytes(){
		return data;
	}
	
	public int getValue() {
		try{
			return PackedLong.decodeInt(data, "32063", "19930");
		} catch (Exception e){
			return 0;
		}
	}
	
	public boolean isLicensed() {
		boolean result = false;
		try{
			int val = PackedLong.decodeInt(data, "32063", "19930");
			if (val == 33923392) result = true;
		} catch (Exception e){}
		return result;
	}

	public boolean encodeValue(int val){
		String str;
	
		// A negative val puts a minus sign mid-number, so parsing throws, false is returned and
		// data is left unchanged.
		str     = "32063"+ String.valueOf(val)+ "19930";
		try{
			data = PackedLong.encodeLong(Long.parseLong(str)).clone();
			return true;
		}catch(Exception e){
			return false;
		}
	}

}
