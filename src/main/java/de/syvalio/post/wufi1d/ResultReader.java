package de.syvalio.post.wufi1d;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/**
 * Reads a result file of the simulation program, block by block. The program that writes these
 * files is not part of this one, so this reader defines the format it reads:
 * <pre>
 * int   number of elements n     (4 bytes, big-endian, like every value below)
 * int   number of data blocks m
 * m blocks, each:
 *   float[n]  temperature of each element in °C
 *   float[n]  relative humidity of each element in %
 * </pre>
 * A file that ends inside a block simply has fewer blocks than it announces.
 */
public class ResultReader {
    private static final int HEADER_SIZE = 8;

    private final ByteBuffer buffer;
    private final int numberOfElements;
    private final int nDataBlocks;
    private final float[] teta;
    private final float[] phi;

    public ResultReader(File file) throws IOException {
        buffer = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
        if (buffer.remaining() < HEADER_SIZE) {
            throw new IOException("no result file: " + file);
        }
        numberOfElements = buffer.getInt();
        nDataBlocks = buffer.getInt();
        if (numberOfElements < 0 || nDataBlocks < 0) {
            throw new IOException("no result file: " + file);
        }
        teta = new float[numberOfElements];
        phi = new float[numberOfElements];
    }

    public int getNumberOfElements() {
        return numberOfElements;
    }

    public int getNDataBlocks() {
        return nDataBlocks;
    }

    /**
     * Goes back to the first block.
     */
    public void reset() {
        buffer.position(HEADER_SIZE);
    }

    /**
     * Reads the next block; false past the last complete one.
     */
    public boolean getNextData() {
        if (buffer.remaining() < 8L * numberOfElements) {
            return false;
        }
        buffer.asFloatBuffer().get(teta).get(phi);
        buffer.position(buffer.position() + 8 * numberOfElements);
        return true;
    }

    /**
     * Temperature of element i in the current block, in °C.
     */
    public float getTeta(int i) {
        return teta[i];
    }

    /**
     * Relative humidity of element i in the current block, in %.
     */
    public float getPhi(int i) {
        return phi[i];
    }
}
