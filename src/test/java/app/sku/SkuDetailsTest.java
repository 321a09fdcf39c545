/*
 * Checks that SkuDetails reads productId from its JSON and gives an empty string when the key is
 * absent. It also checks that the JSONException from unparseable JSON escapes the constructor.
 */
package app.sku;

import static org.junit.Assert.*;

import org.json.JSONException;
import org.junit.Test;

public class SkuDetailsTest {

    @Test
    public void readsProductIdAndRefusesMalformedJson() throws Exception {
        assertEquals("no_ads", new SkuDetails("inapp", "{\"productId\":\"no_ads\",\"price\":\"1\"}").getProductId());
        assertEquals("", new SkuDetails("inapp", "{}").getProductId());
        try {
            new SkuDetails("inapp", "{productId");
            fail();
        } catch (JSONException expected) {
        }
    }
}
