/*
 * Provides the export-definitions dialog, enabled only while the given enabled value holds and an
 * editor and a model repository are both present. Each time the dialog is created,
 * createPresentation builds an OutputTransferPresentation from the current editor and repository,
 * the export preferences and the dialog's close command.
 */
package com.meldavex.rx.xmanager.present.transfer;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.domain.AWTBeanEditor;
import com.meldavex.rx.xmanager.model.prefs.DefinitionExportPreferences;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;

public class ExportDefinitionsDialogComponent extends AbstractDialogComponent<OutputTransferPresentation>
{
	private final TaskExecutors executors;
	private final Value<ModelRepository> repository;
	private final Value<AWTBeanEditor> editor;
	private final Bean<DefinitionExportPreferences> preferences;
	public ExportDefinitionsDialogComponent( TaskExecutors executors,
											 Value<AWTBeanEditor> editor,
											 Value<ModelRepository> repository,
											 Bean<DefinitionExportPreferences> preferences,
											 Value<Boolean> enabled )
	{
		// The enabled expression is passed in.  In addition to that expressions,
		// the actions should be disabled if the editor or repository are null.
		super(Expression.and(enabled,
				Expression.isNotNull(editor),
				Expression.isNotNull(repository)));
		this.executors = executors;
		this.editor = editor;
		this.repository = repository;
		this.preferences = preferences;
	}

	/**
	 * The editor and repository are read once, when the presentation is created, so it keeps those
	 * instances even if either Value changes later. The preferences bean is passed as is rather
	 * than unwrapped.
	 */
	@Override
	protected OutputTransferPresentation createPresentation()
	{
		return new OutputTransferPresentation(
				executors,
				editor.getValue(),
				repository.getValue(),
				preferences,
				getCloseCommand());
	}

}
