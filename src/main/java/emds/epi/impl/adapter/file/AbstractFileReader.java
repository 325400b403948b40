/*
 * Base for file channel adapters: it keeps the channel name, the lock helper, the run state and
 * the counters, and supplies the file moves used after a file was handled. init builds the
 * FileLocker from the lock settings of the channel, so it must run before the locker is used, and
 * reConfigure simply repeats it. Subclasses provide the channel config through getConfiguration,
 * which getDirPath needs for the credentials when resolving a directory. processAction chooses by
 * numeric code between renaming, archiving, deleting, or archiving with a new suffix. Renaming and
 * archiving both build the new name with suffixedFilename and pass it through
 * FileUtils.makeUniqueFilename for the target directory.
 */
package emds.epi.impl.adapter.file;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.landscape.FileConnectionFactory;
import emds.epi.decl.server.landscape.LandscapeDirectory;
import emds.epi.decl.server.landscape.entries.FileEnvironmentEntry;
import emds.epi.impl.adapter.file.lock.LockMethodConfig;
import emds.epi.impl.landscapedirectory.OrchestraFile;
import emds.epi.impl.util.FileUtils;
import emds.util.LocalizedStringRepository;

import java.io.IOException;
import java.util.Date;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

public abstract class AbstractFileReader
{
	protected static final Logger logger = Logger.getLogger("emds.runtime.file");
	
    protected QName name;


    // Framework hilfsklassen
    protected FileLocker fileLocker;


    /**
     * start sets both run-state fields, while stop only clears the flag, so startedAt keeps the
     * time of the last start.
     */
    protected boolean isStarted = false;
    protected Date startedAt = null;

    /**
     * The last error and the two counters form the status that resetAdapterState clears; that
     * reset leaves the run state untouched.
     */
    protected String lastError = null;

    protected long processedFiles = 0;
    protected long errorFiles = 0;


    protected abstract FileLoaderChannel getConfiguration();

    public void init(Channel config) throws EpiBaseException
    {
    	// The cast requires the channel to be a FileLoaderChannel; any other Channel type fails
    	// here with a ClassCastException before a locker is built.
    	LockMethodConfig lockMethod = ((FileLoaderChannel) config).getLockMethodConfig();
        // Each call replaces the previous locker, which is how reConfigure applies new lock
        // settings.
        fileLocker = new FileLocker( lockMethod );
    }

    public void setName( QName channelName )
    {
        this.name = channelName;
    }

    public QName getName()
    {
        return name;
    }

    public boolean supportsGlobalTransaction()
    {
        return false;
    }

    public void start() throws EpiBaseException
    {
    	isStarted = true;
        startedAt = new Date();
    }

    public void stop() throws EpiBaseException
    {
        isStarted = false;
    }

    public void reConfigure(Channel config) throws EpiBaseException
    {
    	init(config);
    }

    /**
     * Resettet den Status des Adapters
     */
    public void resetAdapterState()
    {
        // Letzter Fehler zurueck
        lastError = null;
        processedFiles = 0;
        errorFiles = 0;
    }




    protected OrchestraFile getDirPath( Reference<FileEnvironmentEntry> dirEntry ) throws EpiBaseException
    {
        // The directory is resolved through the registered LandscapeDirectory service, whose file
        // connection factory opens it with the user credentials from the subclass's configuration.
        LandscapeDirectory landscape = ServiceRegistry.getServiceInstance("LandscapeDirectory", LandscapeDirectory.class);
        FileConnectionFactory connectionFactory = landscape.getConnectionFactory(dirEntry, FileConnectionFactory.class);
        return connectionFactory.getFile( getConfiguration().getUserCredentials( ) );
    }


    /**
     * Fuehrt die in der Konfiguration angegebene Aktion aus.
     * @param action Zu ausfuehrende Aktion: 1 = umbenennen, 2 = archivieren, 3 = loeschen,
     * 4 = archivieren und umbenennen
     * @param newSuffix Suffix, die die Datei erhalten soll
     */
    protected void processAction(OrchestraFile currentFile, int action, String newSuffix, Reference<FileEnvironmentEntry> refArchiveDirectory ) throws EpiBaseException, IOException
    {
        // Aktion ausfuehren
        if ( action == 1 )
        {
        	renameFile( currentFile, newSuffix );
        }
        else if ( action == 2 )
        {
        	archiveFile( currentFile, refArchiveDirectory, null );
        }
        else if ( action == 3 )
        {
            // Delete needs neither a suffix nor an archive directory; codes outside 1 to 4 match
            // no branch and leave the file untouched.
            currentFile.delete();
        }
        else if ( action == 4 )
        {
        	archiveFile( currentFile, refArchiveDirectory, newSuffix );
        }
    }


    /**
     * Haengt das Suffix an den Dateinamen an und benennt die Datei um
     */
    public static OrchestraFile renameFile(OrchestraFile currentFile, String newSuffix ) throws EpiBaseException, IOException
	{
		String newName = suffixedFilename( currentFile.getName(), newSuffix );
        // The suffixed name is checked against the file's own parent directory, because the rename
        // keeps the file in that directory.
        newName = FileUtils.makeUniqueFilename( currentFile.getParentDirectory(), newName );

        OrchestraFile result = currentFile.renameFile( newName );
        // renameFile signals failure with null rather than an exception; the null is turned into a
        // TechnicalException naming both the file and the intended name.
        if ( result == null )
        {
            throw new TechnicalException( LocalizedStringRepository.get( "exception.couldn't_rename_file_{0}_to_{1};_may_be_it_is_locked.",
            		new Object[] { currentFile, newName } ), false );
        }

        return result;
	}


    /**
     * Datei wird in das Archive-Verzeichnis verschoben
     */
    protected void archiveFile(OrchestraFile currentFile, Reference<FileEnvironmentEntry> refArchiveDirectory, String newSuffix ) throws EpiBaseException, IOException
    {
        OrchestraFile targetDirectory = getDirPath( refArchiveDirectory );

        // The archive directory is created on demand with mkdirs, so a fresh archive location
        // needs no setup before the first move.
        if ( !targetDirectory.exists() )
        {
            targetDirectory.mkdirs();
        }

        // Neuer Dateiname
        String newName = suffixedFilename( currentFile.getName(), newSuffix );
        newName = FileUtils.makeUniqueFilename( targetDirectory, newName );

        // The target entry is created under the archive directory with the suffixed name and the
        // file is moved onto it; a null suffix keeps the original name.
        OrchestraFile archiveFile = targetDirectory.createEntry( newName );
        currentFile.moveTo( archiveFile );
    }




    /**
     * Appends the suffix and adds a dot when the suffix lacks one: "data.csv" with "done" or
     * ".done" both give "data.csv.done", while a null or empty suffix returns "data.csv"
     * unchanged.
     */
    private static String suffixedFilename(String fileName, String suffix)
	{
		if ( ( suffix != null ) && ( suffix.length() != 0 ) )
		{
			if ( !suffix.startsWith( "." ) )
			{
				suffix = '.' + suffix;
			}

			return fileName + suffix;
		}
		else
		{
			return fileName;
		}
	}

}
