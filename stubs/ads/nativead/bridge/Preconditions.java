// Stand-in for the unserved ad SDK (Dagger-style checks).
package ads.nativead.bridge;

public final class Preconditions {
    public static <T> T checkNotNullFromProvides(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
