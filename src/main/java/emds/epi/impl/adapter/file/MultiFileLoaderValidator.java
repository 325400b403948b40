/*
 * Adds two checks to the file loader checks: a multi-file loader must have a base directory and a
 * name pattern. Every directory part of the pattern before a '/' must also be free of '*'.
 */
package emds.epi.impl.adapter.file;

import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.ProcessScenarioReader;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.decl.validation.ValidationType;
import emds.epi.impl.validation.ValidationHelper;
import emds.util.LocalizedStringRepository;

public class MultiFileLoaderValidator extends FileLoaderValidator {

    @Override
	public void validateChannel(ProcessScenarioReader scenario, Channel element, ValidationResult result) {
        super.validateChannel(scenario, element, result);
        MultiFileLoaderConfig config = (MultiFileLoaderConfig) element;
        ValidationHelper.checkNullObject(element, config.getBaseDirectory(), LocalizedStringRepository
                .get("exception.base_directory_not_specified"), result);
        String pattern = config.getPattern();
        ValidationHelper.checkNullString(element, pattern, "name pattern not specified", result);
        // A null pattern is already reported above, and returning here keeps the loop from calling
        // indexOf on null.
        if (pattern == null) {
            return;
        }
        for (int splitPos = pattern.indexOf('/'); splitPos > 0; splitPos = pattern.indexOf('/')) {
            String dirName = pattern.substring(0, splitPos);
            if (dirName.contains("*")) {
                result.addResult(ValidationType.ERROR, element.getReference(), null, element.getName(),
                        "Directory part of the pattern must not contain wildcards");
            }
            pattern = pattern.substring(splitPos + 1);
        }
    }

}
