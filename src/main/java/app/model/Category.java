/*
 * Serializable named category. Its id stays 0 until setId assigns one, and its name is fixed at
 * construction.
 */
package app.model;

import java.io.Serializable;

public class Category implements Serializable {

	private long id;
	private String name;

	public Category(String name) {
		this.name = name;
	}

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getName() { return name; }
}
