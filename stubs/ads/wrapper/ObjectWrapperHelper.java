// Stand-in for the unserved ad SDK: wraps an object and gives it back.
package ads.wrapper;

public final class ObjectWrapperHelper implements ObjectWrapper {
    private final Object object;

    private ObjectWrapperHelper(Object object) {
        this.object = object;
    }

    public static ObjectWrapper wrap(Object object) {
        return new ObjectWrapperHelper(object);
    }

    public static Object unwrap(ObjectWrapper wrapper) {
        return ((ObjectWrapperHelper) wrapper).object;
    }
}
