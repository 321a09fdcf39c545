/*
 * Sorts real temporary files with FileComparator and expects the directory first, then files by
 * name regardless of case. So a.txt comes before C.txt, although 'C' sorts before 'a' in plain
 * String order.
 */
package app.calendar;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class FileComparatorTest {

    @Test
    public void directoriesFirstThenNamesByCollator() throws Exception {
        File dir = Files.createTempDirectory("fc").toFile();
        File b = new File(dir, "b"), a = new File(dir, "a.txt"), c = new File(dir, "C.txt");
        assertTrue(b.mkdir() && a.createNewFile() && c.createNewFile());
        File[] files = {c, a, b};
        Arrays.sort(files, new FileComparator());
        assertArrayEquals(new File[] {b, a, c}, files);
    }
}
