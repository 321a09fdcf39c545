// Stand-in for the unserved ad SDK (a Dagger-style provider).
package ads.nativead.bridge;

public interface Provider<T> {
    T get();
}
