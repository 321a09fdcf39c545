/*
 * Surrounds an id with a fixed prefix and suffix and strips them off again; unwrap returns null or
 * strings under ten characters unchanged.
 */
package app.wrap;

public class StringWrapper {
	
	public static String PREFIX = "5413A";
	public static String SUFFIX = "B8743";
	
	public static String wrap(String id) {
		return PREFIX+id+SUFFIX;
	}
	
	public static String unwrap(String id) {
		if (id==null || id.length()<10) return id;
		return id.substring(PREFIX.length(), id.length()-SUFFIX.length());
	}
}
