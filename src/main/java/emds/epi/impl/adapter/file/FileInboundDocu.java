/*
 * Writes the documentation section for a file listener channel. From the channel config it derives
 * the file search pattern, the inbound content type and deserializer, the inbound stream steps,
 * the polling timer and the success and error actions. It emits each of these as a labelled text
 * element within one text section. Rows for content type, stream steps, deserializer and timing
 * are only written when there is something to show.
 */
package emds.epi.impl.adapter.file;

import emds.epi.decl.modell.MessageSerializationConfig;
import emds.epi.decl.modell.MessageSerializerDescriptor;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.ScenarioElement;
import emds.epi.decl.modell.StreamStepConfig;
import emds.epi.decl.server.communicationengine.SerializerMode;
import emds.epi.decl.server.documentation.DocuContainer;
import emds.epi.decl.server.documentation.DocuTypeEmitter;
import emds.epi.decl.server.documentation.EmitterBase;
import emds.epi.decl.server.timer.PeriodicallyTimerBase;
import emds.epi.impl.modell.OrchestraModelImpl;
import emds.util.LocalizedStringRepository;

import javax.xml.stream.XMLStreamWriter;

/**
 * Dokumentiert Channels vom Typ File
 */
public class FileInboundDocu implements DocuTypeEmitter
{
    /**
     * Indexed by action code: 0 append suffix, 1 move, 2 delete, 3 move and append suffix, 4 no
     * action; a code outside 0 to 4 makes the lookup throw.
     */
    private static final String[] actionNames = new String[]
    {
        LocalizedStringRepository.get( "description.append_suffix_" ),
        LocalizedStringRepository.get( "description.move" ),
        LocalizedStringRepository.get( "description.delete" ),
        LocalizedStringRepository.get( "description.move_and_append_suffix" ),
        LocalizedStringRepository.get( "description.no_action" )
    };

    @Override
    public void emitTypeInfo(DocuContainer parent, ProcessScenario scenario, XMLStreamWriter streamWriter, ScenarioElement element) throws Exception
    {
        FileListenerConfig config = (FileListenerConfig) element;

        // Deserializer bestimmen
        String contentType = null;
        String deserializerDisplayName = null;
        // Without an inbound serializer config, content type and deserializer stay null and both
        // rows are left out.
        MessageSerializationConfig deSerializerConfig = config.getSerializationConfig( SerializerMode.INGOING );
        if ( deSerializerConfig != null )
        {
            contentType = deSerializerConfig.getDefaultContentType();
            String deserializerType = deSerializerConfig.getSerializerTypeName();
            // The display name comes from the serializer descriptor registered in the model under
            // the configured type name.
            MessageSerializerDescriptor descr = (MessageSerializerDescriptor) OrchestraModelImpl.getInstance().lookupMessageSerializerDescriptor( deserializerType );
            deserializerDisplayName = descr.getDisplayName();
        }

        // Streams bestimmen
        StringBuilder streamSteps = new StringBuilder();
        // Step names are appended in order, each followed by an arrow; with no steps the builder
        // stays empty and the row is skipped.
        for ( StreamStepConfig step : config.getStreamSteps( SerializerMode.INGOING ) )
        {
            streamSteps.append( step.getName() );
            streamSteps.append( " -> " );
        }


        // File Pattern bestimmen
        String searchPattern = (config.isSimplePattern() == true ? "simple" : "regex") + " pattern \"" + config.getPattern() + '"';

        // Polling-Intervall
        PeriodicallyTimerBase timing = config.getTiming();
        // A missing timer yields empty text, which suppresses the Timing row.
        String timerText = timing == null ? "" : timing.getTimerText();

        // prozess Action: 0 = Suffix anhaengen, 3 = verschieben und Suffix anhaengen
        int successAction = config.getProcessAction();
        String successActionText = actionNames[ successAction ];
        String successSuffix = config.getOkSuffix();
        // Only the suffix actions add the quoted suffix after the label, so action 0 with suffix
        // done gives the append-suffix label followed by "done".
        if ( ( successAction == 0 ) || ( successAction == 3 ) )
        {
            successActionText = successActionText + '"' + successSuffix + '"';
        }

        int errorAction = config.getErrProcessAction();
        String errorActionText = actionNames[ errorAction ];
        String errorSuffix = config.getErrorSuffix();
        // The error action is described the same way, using the error suffix.
        if ( ( errorAction == 0 ) || ( errorAction == 3 ) )
        {
            errorActionText = errorActionText + '"' + errorSuffix + '"';
        }
        
        EmitterBase.beginTextSection( streamWriter );

        EmitterBase.emitTextElement( streamWriter, "File search", searchPattern );
        if ( contentType != null )
        {
            EmitterBase.emitTextElement( streamWriter, "Content type", contentType );
        }
        if ( streamSteps.length() > 0 )
        {
            EmitterBase.emitTextElement( streamWriter, "Stream steps", streamSteps.toString() );
        }
        if ( deserializerDisplayName != null )
        {
            EmitterBase.emitTextElement( streamWriter, "Deserializer", deserializerDisplayName );
        }
        if ( timerText.length() > 0 )
        {
            EmitterBase.emitTextElement( streamWriter, "Timing", timerText );
        }
        EmitterBase.emitTextElement( streamWriter, "Success action", successActionText );
        EmitterBase.emitTextElement( streamWriter, "Error action", errorActionText );

        EmitterBase.endTextSection( streamWriter );
    }


    @Override
    public String getSupportedType()
    {
        // Names the channel type this emitter handles, which is why emitTypeInfo can cast the
        // element to FileListenerConfig.
        return "Channel.FileListenerConfig";
    }
}
