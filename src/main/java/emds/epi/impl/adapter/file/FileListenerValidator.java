/*
 * Checks a file listener channel's settings and records each problem found in the given
 * ValidationResult instead of stopping at the first one. The name, inbound directory and name
 * pattern are required first. The inbound de-serializer is then checked, except for the
 * "File.Inbound.Filename" channel type, and each success and error action code is matched against
 * its suffix or archive directory. Sort function, lock method, work suffix and splitter are
 * checked last, and a missing or unneeded work suffix is only reported as a warning.
 */
package emds.epi.impl.adapter.file;

import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.MessageSerializationConfig;
import emds.epi.decl.modell.ProcessScenarioReader;
import emds.epi.decl.modell.StreamSplitterConfig;
import emds.epi.decl.server.communicationengine.SerializerMode;
import emds.epi.decl.validation.ChannelValidator;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.decl.validation.ValidationType;
import emds.epi.impl.adapter.comon.ValiationHelperAdapter;
import emds.epi.impl.adapter.file.lock.LockMethodConfig;
import emds.epi.impl.validation.ValidationHelper;
import emds.util.LocalizedStringRepository;

public class FileListenerValidator implements ChannelValidator
{
	public void validateChannel(ProcessScenarioReader scenario, Channel element, ValidationResult result) 
	{
		// The cast throws ClassCastException for any Channel that is not a FileListenerConfig.
		FileListenerConfig config = (FileListenerConfig) element;
		ValidationHelper.checkNullString(element,config.getName(), LocalizedStringRepository.get("exception.adapter_name_not_specified"), result);
		ValidationHelper.checkNullObject(element,config.getDirToObserve(),"inbound directory not specified", result);
		ValidationHelper.checkNullString(element,config.getPattern(), "name pattern not specified", result);
		// Putting the literal first gives false rather than an exception when the type name is
		// null. Filename channels skip the de-serializer checks below and the missing work suffix
		// warning.
		boolean isFilenameChannel = "File.Inbound.Filename".equals(config.getChannelTypeName());
		if(isFilenameChannel == false)
		{
			MessageSerializationConfig serializer = config.getSerializationConfig(SerializerMode.INGOING);
			ValidationHelper.checkNullObject(element,serializer,"message de-serializer not specified", result);
			ValiationHelperAdapter.checkSerializer(config, serializer, result);
		}
		// action codes 0 and 3 need a suffix, codes 1 and 3 need a target directory
		if(config.getProcessAction() == 0 || config.getProcessAction() == 3)
		{
			ValidationHelper.checkNullString(element,config.getOkSuffix(),"OK suffix not specified", result);
		}
		if(config.getProcessAction() == 1 || config.getProcessAction() == 3)
		{
			ValidationHelper.checkNullObject(element,config.getDirectoryMove(),"Archive directory not specified", result);
		}
		// Error action codes follow the same scheme as the success codes; for example, code 3
		// requires both an error suffix and an error archive directory.
		if(config.getErrProcessAction() == 0 || config.getErrProcessAction() == 3)
		{
			ValidationHelper.checkNullString(element,config.getErrorSuffix(),"error suffix not specified", result);
		}
		if(config.getErrProcessAction() == 1 || config.getErrProcessAction() == 3)
		{
			ValidationHelper.checkNullObject(element,config.getErrDirectoryMove(),"Archive directory (Error) not specified", result);
		}
		
		// A compile failure becomes a validation entry instead of an exception, so the checks
		// after it still run.
		if(config.getSortMode() > 0)
		{
			try
			{
				CompareFunctionFactory.compile(config.getSortFunction());
			}
			catch(Exception ex)
			{
				ValidationHelper.addResult(element, "Failed to compile sort function: " + ex.getLocalizedMessage(),result);
			}
		}
		
		String workSuffix = config.getWorkSuffix();
		LockMethodConfig lockMethod = config.getLockMethodConfig();
		// The lock config's validate returns null when it is fine, or a message that is recorded
		// as an error. A lock that does not lock the directory makes a configured work suffix
		// redundant, which is reported as a warning.
		if(lockMethod != null)
		{
			String message = lockMethod.validate();
			if(message != null)
				result.addResult(ValidationType.ERROR, element.getReference(), null, element.getName(),message);
			if(lockMethod.locksDirectory() == false)
			{
				if(workSuffix != null && workSuffix.length() > 0)
					result.addResult(ValidationType.WARNING, element.getReference(), null, element.getName(),"When using file locking renaming to a work file is not necessary");
			}
				
		}
		else
		{
			// Without a lock method, non-filename channels are expected to rename to a work file,
			// so an empty work suffix is reported as a warning.
			if(isFilenameChannel == false)
				ValidationHelper.checkMissingValue(ValidationType.WARNING,element,workSuffix,"work suffix not specified", result);
		}
		StreamSplitterConfig splitterConfig = config.getSplitterConfig();
		if(splitterConfig != null)
		{
			String message = splitterConfig.validate();
			if(message != null)
				result.addResult(ValidationType.ERROR, element.getReference(), null, element.getName(),message);
		}
	}
	
	public boolean needNullReferenceValidation(Channel element)
	{
		return true;
	}
}
