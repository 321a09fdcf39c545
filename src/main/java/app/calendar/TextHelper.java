/*
 * Display helpers: truncating multi-line text, classifying status codes held as strings, and
 * stripping a ";#;" prefix from a category.
 */
package app.calendar;

public class TextHelper {
	/**
	 * Keeps the first numAllowedLines lines plus "...". A single allowed line over 30 characters
	 * is cut to 29 plus "...", so 40 characters become 32.
	 */
	public static String truncateLines(String strText, int numAllowedLines){		
		String[] items = strText.split("\\n");
		if(items.length > numAllowedLines){
			String strTmp = "";
			for(int i=0; i<numAllowedLines; i++){
				// An empty kept line leaves strTmp empty, so the next line joins without a
				// newline: lines "", "b", "c" with two allowed give "b...".
				if(strTmp.equals("")){
					strTmp = items[i];
				}else{
					strTmp = strTmp + "\n" + items[i];
				}
			}
			strText = strTmp + "...";
		}
		// This check sees the text after any "..." added above, so an over-long single line still
		// ends in just one "...".
		if((numAllowedLines == 1) && (strText.length() > 30)){
			strText = strText.substring(0, 29) + "...";
		}
		return strText;
	}
	
	public static boolean isOtherStatus(String status){
		// True for null, "" and any code other than "0", "1", "2", "4" and "5", such as "3" or
		// "10".
		return !isSpecialStatus(status) && !isZeroStatus(status);
	}
	public static boolean isZeroStatus(String status){
		if((status!=null) && status.equals("0")){
			return true;
		}else{
			return false;
		}		
	}
	public static boolean isLongerThanOne(String status){
		if( (status!=null) && (status.length() > 1) ){
			return true;
		}else{
			return false;
		}
	}
	public static boolean isSpecialStatus(String status){
		if((status != null) && (status.equals("1") || status.equals("2") || status.equals("4") || status.equals("5") )){
			return true;
		}else{
			return false;
		}
	}
	public static boolean containsUnderscore(String strCat){
		if(strCat != null && strCat.contains("_")) return true;
		else return false;
	}
	// strips everything up to and including the last ";#;" marker
	public static String stripMarker(String strCat){
		if(strCat != null && strCat.startsWith(";#;")) {
			int pos = strCat.lastIndexOf(";#;");
			int catlen = strCat.length(); // 전체 문자열의 길이
			// ";#;a;#;b" gives "b" and ";#;a;#;" gives null; a string not starting with the marker
			// is returned unchanged even if it holds one later.
			if(catlen > pos+3){
				strCat = strCat.substring(pos+3);
			}else{
				strCat = null;
			}
		}
		return strCat;
	}
}
