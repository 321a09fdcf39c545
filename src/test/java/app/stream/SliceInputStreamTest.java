/*
 * Checks that slice offsets count from the stream's own start, with the end exclusive and -1
 * meaning up to the stream's end.
 */
package app.stream;

import static org.junit.Assert.*;

import java.io.InputStream;

import org.junit.Test;

public class SliceInputStreamTest {

    @Test
    public void sliceReadsBytesRelativeToItsStream() throws Exception {
        byte[] bytes = new byte[20];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        // The stream covers bytes 10 to 17, so slice(2, 5) gives 12 to 14 and slice(6, -1) gives
        // 16 and 17.
        SliceInputStream stream = new SliceInputStream(bytes, 10, 8);
        InputStream slice = stream.slice(2, 5);
        assertArrayEquals(new byte[] {12, 13, 14}, slice.readAllBytes());
        assertArrayEquals(new byte[] {16, 17}, stream.slice(6, -1).readAllBytes());
    }
}
