/*
 * Reports a found file as an event whose message is built from the file's name and path.
 * processFile first renames the file with the work suffix and publishes the event. It also stores
 * the file, its current suffix and, for the suffix action, the planned new name in fields.
 * processSuccessAction, processErrorAction and finishOnError read those fields, so they depend on
 * processFile having run for the same file beforehand. The published flag ties the KPI counts
 * together: finishOnError counts a failed invocation only if publishing was not reached.
 */
package emds.epi.impl.adapter.file;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.message.Message;
import emds.epi.decl.server.processengine.VariableContainer;
import emds.epi.decl.server.processengine.dispatcher.FiredEvent;
import emds.epi.impl.landscapedirectory.OrchestraFile;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileFileNameInboundListener extends AbstractFileListener
{
	private FileNameSerializer fileMessageBuilder = new FileNameSerializer();
    private boolean published;
    private OrchestraFile fileInProcess;
    private String currentSuffix;
    private String newFileName;

    @Override
    protected boolean processFile( OrchestraFile fileToProcess ) throws EpiBaseException, IOException
    {
        String origFilePath = fileToProcess.getAbsolutePath();

        String origFilename = fileToProcess.getName();
        
        currentSuffix = m_config.getWorkSuffix();
        if ( currentSuffix == null ) currentSuffix = "";
        
        String workFileName = suffixedFilename( origFilename, currentSuffix );
        // With an empty work suffix the name is unchanged and no rename happens; a failed rename
        // yields null, and the file is skipped by returning false before any KPI invocation is
        // started.
        if( !workFileName.equals(origFilename) )
        {
        	fileInProcess = fileToProcess.renameFile( workFileName );
            if ( fileInProcess == null )
            {
                return false;
            }
        }
        else
        	fileInProcess = fileToProcess;

       
        kpiManager.onInvocationStart( );
        published = false;
    
        // The message is built from these three properties only: the channel name and the plain
        // and absolute file names.
        Map<String,String> props = new HashMap<String,String>( );
        props.put( "ORIGINATOR", m_config.getQualifiedName().toString() );
        props.put( "FILENAME", origFilename );
        props.put( "FILENAMEFULL", origFilePath );
        
       	Message result = fileMessageBuilder.buildMessage( props );
        
       	FiredEvent fileRecognized = new FiredEvent( getName(), qosLevel.getQos(), m_config.getReference() );
       	VariableContainer eventProperties = fileRecognized.getEventProperties();
       	
        eventProperties.setVariable( "MSG", result );
        eventProperties.setVariable( FileListenerConfig.ORIG_FILENAME, origFilename );

        int actionType = m_config.getProcessAction();
		switch( actionType ) 
		{
        	case 0: // Suffix anhaengen
        	{
        		// The path the file will have after the success rename is computed now and sent
        		// with the event, while the rename itself happens later in processSuccessAction.
        		newFileName = createRenamedFileName( fileInProcess, currentSuffix, m_config.getOkSuffix() );
        		OrchestraFile newFile = dirToObserve.createEntry( newFileName );
                String newFilePath = newFile.getAbsolutePath();
        		eventProperties.setVariable( FileListenerConfig.NEW_FILEPATH, newFilePath );
        		break;
        	}
        	case 1: // verschieben
        	case 3: // verschieben und Suffix anhaengen
        	{
                // Action 3 also adds the OK suffix to the archived name; action codes without a
                // case here set no new path.
                eventProperties.setVariable( FileListenerConfig.NEW_FILEPATH, computeArchiveFilename(fileInProcess, m_config.getDirectoryMove(), currentSuffix, actionType == 3 ? m_config.getOkSuffix() : null ) );
            	break;
        	}
        }
        
        publisher.publishEvent( fileRecognized, qosLevel );
        kpiManager.onInvocationOk( );
        published = true;
		return true;
    }
    
    @Override
    protected void finishOnError()
    {
    	if ( !published )  kpiManager.onInvocationErr( );
    }

    @Override
    protected void processSuccessAction() throws EpiBaseException, IOException
    {
        int actionType = m_config.getProcessAction();
        if ( actionType != 0 )
        {
           	processAction( fileInProcess, actionType, currentSuffix,  m_config.getOkSuffix(), m_config.getDirectoryMove() );
        }
        else
        {
            if(newFileName!=null)
            	fileInProcess = renameFile( fileInProcess, newFileName );
            // After the rename the file carries the OK suffix, so currentSuffix is updated to
            // match the file's new name.
            currentSuffix =  m_config.getOkSuffix();
        }
    }

    @Override
    protected void processErrorAction() throws EpiBaseException, IOException
    {
        processAction( fileInProcess, m_config.getErrProcessAction(), currentSuffix, m_config.getErrorSuffix(), m_config.getErrDirectoryMove() );
    }
    
    
    
}
