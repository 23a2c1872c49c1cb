// Stand-in for the simulation program's project reader (not served by any registry): loads its project XML.
package de.syvalio.types;

import de.syvalio.types.wufi1d.WUFI1DType;
import java.io.*;
import javax.xml.bind.*;

/** Reads the simulation program's project XML (root element {@code WUFI1D}). */
public final class WUFI1DProject {
    private static JAXBContext context;

    private WUFI1DProject() {
    }

    /** Reads a project from a stream; JAXB problems come as IOException. */
    public static WUFI1DType load(InputStream in) throws IOException {
        try {
            return checked(context().createUnmarshaller().unmarshal(in));
        } catch (JAXBException e) {
            throw new IOException(e.getMessage() != null ? e.getMessage() : e.toString(), e);
        }
    }

    /** Reads a project file; another root element gives an UnmarshalException. */
    public static WUFI1DType load(File f) throws JAXBException {
        return checked(context().createUnmarshaller().unmarshal(f));
    }

    /** The context knows only WUFI1D, so JAXB itself refuses other root elements. */
    private static WUFI1DType checked(Object o) {
        return (WUFI1DType) JAXBIntrospector.getValue(o);
    }

    private static synchronized JAXBContext context() throws JAXBException {
        if (context == null) {
            context = JAXBContext.newInstance(WUFI1DType.class);
        }
        return context;
    }
}
