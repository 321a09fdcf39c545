/*
 * A source that returns an InputStream over the range from start to end.
 */
package common.io.slice;

import java.io.InputStream;

public interface Sliceable {
    InputStream slice(long start, long end);
}
