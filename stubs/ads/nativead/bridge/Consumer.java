// Stand-in for the unserved ad SDK.
package ads.nativead.bridge;

public interface Consumer {
    void accept(Object value);
}
