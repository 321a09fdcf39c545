/*
 * Read-only file listing entry whose name, modification text and length are all fixed by the
 * constructor, with no setters.
 */
package app.model;

public class FileItem {

	private String name;
	private String modified;
	private long length;

	public FileItem(String name, String modified, long length) {
		this.name = name;
		this.modified = modified;
		this.length = length;
	}

	public String getName() { return name; }
	public String getModified() { return modified; }
	public long getLength() { return length; }
}
