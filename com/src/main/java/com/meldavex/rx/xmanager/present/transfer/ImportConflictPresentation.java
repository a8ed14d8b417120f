/*
 * Backs the prompt shown when an imported definition collides with one that already exists. The
 * constructor reads the prompt's properties into labels for the imported and existing names and
 * modification times. It also binds five radio buttons to the prompt's single mutable
 * CONFLICT_RESOLUTION value. Choosing a button writes its Resolution constant into that value, so
 * the choice travels back through the prompt. The two overwrite choices depend on whether the
 * existing definition is writable. Instances are made through the shared factory from
 * getFactory().
 */
package com.meldavex.rx.xmanager.present.transfer;

import com.meldavex.rx.bind.presentation.component.DateLabel;
import com.meldavex.rx.bind.presentation.component.RadioComponent;
import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.prompt.PromptPresentationFactory;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.transfer.ImportConflictPrompt;

public class ImportConflictPresentation extends UserPromptPresentation<ImportConflictPrompt>
{
	private final TextLabel importNameLabel;
	private final DateLabel importModTimeLabel;

	private final TextLabel existingNameLabel;
	private final DateLabel existingModTimeLabel;
	/**
	 * Whether the existing definition may be written; it is exposed directly and also gates both
	 * overwrite radios.
	 */
	private final Value<Boolean> existingWritable;

	/**
	 * All five radios share one resolution value, so at most one matches it at a time, and
	 * selecting any of them replaces the previous choice.
	 */
	private final RadioComponent overwriteRadio;
	private final RadioComponent overwriteAllRadio;
	private final RadioComponent duplicateRadio;
	private final RadioComponent duplicateAllRadio;
	private final RadioComponent skipButtonRadio;

	/**
	 * A single stateless factory is shared by all callers and creates a new presentation per
	 * prompt.
	 */
	private static final Factory factory = new Factory();

	public static PromptPresentationFactory<ImportConflictPrompt> getFactory()
	{
		return factory;
	}

	private static class Factory implements PromptPresentationFactory<ImportConflictPrompt>
	{
		@Override
		public UserPromptPresentation<ImportConflictPrompt> create( TaskExecutors executors, ImportConflictPrompt prompt )
		{
			return new ImportConflictPresentation(executors, prompt);
		}
	}

	public ImportConflictPresentation( TaskExecutors executors, ImportConflictPrompt prompt )
	{
		// The labels below read from this.prompt, which is available only after the superclass
		// constructor has run.
		super(executors, prompt);
		importNameLabel = TextLabel.create(this.prompt.getProperty(ImportConflictPrompt.IMPORT_NAME));
		importModTimeLabel = DateLabel.create(this.prompt.getProperty(ImportConflictPrompt.IMPORT_MODIFICATION_TIME));

		existingNameLabel = TextLabel.create(this.prompt.getProperty(ImportConflictPrompt.EXISTING_NAME));
		existingModTimeLabel = DateLabel.create(this.prompt.getProperty(ImportConflictPrompt.EXISTING_MODIFICATION_TIME));
		existingWritable = this.prompt.getProperty(ImportConflictPrompt.EXISTING_WRITEABLE);

		// The same MutableValue instance is handed to every radio so they all read and write one
		// shared setting.
		MutableValue<ImportConflictPrompt.Resolution> resolution = this.prompt.getMutableProperty(ImportConflictPrompt.CONFLICT_RESOLUTION);
		// The overwrite choices receive existingWritable as a third argument, so they follow the
		// writability of the existing definition.
		overwriteRadio = RadioComponent.create(resolution, ImportConflictPrompt.Resolution.OVERWRITE, existingWritable);
		overwriteAllRadio = RadioComponent.create(resolution, ImportConflictPrompt.Resolution.OVERWRITE_ALL, existingWritable);
		// Duplicate and skip carry no writability condition, so they remain available even when
		// the existing definition is read-only.
		duplicateRadio = RadioComponent.create(resolution, ImportConflictPrompt.Resolution.DUPLICATE);
		duplicateAllRadio = RadioComponent.create(resolution, ImportConflictPrompt.Resolution.DUPLICATE_ALL);
		skipButtonRadio = RadioComponent.create(resolution, ImportConflictPrompt.Resolution.SKIP);
	}


	public TextLabel getImportNameLabel()
	{
		return importNameLabel;
	}

	public DateLabel getImportModTimeLabel()
	{
		return importModTimeLabel;
	}

	public TextLabel getExistingNameLabel()
	{
		return existingNameLabel;
	}

	public DateLabel getExistingModTimeLabel()
	{
		return existingModTimeLabel;
	}

	public Value<Boolean> getExistingWritable()
	{
		return existingWritable;
	}

	public RadioComponent getOverwriteRadio()
	{
		return overwriteRadio;
	}

	public RadioComponent getOverwriteAllRadio()
	{
		return overwriteAllRadio;
	}

	public RadioComponent getDuplicateRadio()
	{
		return duplicateRadio;
	}

	public RadioComponent getDuplicateAllRadio()
	{
		return duplicateAllRadio;
	}

	public RadioComponent getSkipButtonRadio()
	{
		return skipButtonRadio;
	}

}
