/*
 * Checks a file-loader channel configuration and records each problem in the ValidationResult
 * instead of throwing. It requires a name and an ingoing deserializer, requires the suffix or
 * archive directory that each chosen post-processing action needs, and turns any message returned
 * by the lock-method or splitter config's validate() into an ERROR entry. The action codes match
 * the combo-box indexes used by FileLoaderChannelGui.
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

public class FileLoaderValidator implements ChannelValidator
{
    @Override
    public void validateChannel(ProcessScenarioReader scenario, Channel element,
            ValidationResult result)
    {
        // Assumes the channel is a FileLoaderChannel; any other type fails with a
        // ClassCastException.
        FileLoaderChannel config = (FileLoaderChannel) element;

        // check name
        ValidationHelper.checkNullString(element, config.getName(),  LocalizedStringRepository.get("exception.adapter_name_not_specified"), result);

        // check serializer
        MessageSerializationConfig serializer = config.getSerializationConfig(SerializerMode.INGOING);
        ValidationHelper.checkNullObject(element, serializer, "message de-serializer not specified", result);
        // Runs whether or not the null check above reported a missing serializer.
        ValiationHelperAdapter.checkSerializer(config, serializer, result);

        int successAction = config.getSuccessAction();

        // Codes 1 (rename) and 4 (move and rename) need a suffix; codes 2 and 4 need an archive
        // directory. For example, errorAction 4 triggers both error-side checks.
        if ((successAction == 1) || (successAction == 4))
        {
            ValidationHelper.checkNullString(element, config.getSuccessSuffix(),
                    "Success suffix not specified", result);
        }
        if ((successAction == 2) || (successAction == 4))
        {
            ValidationHelper.checkNullObject(element, config.getMoveDirSuccess(),
                    "Archive directory not specified", result);
        }

        int errorAction = config.getErrorAction();

        if ((errorAction == 1) || (errorAction == 4))
        {
            ValidationHelper.checkNullString(element, config.getErrorSuffix(),
                    "Error suffix not specified", result);
        }

        if ((errorAction == 2) || (errorAction == 4))
        {
            ValidationHelper.checkNullObject(element, config.getMoveDirError(),
                    "Archive directory (Error) not specified", result);
        }

        // check lock method
        LockMethodConfig lockMethod = config.getLockMethodConfig();
        // Both the lock method and the splitter are optional: null skips the check, and a non-null
        // validate() message becomes an ERROR carrying the channel's reference and name.
        if (lockMethod != null)
        {
            String message = lockMethod.validate();
            if (message != null)
            {
                result.addResult(ValidationType.ERROR, element.getReference(), null, element.getName(), message);
            }
        }
        
        StreamSplitterConfig splitterConfig = config.getStreamSplitterConfig();
        
        if (splitterConfig != null)
        {
            String message = splitterConfig.validate();
            if (message != null)
            {
                result.addResult(ValidationType.ERROR, element.getReference(), null, element.getName(), message);
            }
        }
        
    }

    /**
     * @see emds.epi.decl.validation.ChannelValidator#needNullReferenceValidation(Channel)
     */
    @Override
    public boolean needNullReferenceValidation(Channel element)
    {
        // Returns true for every channel.
        return true;
    }
}
