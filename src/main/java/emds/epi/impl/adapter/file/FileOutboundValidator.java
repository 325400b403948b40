/*
 * Validates an outbound file channel's configuration and adds each problem to the given
 * ValidationResult instead of throwing, so one pass reports every issue. The checks run in a fixed
 * order: adapter name, the outgoing serializer's presence and settings, the base directory, the
 * record separator and its append mode, then either the lock method or the work suffix. A missing
 * base directory or work suffix is only a WARNING; the other failures are ERRORs.
 */
package emds.epi.impl.adapter.file;

import emds.epi.decl.exceptions.SyntaxException;
import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.MessageSerializationConfig;
import emds.epi.decl.modell.ProcessScenarioReader;
import emds.epi.decl.server.communicationengine.SerializerMode;
import emds.epi.decl.validation.ChannelValidator;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.decl.validation.ValidationType;
import emds.epi.impl.adapter.comon.ValiationHelperAdapter;
import emds.epi.impl.adapter.file.lock.LockMethodConfig;
import emds.epi.impl.validation.ValidationHelper;
import emds.util.LocalizedStringRepository;
import emds.util.SourcePos;

public class FileOutboundValidator implements ChannelValidator
{
	public void validateChannel(ProcessScenarioReader scenario, Channel element,
			ValidationResult errors)
	{
		// The cast assumes the channel is a FileOutboundConfig; any other Channel type throws
		// ClassCastException before any result is recorded.
		FileOutboundConfig writerConfig = (FileOutboundConfig) element;

		ValidationHelper.checkNullString(element, writerConfig.getName(),
				LocalizedStringRepository
						.get("exception.adapter_name_not_specified"), errors);

		MessageSerializationConfig serializerConfig = writerConfig
				.getSerializationConfig(SerializerMode.OUTGOING);

		ValidationHelper
				.checkNullObject(
						element,
						serializerConfig,
						LocalizedStringRepository
								.get("exception.message_serializer_not_specified"),
						errors);

		// This runs even when serializerConfig is null, so the null check above does not stop the
		// serializer checks.
		ValiationHelperAdapter.checkSerializer(writerConfig, serializerConfig,
				errors);

		if (writerConfig.getBaseDirectory() == null)
		{
			errors.addResult(
					ValidationType.WARNING,
					element.getReference(),
					null,
					element.getName(),
					LocalizedStringRepository
							.get("exception.base_directory_not_specified"));
		}

		String separator = writerConfig.getMsgSeparator();
		if (separator != null && separator.length() > 0)
		{
			try
			{
				// The separator is wrapped in double quotes so that SourcePos parses it as a
				// quoted string literal; if parsing fails, the SyntaxException message becomes an
				// ERROR on the channel.
				SourcePos pos = new SourcePos('"' + separator + '"', 1);
				pos.readString('"', "invalid separator literal");
			}
			catch (SyntaxException e)
			{
				String message = e.getMessage();
				errors.addResult(ValidationType.ERROR, element.getReference(),
						null, element.getName(), message);
			}

			int appendMode = writerConfig.getAppendMode();
			// A separator needs either the append-separator flag or MODE_APPEND_IF_EXIST, the
			// "create or append" entry in FileWriterEditor.APPEND_MODES.
			if (!(writerConfig.isAppendSeparator() || appendMode == FileOutboundConfig.MODE_APPEND_IF_EXIST))
			{
				errors.addResult(ValidationType.ERROR, element.getReference(),
						null, element.getName(),
						"message separation is only sensible in append mode!");
			}
		}

		// A configured lock method validates itself, returning null when valid or an error message
		// otherwise; without a lock method, the work suffix is checked instead.
		LockMethodConfig lockMethod = writerConfig.getLockMethod();
		if (lockMethod != null)
		{
			String message = lockMethod.validate();
			if (message != null)
			{
				errors.addResult(ValidationType.ERROR, element.getReference(),
						null, element.getName(), message);
			}
		}
		else
		{
			String workSuffix = writerConfig.getWorkFileExtension();
			ValidationHelper.checkMissingValue(ValidationType.WARNING,
					writerConfig, workSuffix, "Work suffix not specified",
					errors);
		}
	}

	/**
	 * Always returns true for this channel type, whatever element is passed.
	 */
	public boolean needNullReferenceValidation(Channel element)
	{
		return true;
	}
}
