/*
 * Names five p_history columns; DatabaseHelper gets this array by implementing the interface.
 */
package app.db;

public interface PurchaseColumns {
    static final String[] PURCHASE_COLUMNS = new String[] {
        "_id",
        "productId",
        "state",
        "developerPayload",
        "purchaseTime"
    };
}
