/*
 * Parses product JSON and keeps only productId and the raw text, which toString returns.
 */
package app.sku;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    public String mSku;
    public String mJson;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        // Malformed JSON throws JSONException, while a missing productId yields an empty string.
        mSku = o.optString("productId");
        o.optString("type");
        o.optString("price");
        o.optString("title");
        o.optString("description");
    }

    public String getProductId() {
        return mSku;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
