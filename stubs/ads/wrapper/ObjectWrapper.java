// Stand-in for the unserved ad SDK: a wrapped object crossing the bridge (type only).
package ads.wrapper;

public interface ObjectWrapper {
}
