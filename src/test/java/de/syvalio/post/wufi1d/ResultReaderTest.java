/*
 * Writes small binary result files with DataOutputStream, big-endian ints and floats, and checks
 * how ResultReader reads them: a header of element count and block count, then blocks read one at
 * a time until the data runs out, with reset starting again from the first block.
 */
package de.syvalio.post.wufi1d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResultReaderTest {
    @TempDir
    Path dir;

    @Test
    void readsCompleteBlocksOfATruncatedFileAgainAfterReset() throws Exception {
        final File f = dir.resolve("F1.tmp").toFile();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
            // Two elements and three blocks; each block needs 2 temperatures and 2 humidities, so
            // the 9 floats hold two full blocks plus one spare value, and the third read must
            // fail.
            out.writeInt(2);
            out.writeInt(3);
            for (float v : new float[]{20, 21, 50, 60, 22, 23, 55, 65, 24}) {
                out.writeFloat(v);
            }
        }
        final ResultReader reader = new ResultReader(f);
        assertEquals(2, reader.getNumberOfElements());
        assertEquals(3, reader.getNDataBlocks());
        assertTrue(reader.getNextData());
        assertTrue(reader.getNextData());
        // The second block is 22, 23, 55, 65: all temperatures come first, then all humidities.
        assertEquals(23f, reader.getTeta(1));
        assertEquals(55f, reader.getPhi(0));
        assertFalse(reader.getNextData());

        // reset goes back to the first block, so the next read gives 20 again.
        reader.reset();
        assertTrue(reader.getNextData());
        assertEquals(20f, reader.getTeta(0));
    }

    @Test
    void aFileWithoutHeaderIsNoResult() throws Exception {
        final File f = dir.resolve("F2.tmp").toFile();
        // Four bytes hold only the element count, with no block count after it.
        Files.write(f.toPath(), new byte[]{0, 0, 0, 2});
        assertThrows(IOException.class, () -> new ResultReader(f));
    }
}
