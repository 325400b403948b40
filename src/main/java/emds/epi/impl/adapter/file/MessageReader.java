/*
 * Contract for reading one object from an input stream with string properties and a mass-data
 * flag.
 */
package emds.epi.impl.adapter.file;

import emds.epi.decl.exceptions.EpiBaseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public interface MessageReader {

    public abstract Object read(InputStream in, boolean forMassData, Map<String, String> props) throws EpiBaseException, IOException;    
}
