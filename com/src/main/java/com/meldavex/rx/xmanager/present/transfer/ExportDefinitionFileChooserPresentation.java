/*
 * Supplies the file chooser used by the export-definitions prompt, adding nothing to
 * FileChooserPresentation beyond its prompt type. Callers obtain a PromptPresentationFactory
 * through getFactory(), and the prompt system calls create() with its executors and the
 * ExportDefinitionFilePrompt to build one chooser per prompt.
 */
package com.meldavex.rx.xmanager.present.transfer;

import com.meldavex.rx.bind.presentation.prompt.PromptPresentationFactory;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.transfer.ExportDefinitionFilePrompt;
import com.meldavex.rx.xmanager.present.file.FileChooserPresentation;

public class ExportDefinitionFileChooserPresentation extends FileChooserPresentation<ExportDefinitionFilePrompt>
{
	/**
	 * One factory instance is shared by every caller; it keeps no state, so sharing it is
	 * harmless.
	 */
	private static final Factory factory = new Factory();

	public static PromptPresentationFactory<ExportDefinitionFilePrompt> getFactory()
	{
		return factory;
	}

	private static class Factory implements PromptPresentationFactory<ExportDefinitionFilePrompt>
	{
		/**
		 * Builds a new chooser on each call, so no presentation is reused between prompts.
		 */
		@Override
		public UserPromptPresentation<ExportDefinitionFilePrompt> create( TaskExecutors executors,
																		 ExportDefinitionFilePrompt prompt )
		{
			return new ExportDefinitionFileChooserPresentation(executors, prompt);
		}
	}

	public ExportDefinitionFileChooserPresentation( TaskExecutors executors, ExportDefinitionFilePrompt prompt )
	{
		super(executors, prompt);
	}

}
