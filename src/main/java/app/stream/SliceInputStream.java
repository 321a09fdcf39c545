/*
 * Reads a range of a byte array as a stream, and cuts sub-ranges from that range which share the
 * same backing array.
 */
package app.stream;

import common.io.slice.Sliceable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class SliceInputStream extends ByteArrayInputStream implements Sliceable {
    public int offset = 0;

    public SliceInputStream(byte[] bytes) {
        super(bytes);
    }

    public SliceInputStream(byte[] bytes, int offset, int length) {
        super(bytes, offset, length);
        this.offset = offset;
    }

    @Override
    public InputStream slice(long start, long end) {
        if (start < 0) {
            throw new IllegalArgumentException("start < 0");
        }
        // an end of -1 means up to the end of this stream's data
        if (end == -1) {
            // count is an absolute index into buf, so this gives the range length: offset 2 and
            // length 5 give count 7 and end 5, and slice(1, -1) then reads indexes 3 to 6.
            end = this.count - this.offset;
        }
        // Start and end are counted from the construction offset, not from how far the stream has
        // been read.
        return new SliceInputStream(this.buf, this.offset + ((int) start), (int) (end - start));
    }
}
