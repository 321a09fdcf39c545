package app.gallery.billing;

public class PurchaseStates {

	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED;

		/**
		 * A code outside the known states reads as CANCELED (not paid).
		 */
		public static PurchaseState fromCode(int code) {
			PurchaseState[] states = values();
			if (code < 0 || code >= states.length) {
				return CANCELED;
			}
			return states[code];
		}
	}
}
