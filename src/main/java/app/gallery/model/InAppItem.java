/*
 * Plain holder for an in-app product: its id, name, state code and date.
 */
package app.gallery.model;

public class InAppItem {
	public String productId;
	public String name;
	public int state;
	public long date;

	public void setProductId(String productId) {
		this.productId = productId;
	}
}
