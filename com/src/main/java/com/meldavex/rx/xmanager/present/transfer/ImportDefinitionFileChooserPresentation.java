/*
 * Supplies the file chooser used by the import-definitions prompt, adding nothing to
 * FileChooserPresentation beyond its prompt type. Callers obtain a PromptPresentationFactory
 * through getFactory(), and the prompt system calls create() with its executors and the
 * ImportDefinitionFilePrompt to build one chooser per prompt.
 */
package com.meldavex.rx.xmanager.present.transfer;

import com.meldavex.rx.bind.presentation.prompt.PromptPresentationFactory;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.transfer.ImportDefinitionFilePrompt;
import com.meldavex.rx.xmanager.present.file.FileChooserPresentation;

public class ImportDefinitionFileChooserPresentation extends FileChooserPresentation<ImportDefinitionFilePrompt>
{
	/**
	 * One factory instance is shared by every caller; it keeps no state, so sharing it is
	 * harmless.
	 */
	private static final Factory factory = new Factory();

	public static PromptPresentationFactory<ImportDefinitionFilePrompt> getFactory()
	{
		return factory;
	}

	private static class Factory implements PromptPresentationFactory<ImportDefinitionFilePrompt>
	{
		/**
		 * Builds a new chooser on each call, so no presentation is reused between prompts.
		 */
		@Override
		public UserPromptPresentation<ImportDefinitionFilePrompt> create( TaskExecutors executors,
																		 ImportDefinitionFilePrompt prompt )
		{
			return new ImportDefinitionFileChooserPresentation(executors, prompt);
		}
	}

	public ImportDefinitionFileChooserPresentation( TaskExecutors executors, ImportDefinitionFilePrompt prompt )
	{
		super(executors, prompt);
	}

}
