/*
 * Round-trips a SerialCloneable subclass through Java serialization. It expects a distinct Counter
 * whose count is 0 although the original held 5, so subclass fields are not written.
 */
package app.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class SerialCloneableTest {

    /**
     * The class is public and static with an implicit public no-arg constructor, so
     * deserialization can create the copy.
     */
    public static class Counter extends SerialCloneable {
        public int count;
    }

    @Test
    public void externalizedCopyCarriesNoFields() throws Exception {
        Counter counter = new Counter();
        counter.count = 5;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ObjectOutputStream(out).writeObject(counter);
        Object copy = new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())).readObject();
        assertNotSame(counter, copy);
        assertEquals(0, ((Counter) copy).count);
    }
}
