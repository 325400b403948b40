/*
 * Reuses the whole file listener behaviour and changes only where the inbound deserializer
 * configuration comes from.
 */
package emds.epi.impl.adapter.file;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.MessageSerializationConfig;
import emds.epi.decl.server.communicationengine.MessageSerializerFactory;
import emds.epi.impl.adapter.comon.MessageSerializerFactoryImpl;

/**
 * File listener channel type with a fixed CSV deserializer.
 */
public class FileCSVInboundListener extends FileInboundListener
{

    public FileCSVInboundListener()
    {
        super();
    }

    @Override
    public MessageSerializationConfig getDeserializerConfig() throws EpiBaseException
    {
        // Every call asks the shared serializer factory for a fresh configuration under the
        // "in.csv" key, so the deserializer set on the channel is not used.
        MessageSerializerFactory factory = MessageSerializerFactoryImpl.getInstance();
        return factory.createSerializationConfig( "in.csv" );
    }
}
