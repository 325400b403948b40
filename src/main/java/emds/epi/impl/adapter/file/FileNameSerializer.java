/*
 * Turns a file event into a Standard.FileInfo message built only from the FILENAME and
 * FILENAMEFULL properties; the stream's content and the mass-data flag are never used.
 */
package emds.epi.impl.adapter.file;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.message.Message;
import emds.epi.decl.server.message.MessageConstructor;
import emds.epi.decl.server.message.MessageStore;
import emds.epi.impl.util.ResourceHelper;

import java.io.InputStream;
import java.util.Map;

import javax.xml.namespace.QName;

public class FileNameSerializer implements MessageReader {

	/**
	 * Fetches the message store from the service registry and adds both names as simple elements,
	 * a missing property going in as null. The builder goes to ResourceHelper.close in finally,
	 * whether or not building succeeded.
	 */
	public Message buildMessage( Map<String, String> properties ) throws EpiBaseException {
		MessageStore msgStore = ServiceRegistry.getServiceInstance( "MessageStore", MessageStore.class );
		MessageConstructor builder = null;
		try {
			builder = (MessageConstructor) msgStore.getMessageBuilder( new QName( "Standard.FileInfo" ), properties, MessageConstructor.class, false ); 
			builder.addSimpleElement( new QName( "FILENAME" ), properties.get( "FILENAME" ) );
			builder.addSimpleElement( new QName( "FILENAMEFULL" ), properties.get( "FILENAMEFULL" ) );
			
			return builder.getMessage();
		} finally {
			ResourceHelper.close(builder);
		}
	}

	@Override
	public Object read( InputStream inStream, boolean optimizeForMassData, Map<String, String> properties ) throws EpiBaseException {
		return buildMessage( properties );
	}
}
