// Stand-in for the unserved ad SDK (type only).
package ads.nativead.bridge;

public interface BindingKey<T> {
}
