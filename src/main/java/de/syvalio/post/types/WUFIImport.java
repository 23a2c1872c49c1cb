package de.syvalio.post.types;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads an export description.
 */
public final class WUFIImport {
    private static final Logger logger = LoggerFactory.getLogger(WUFIImport.class);

    private WUFIImport() {
    }

    /**
     * Null for a file that is no export description, such as a climate text file.
     */
    public static @Nullable WUFIPostType load(File file, Class<?>[] classes) {
        try {
            final Object o = JAXBContext.newInstance(classes).createUnmarshaller().unmarshal(file);
            return o instanceof WUFIPostType ? (WUFIPostType) o : null;
        } catch (JAXBException e) {
            logger.debug("{} is no export description: {}", file, e.toString());
            return null;
        }
    }
}
